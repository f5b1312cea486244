/*
 * Exposes the five views of the recycler page layout, a root LinearLayout, title text, two
 * FrameLayouts and a RecyclerView, as public final fields set once by the protected constructor
 * that the implementation classes call. Variable setting and field-change handling are no-ops
 * because the layout defines neither variables nor observed fields.
 */
package com.minovex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.minovex.ui.widget.RubikTextView;

public abstract class RecyclerPageBinding extends ViewDataBinding {
  public final FrameLayout progressContainer;

  public final RecyclerView recyclerView;

  public final LinearLayout rootContainer;

  public final FrameLayout swipeLayout;

  public final RubikTextView tvTitle;

  protected RecyclerPageBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, FrameLayout progressContainer, RecyclerView recyclerView,
      LinearLayout rootContainer, FrameLayout swipeLayout, RubikTextView tvTitle) {
    super(bindingComponent, root, localFieldCount);
    this.progressContainer = progressContainer;
    this.recyclerView = recyclerView;
    this.rootContainer = rootContainer;
    this.swipeLayout = swipeLayout;
    this.tvTitle = tvTitle;
  }

  // The layout declares no variables and observes no fields.
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With nothing observed, no field change ever requests a rebind.
    return false;
  }
}
