/*
 * Binds the main layout's pager, bottom bar, image and CoordinatorLayout root into
 * MainBaseBinding. mapBindings gathers them into four slots, and the private constructor casts
 * them into the base, clears the root's tag, stores this binding on the root and calls
 * invalidateAll. mDirtyFlags, guarded by this object's monitor, records whether a pass is still
 * pending.
 */
package com.minovex.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.minovex.common.widget.ScrollableViewPager;
import com.minovex.ui.widget.CommonBottomBarView;

public class MainBinding extends MainBaseBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    // viewPager, tabLayout and ivWelcome take slots 1 to 3, and slot 0 is the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.viewPager, 1);
    sViewsWithIds.put(R.id.tabLayout, 2);
    sViewsWithIds.put(R.id.ivWelcome, 3);
  }

  // Other Invalidate Flags
  private long mDirtyFlags = -1L;

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clears the flags under the lock. Nothing else is bound.
      long dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0L;
    }
  }

  /**
   * Sets the flags to 1 under the lock, then calls requestRebind().
   */
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1L;
    }
    // Called after the lock is released.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public MainBinding(DataBindingComponent bindingComponent, View root) {
    // 4 slots: the root plus three mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private MainBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Follows the base parameters: slot 3 becomes welcomeImage, 0 rootLayout, 2 tabBar and 1
    // viewPager. rootLayout exists only after super returns, so the tag reset below depends on
    // this order.
    super(bindingComponent, root, 0
        , (ImageView) bindings[3]
        , (CoordinatorLayout) bindings[0]
        , (CommonBottomBarView) bindings[2]
        , (ScrollableViewPager) bindings[1]
        );
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

}
