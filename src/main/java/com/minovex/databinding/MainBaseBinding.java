/*
 * Exposes four views of a screen whose root is a CoordinatorLayout: an image, a bottom bar, a
 * pager and the root itself. Subclasses resolve the views and pass them in. setVariable and
 * onFieldChange return fixed values.
 */
package com.minovex.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ImageView;

import com.minovex.common.widget.ScrollableViewPager;
import com.minovex.ui.widget.CommonBottomBarView;

public abstract class MainBaseBinding extends ViewDataBinding {
  public final ImageView welcomeImage;

  /**
   * Filled from slot 0, the root of the inflated tree. MainBinding clears the root's tag through
   * this field.
   */
  public final CoordinatorLayout rootLayout;

  public final CommonBottomBarView tabBar;

  public final ScrollableViewPager viewPager;

  protected MainBaseBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView welcomeImage,
      CoordinatorLayout rootLayout, CommonBottomBarView tabBar,
      ScrollableViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.welcomeImage = welcomeImage;
    this.rootLayout = rootLayout;
    this.tabBar = tabBar;
    this.viewPager = viewPager;
  }

  // The layout declares no variables and observes no fields.
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Accepts any id and keeps nothing.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
