/*
 * Declares the nine views of the surprise fragment layout as public final fields, assigned once by
 * the protected constructor from the arrays the implementation classes build. Besides the root
 * LinearLayout and its RecyclerView, it holds a title bar with text, two images and three
 * FrameLayouts. Variable setting and field-change handling are fixed no-ops, because the layout
 * has no variables and observes no fields.
 */
package com.minovex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minovex.ui.widget.RubikTextView;

public abstract class SurpriseFragmentBinding extends ViewDataBinding {
  public final ImageView imgLight;

  /**
   * Typed as FrameLayout even though it is mapped from R.id.progressBar, so callers get a
   * container, not a ProgressBar.
   */
  public final FrameLayout progressBar;

  public final RecyclerView recyclerView;

  public final LinearLayout rootContainer;

  public final ImageView surpriseView;

  public final FrameLayout swipeLayout;

  public final LinearLayout titleBar;

  public final FrameLayout titleGift;

  public final RubikTextView tvTitle;

  protected SurpriseFragmentBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, ImageView imgLight, FrameLayout progressBar, RecyclerView recyclerView,
      LinearLayout rootContainer, ImageView surpriseView, FrameLayout swipeLayout,
      LinearLayout titleBar, FrameLayout titleGift, RubikTextView tvTitle) {
    super(bindingComponent, root, localFieldCount);
    this.imgLight = imgLight;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.rootContainer = rootContainer;
    this.surpriseView = surpriseView;
    this.swipeLayout = swipeLayout;
    this.titleBar = titleBar;
    this.titleGift = titleGift;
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
