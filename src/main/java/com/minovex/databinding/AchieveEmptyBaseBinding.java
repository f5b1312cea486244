/*
 * Gives callers typed, final references to ten views of one layout, so they need no id lookups.
 * Subclasses find the views, pass them to the protected constructor in its parameter order, and
 * handle their own dirty flags. The fields are set once, in that constructor. setVariable and
 * onFieldChange return fixed values, because nothing in this layout is bound.
 */
package com.minovex.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.minovex.ui.widget.RubikTextView;

/**
 * Abstract base component class to gives direct access to the {@link View}s with IDs.
 */
public abstract class AchieveEmptyBaseBinding extends ViewDataBinding {
  /**
   * Both subclasses fill this from binding slot 9, which is the view with id achieve.
   */
  public final ImageView achieveIcon;

  public final RubikTextView achieveNumText;

  public final LinearLayout emptyFrame;

  public final ImageView emptyImage;

  public final RubikTextView emptyText;

  public final FrameLayout progressBar;

  public final RecyclerView recyclerView;

  public final RelativeLayout titleContainer;

  public final RubikTextView titleText;

  public final ImageView settingIcon;

  /**
   * Stores views that the subclass has already resolved. _localFieldCount goes to ViewDataBinding,
   * and both subclasses pass 0 because no observable field is watched.
   */
  protected AchieveEmptyBaseBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView achieveIcon, RubikTextView achieveNumText,
      LinearLayout emptyFrame, ImageView emptyImage, RubikTextView emptyText,
      FrameLayout progressBar, RecyclerView recyclerView,
      RelativeLayout titleContainer, RubikTextView titleText,
      ImageView settingIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.achieveIcon = achieveIcon;
    this.achieveNumText = achieveNumText;
    this.emptyFrame = emptyFrame;
    this.emptyImage = emptyImage;
    this.emptyText = emptyText;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.titleContainer = titleContainer;
    this.titleText = titleText;
    this.settingIcon = settingIcon;
  }

  // The layout declares no variables and observes no fields.
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Ignores both arguments, stores nothing, and reports success whatever id is passed.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returning false means a field event never marks this binding dirty or requests a rebind.
    return false;
  }
}
