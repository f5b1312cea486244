/*
 * Gives typed access to the five views of the title recycler layout: a root LinearLayout, a
 * FrameLayout title container, RubikTextView title text, a RecyclerView and a FrameLayout mapped
 * from the progress bar id. The protected constructor sets each final field once, and the
 * overrides are no-ops because the layout has no variables or observed fields.
 */
package com.minovex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.minovex.ui.widget.RubikTextView;

public abstract class TitleRecyclerBinding extends ViewDataBinding {
  public final FrameLayout progressBar;

  public final RecyclerView recyclerView;

  public final LinearLayout rootContainer;

  public final FrameLayout titleContainer;

  public final RubikTextView tvTitle;

  protected TitleRecyclerBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, FrameLayout progressBar, RecyclerView recyclerView,
      LinearLayout rootContainer, FrameLayout titleContainer, RubikTextView tvTitle) {
    super(bindingComponent, root, localFieldCount);
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.rootContainer = rootContainer;
    this.titleContainer = titleContainer;
    this.tvTitle = tvTitle;
  }

  // The layout declares no variables and observes no fields.
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returns true whatever the id, so setting any variable reports success without changing a
    // view.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
