/*
 * Holds typed, final references to the four views of a layout containing a RecyclerView, including
 * its root LinearLayout. setVariable and onFieldChange return fixed values because nothing is
 * bound.
 */
package com.minovex.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

public abstract class AchieveSubitemBaseBinding extends ViewDataBinding {
  public final RecyclerView subitemRecycler;

  public final View lineView;

  public final LinearLayout periodsLayout;

  /**
   * The root is a public base field here, so the subclass keeps no root field of its own and
   * clears the tag through this one.
   */
  public final LinearLayout rootLayout;

  protected AchieveSubitemBaseBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RecyclerView subitemRecycler, View lineView,
      LinearLayout periodsLayout, LinearLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.subitemRecycler = subitemRecycler;
    this.lineView = lineView;
    this.periodsLayout = periodsLayout;
    this.rootLayout = rootLayout;
  }

  // The layout declares no variables and observes no fields.
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Accepts any id without storing the variable.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
