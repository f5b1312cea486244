/*
 * Keeps the four views of a square image item, the SquareCardView root, a frame image, the main
 * image and a progress bar, as final fields filled by the protected constructor. There are no
 * variables or observed fields, so the two overrides do nothing beyond returning fixed values.
 */
package com.minovex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.minovex.common.widget.SquareCardView;

public abstract class SquareImageItemBinding extends ViewDataBinding {
  public final SquareCardView cardView;

  public final ImageView imgFrame;

  public final ImageView ivImage;

  public final ProgressBar progressBar;

  protected SquareImageItemBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, SquareCardView cardView, ImageView imgFrame, ImageView ivImage,
      ProgressBar progressBar) {
    super(bindingComponent, root, localFieldCount);
    this.cardView = cardView;
    this.imgFrame = imgFrame;
    this.ivImage = ivImage;
    this.progressBar = progressBar;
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
