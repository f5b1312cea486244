/*
 * Holds final references to the six views of a card item layout, a LinearLayout container, an
 * image, a progress bar and three RubikTextViews, which a subclass supplies once through the
 * protected constructor. The layout has no variables and observes no fields, so both overrides
 * just return fixed values.
 */
package com.minovex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.minovex.ui.widget.RubikTextView;

public abstract class GameCardItemBinding extends ViewDataBinding {
  public final LinearLayout container;

  public final ImageView ivImage;

  public final ProgressBar progressBar;

  public final RubikTextView tvDes;

  public final RubikTextView tvGetNow;

  public final RubikTextView tvTitle;

  /**
   * localFieldCount is passed to ViewDataBinding to size its observed-field tracking; the shown
   * subclass passes 0.
   */
  protected GameCardItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      LinearLayout container, ImageView ivImage, ProgressBar progressBar, RubikTextView tvDes,
      RubikTextView tvGetNow, RubikTextView tvTitle) {
    super(bindingComponent, root, localFieldCount);
    this.container = container;
    this.ivImage = ivImage;
    this.progressBar = progressBar;
    this.tvDes = tvDes;
    this.tvGetNow = tvGetNow;
    this.tvTitle = tvTitle;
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
