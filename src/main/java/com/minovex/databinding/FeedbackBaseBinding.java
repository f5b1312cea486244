/*
 * Keeps typed references to a back image, a text input and a submit label for the feedback
 * layouts. setVariable and onFieldChange return fixed values because nothing is bound.
 */
package com.minovex.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.minovex.ui.widget.RubikTextView;

public abstract class FeedbackBaseBinding extends ViewDataBinding {
  public final ImageView backButton;

  public final EditText feedbackInput;

  public final RubikTextView submitButton;

  /**
   * feedbackEdit is stored in feedbackInput and submitText in submitButton. Subclasses must pass
   * the image, input and label in this order.
   */
  protected FeedbackBaseBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView backButton, EditText feedbackEdit,
      RubikTextView submitText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.feedbackInput = feedbackEdit;
    this.submitButton = submitText;
  }

  // The layout declares no variables and observes no fields.
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
