/*
 * Keeps typed references to a description label, back image, RecyclerView and title label shared
 * by the title-recycle layouts. Subclasses pass the views to the constructor. setVariable and
 * onFieldChange return fixed values because nothing is bound.
 */
package com.minovex.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.minovex.ui.widget.RubikTextView;

public abstract class TitleRecycleBaseBinding extends ViewDataBinding {
  public final RubikTextView description;

  public final ImageView backIcon;

  public final RecyclerView recyclerView;

  public final RubikTextView titleView;

  /**
   * Stores each view as given. Subclasses pass the description first, which is their slot 3, and
   * the title last, their slot 2.
   */
  protected TitleRecycleBaseBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RubikTextView description, ImageView backIcon,
      RecyclerView recyclerView, RubikTextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.description = description;
    this.backIcon = backIcon;
    this.recyclerView = recyclerView;
    this.titleView = titleView;
  }

  // The layout declares no variables and observes no fields.
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Accepts any id and keeps no variable.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
