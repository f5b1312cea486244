/*
 * Maps the feedback layout's three id'd views into FeedbackBaseBinding and keeps its LinearLayout
 * root. mapBindings fills four slots, and the private constructor casts slots 1 to 3 into the
 * base, clears the root tag, attaches this binding to the root and requests the first pass. The
 * dirty flags are the only mutable state, and they change only under this object's monitor.
 */
package com.minovex.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.coloringgame.artdesgin.R;
import com.minovex.ui.widget.RubikTextView;

public class FeedbackBinding extends FeedbackBaseBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot numbers follow the order of the ids: btnBack 1, tv_submit 2, edit_feedback 3. Slot 0 is
    // reserved for the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnBack, 1);
    sViewsWithIds.put(R.id.tv_submit, 2);
    sViewsWithIds.put(R.id.edit_feedback, 3);
  }
  // views
  private final LinearLayout rootLayout;
  // Other Invalidate Flags
  private long mDirtyFlags = -1L;
  @Override
  protected void executeBindings() {
    // Clears the pending state. There are no bound values to apply.
    synchronized(this) {
      long dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
  }
  /**
   * Sets the flags to 1 under the lock, then calls requestRebind().
   */
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Reports true until executeBindings has zeroed the flags.
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public FeedbackBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private FeedbackBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots go in the base's order: 1 as backButton, 3 as feedbackInput, 2 as submitButton. A
    // different view type at any slot fails the cast.
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (EditText) bindings[3]
        , (RubikTextView) bindings[2]
        );
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Runs last, so any scheduled pass sees fully assigned fields.
    invalidateAll();
  }

}
