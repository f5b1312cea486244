/*
 * Binds a settings layout with a LinearLayout root to the typed fields of SettingsBaseBinding.
 * mapBindings walks the inflated tree once into 32 slots. The private constructor casts slots 1 to
 * 31 into the base, clears the root's tag, stores this binding on the root and requests the first
 * pass. One long of dirty flags, accessed only under this object's monitor, tells whether a pass
 * is pending. executeBindings only clears it because nothing is bound.
 */
package com.minovex.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.coloringgame.artdesgin.R;
import com.minovex.ui.widget.RubikTextView;

public class SettingsAltBinding extends SettingsBaseBinding {

  /**
   * Null: no included binding layouts need their own binding objects.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    // The 31 ids get slots 1 to 31 in the order listed. With slot 0 reserved for the root, the
    // array needs 32 entries.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnBack, 1);
    sViewsWithIds.put(R.id.ivBack, 2);
    sViewsWithIds.put(R.id.itemHidden, 3);
    sViewsWithIds.put(R.id.ivHidden, 4);
    sViewsWithIds.put(R.id.swHidden, 5);
    sViewsWithIds.put(R.id.itemVibrate, 6);
    sViewsWithIds.put(R.id.ivVibrate, 7);
    sViewsWithIds.put(R.id.swVibrate, 8);
    sViewsWithIds.put(R.id.itemSounds, 9);
    sViewsWithIds.put(R.id.ivSounds, 10);
    sViewsWithIds.put(R.id.swSounds, 11);
    sViewsWithIds.put(R.id.itemRateUs, 12);
    sViewsWithIds.put(R.id.ivRateUs, 13);
    sViewsWithIds.put(R.id.itemFeedBack, 14);
    sViewsWithIds.put(R.id.ivFeedBack, 15);
    sViewsWithIds.put(R.id.itemPolicy, 16);
    sViewsWithIds.put(R.id.ivPolicy, 17);
    sViewsWithIds.put(R.id.itemTermsOfUse, 18);
    sViewsWithIds.put(R.id.ivTermsOfUse, 19);
    sViewsWithIds.put(R.id.itemDebug, 20);
    sViewsWithIds.put(R.id.ivDebug, 21);
    sViewsWithIds.put(R.id.swDebug, 22);
    sViewsWithIds.put(R.id.itemCleanData, 23);
    sViewsWithIds.put(R.id.itemDebugAd, 24);
    sViewsWithIds.put(R.id.ivDebugAd, 25);
    sViewsWithIds.put(R.id.swDebugAd, 26);
    sViewsWithIds.put(R.id.itemDebugShow, 27);
    sViewsWithIds.put(R.id.ivDebugShow, 28);
    sViewsWithIds.put(R.id.swDebugShow, 29);
    sViewsWithIds.put(R.id.tvLogout, 30);
    sViewsWithIds.put(R.id.version, 31);
  }

  // views
  private final LinearLayout rootLayout;

  // Other Invalidate Flags
  private long mDirtyFlags = -1L;

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Reading and clearing under one lock keeps a concurrent invalidateAll from being lost
      // halfway.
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
    // The rebind request runs outside the monitor, so other callers wait only for the flag write.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        // Both the starting -1 and the 1 from invalidateAll count as pending.
        return true;
      }
    }
    return false;
  }

  public SettingsAltBinding(DataBindingComponent bindingComponent, View root) {
    // 32 is the root plus the 31 ids above. A view absent from the tree leaves a null slot.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
  }

  private SettingsAltBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 31 views go to the base constructor grouped by type rather than by slot: twelve
    // FrameLayouts, eleven ImageViews, six SwitchCompats and two RubikTextViews. Position, not
    // slot, decides which parameter each view fills. For example, slot 1 (btnBack) comes first and
    // slot 23 (itemCleanData) second. Swapping two entries of the same type compiles but wires the
    // wrong views.
    super(bindingComponent, root, 0
        , (FrameLayout) bindings[1]
        , (FrameLayout) bindings[23]
        , (FrameLayout) bindings[20]
        , (FrameLayout) bindings[24]
        , (FrameLayout) bindings[27]
        , (FrameLayout) bindings[14]
        , (FrameLayout) bindings[3]
        , (FrameLayout) bindings[16]
        , (FrameLayout) bindings[12]
        , (FrameLayout) bindings[9]
        , (FrameLayout) bindings[18]
        , (FrameLayout) bindings[6]
        , (ImageView) bindings[2]
        , (ImageView) bindings[21]
        , (ImageView) bindings[25]
        , (ImageView) bindings[28]
        , (ImageView) bindings[15]
        , (ImageView) bindings[4]
        , (ImageView) bindings[17]
        , (ImageView) bindings[13]
        , (ImageView) bindings[10]
        , (ImageView) bindings[19]
        , (ImageView) bindings[7]
        , (SwitchCompat) bindings[22]
        , (SwitchCompat) bindings[26]
        , (SwitchCompat) bindings[29]
        , (SwitchCompat) bindings[5]
        , (SwitchCompat) bindings[11]
        , (SwitchCompat) bindings[8]
        , (RubikTextView) bindings[30]
        , (RubikTextView) bindings[31]
        );
    this.rootLayout = (LinearLayout) bindings[0];
    // Clears the root's tag before setRootTag attaches this binding. invalidateAll comes last so
    // the first pass sees every field set.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

}
