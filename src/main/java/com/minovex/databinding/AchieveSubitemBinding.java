/*
 * Fills AchieveSubitemBaseBinding from an inflated view tree. mapBindings collects the root and
 * three ids into four slots, and the private constructor casts them into the base fields and
 * requests a first rebind. One long of dirty flags, accessed only under this object's monitor,
 * tracks whether a pass is pending.
 */
package com.minovex.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.coloringgame.artdesgin.R;

public class AchieveSubitemBinding extends AchieveSubitemBaseBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    // achieve_subitem_recycle, line and periods take slots 1 to 3. Slot 0 is the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.achieve_subitem_recycle, 1);
    sViewsWithIds.put(R.id.line, 2);
    sViewsWithIds.put(R.id.periods, 3);
  }

  // Other Invalidate Flags
  private long mDirtyFlags = -1L;

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clears the flags under the lock. No view is updated because the layout binds no values.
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
    // Called after the monitor is released, so the lock covers only the flag write.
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

  public AchieveSubitemBinding(DataBindingComponent bindingComponent, View root) {
    // 4 is root slot 0 plus ids 1 to 3.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private AchieveSubitemBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 0, the root, goes to the base as rootLayout. The setTag call after super therefore
    // works on the base field set here, and it must stay after super.
    super(bindingComponent, root, 0
        , (RecyclerView) bindings[1]
        , (View) bindings[2]
        , (LinearLayout) bindings[3]
        , (LinearLayout) bindings[0]
        );
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

}
