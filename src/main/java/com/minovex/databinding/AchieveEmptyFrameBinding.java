/*
 * Binds a layout with a FrameLayout root to the ten view fields of AchieveEmptyBaseBinding. The
 * public constructor has mapBindings walk the inflated tree into an 11-slot array. The private
 * constructor casts each slot into a base field, tags the root and requests a first pass.
 * mDirtyFlags, read and written only under this object's monitor, is the one piece of mutable
 * state: invalidateAll sets it, executeBindings clears it and hasPendingBindings tests it.
 */
package com.minovex.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.coloringgame.artdesgin.R;
import com.minovex.ui.widget.RubikTextView;

public class AchieveEmptyFrameBinding extends AchieveEmptyBaseBinding {
  /**
   * Null because the layout includes no other binding layouts.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps a view id to its slot in the bindings array, with slot 0 kept for the root. For example,
   * R.id.achieve goes to slot 9, which the private constructor passes first, as the base's
   * achieveIcon.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.titleContainer, 1);
    sViewsWithIds.put(R.id.view_setting, 2);
    sViewsWithIds.put(R.id.tv_title, 3);
    sViewsWithIds.put(R.id.recyclerView, 4);
    sViewsWithIds.put(R.id.emptyFrame, 5);
    sViewsWithIds.put(R.id.emptyImg, 6);
    sViewsWithIds.put(R.id.emptyText, 7);
    sViewsWithIds.put(R.id.progressBar, 8);
    sViewsWithIds.put(R.id.achieve, 9);
    sViewsWithIds.put(R.id.achieveNum, 10);
  }

  // views
  private final FrameLayout rootLayout;

  // Other Invalidate Flags
  private long mDirtyFlags = -1L;

  @Override
  protected void executeBindings() {
    // Clears the flags under the lock, so hasPendingBindings turns false after this pass. No view
    // property is set.
    synchronized(this) {
      long dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0L;
    }
  }

  /**
   * Sets the flags to 1 under the lock, then calls requestRebind() outside it.
   */
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any nonzero value counts, including the initial -1 and the 1 written by invalidateAll.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public AchieveEmptyFrameBinding(DataBindingComponent bindingComponent, View root) {
    // 11 is the root slot plus the ten ids in sViewsWithIds. An id missing from the inflated tree
    // leaves its slot null.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private AchieveEmptyFrameBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the base parameter order, not slot order. A view whose type differs from
    // its cast throws ClassCastException here.
    super(bindingComponent, root, 0
        , (ImageView) bindings[9]
        , (RubikTextView) bindings[10]
        , (LinearLayout) bindings[5]
        , (ImageView) bindings[6]
        , (RubikTextView) bindings[7]
        , (FrameLayout) bindings[8]
        , (RecyclerView) bindings[4]
        , (RelativeLayout) bindings[1]
        , (RubikTextView) bindings[3]
        , (ImageView) bindings[2]
        );
    this.rootLayout = (FrameLayout) bindings[0];
    // Clears the root's tag, and setRootTag then stores this binding on root. invalidateAll comes
    // last, so the first pass starts only once every field is assigned.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

}
