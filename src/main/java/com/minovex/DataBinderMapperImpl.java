/*
 * Maps inflated layouts to their data-binding classes for Android's data binding library. A layout
 * resource id is first translated through INTERNAL_LAYOUT_ID_LOOKUP into a small internal number.
 * The root view's tag string, which names the resource folder and the layout, then picks between
 * the default binding class and the w600dp one. getLayoutId does the reverse lookup, from a tag to
 * the layout resource id, through the nested LayoutTags table. A layout missing from the lookup
 * table gives null, and a tag with no matching case in the switch fails with an exception.
 */
package com.minovex;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.coloringgame.artdesgin.R;
import com.minovex.databinding.AchieveEmptyFrameBinding;
import com.minovex.databinding.AchieveEmptyRelativeBinding;
import com.minovex.databinding.AchieveSubitemBinding;
import com.minovex.databinding.FeedbackAltBinding;
import com.minovex.databinding.FeedbackBinding;
import com.minovex.databinding.GameCardItemBindingImpl;
import com.minovex.databinding.MainBinding;
import com.minovex.databinding.RecyclerPageAltBindingImpl;
import com.minovex.databinding.RecyclerPageBindingImpl;
import com.minovex.databinding.SettingsAltBinding;
import com.minovex.databinding.SettingsBinding;
import com.minovex.databinding.SquareImageItemBindingImpl;
import com.minovex.databinding.SurpriseFragmentAltBindingImpl;
import com.minovex.databinding.SurpriseFragmentBindingImpl;
import com.minovex.databinding.TitleRecycleAltBinding;
import com.minovex.databinding.TitleRecycleBinding;
import com.minovex.databinding.TitleRecyclerAltBindingImpl;
import com.minovex.databinding.TitleRecyclerBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can
   * only mean the layout is not handled here.
   */
  private static final int LAYOUT_ACTIVITYACHIEVE = 1;

  private static final int LAYOUT_ACTIVITYFEEDBACK = 2;

  private static final int LAYOUT_ACTIVITYMAIN = 3;

  private static final int LAYOUT_ACTIVITYSETTING = 4;

  private static final int LAYOUT_ITEMACHIEVECARD = 5;

  private static final int LAYOUT_ITEMNEWS = 6;

  private static final int LAYOUT_ITEMSELF = 7;

  private static final int LAYOUT_LAYOUTDAILY2 = 8;

  private static final int LAYOUT_LAYOUTDAILY2A = 9;

  private static final int LAYOUT_LAYOUTNEWS = 10;

  private static final int LAYOUT_LAYOUTSELF = 11;

  /**
   * The capacity of 11 matches the eleven layouts put in the static block below; the array grows
   * if more are added.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_achieve, LAYOUT_ACTIVITYACHIEVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_feedback, LAYOUT_ACTIVITYFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting, LAYOUT_ACTIVITYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_achieve_card, LAYOUT_ITEMACHIEVECARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_news, LAYOUT_ITEMNEWS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_self, LAYOUT_ITEMSELF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_daily2, LAYOUT_LAYOUTDAILY2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_daily2_a, LAYOUT_LAYOUTDAILY2A);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_news, LAYOUT_LAYOUTNEWS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_self, LAYOUT_LAYOUTSELF);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.activity_setting yields 4, while a layout id not in the table yields 0
    // and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Every handled layout needs its tag, since only the tag tells which resource folder the
      // view was inflated from.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACHIEVE: {
          // The w600dp tag selects the alternate binding and the plain layout tag the default one.
          // The order of the two checks does not matter because the strings differ.
          if ("layout-w600dp/activity_achieve_0".equals(tag)) {
            return new TitleRecycleAltBinding(component, view);
          }
          if ("layout/activity_achieve_0".equals(tag)) {
            return new TitleRecycleBinding(component, view);
          }
          // Any other tag, for instance one from a resource folder with no binding here, throws
          // rather than returning a mismatched binding.
          throw new IllegalArgumentException("The tag for activity_achieve is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFEEDBACK: {
          if ("layout/activity_feedback_0".equals(tag)) {
            return new FeedbackBinding(component, view);
          }
          if ("layout-w600dp/activity_feedback_0".equals(tag)) {
            return new FeedbackAltBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_feedback is invalid. Received: " + tag);
        }
        // activity_main has only a default variant, so a w600dp tag is rejected below.
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new MainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTING: {
          if ("layout/activity_setting_0".equals(tag)) {
            return new SettingsBinding(component, view);
          }
          // Worked case: layoutId activity_setting maps to 4. Tag
          // "layout-w600dp/activity_setting_0" then returns SettingsAltBinding, and
          // "layout/activity_setting_0" returns SettingsBinding.
          if ("layout-w600dp/activity_setting_0".equals(tag)) {
            return new SettingsAltBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMACHIEVECARD: {
          if ("layout/item_achieve_card_0".equals(tag)) {
            return new AchieveSubitemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_achieve_card is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNEWS: {
          if ("layout/item_news_0".equals(tag)) {
            return new GameCardItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_news is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSELF: {
          if ("layout/item_self_0".equals(tag)) {
            return new SquareImageItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_self is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTDAILY2: {
          if ("layout-w600dp/layout_daily2_0".equals(tag)) {
            return new SurpriseFragmentAltBindingImpl(component, view);
          }
          if ("layout/layout_daily2_0".equals(tag)) {
            return new SurpriseFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_daily2 is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTDAILY2A: {
          if ("layout-w600dp/layout_daily2_a_0".equals(tag)) {
            return new RecyclerPageAltBindingImpl(component, view);
          }
          if ("layout/layout_daily2_a_0".equals(tag)) {
            return new RecyclerPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_daily2_a is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTNEWS: {
          if ("layout-w600dp/layout_news_0".equals(tag)) {
            return new TitleRecyclerAltBindingImpl(component, view);
          }
          if ("layout/layout_news_0".equals(tag)) {
            return new TitleRecyclerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_news is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSELF: {
          if ("layout/layout_self_0".equals(tag)) {
            return new AchieveEmptyFrameBinding(component, view);
          }
          if ("layout-w600dp/layout_self_0".equals(tag)) {
            return new AchieveEmptyRelativeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_self is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layouts this mapper does not handle, signalling that it has no binding for
    // them.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
    // Null or empty arrays return null before any lookup, so view[0] is never read from an empty
    // array.
    if(view == null || view.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a handled layout only the first view's tag is checked. No case builds a binding from a
    // view array, so the result is null either way once the check passes.
    if(localizedLayoutId > 0) {
      final Object tag = view[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same value used for an unknown tag, so 0 always means no layout.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutTags.layoutTags.get(tag);
    // Both variants of a layout map to the same id. For example, "layout/layout_news_0" and
    // "layout-w600dp/layout_news_0" both give R.layout.layout_news.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The served adapters library brings no mapper of its own.
    return new ArrayList<DataBinderMapper>(0);
  }

  /**
   * Kept in a nested class so the table is built the first time getLayoutId touches it, not when
   * the mapper class loads.
   */
  private static class LayoutTags {
    /**
     * The capacity of 18 matches the eighteen tags put below, one per layout variant.
     */
    static final HashMap<String, Integer> layoutTags = new HashMap<String, Integer>(18);

    static {
      layoutTags.put("layout-w600dp/activity_achieve_0", R.layout.activity_achieve);
      layoutTags.put("layout/activity_achieve_0", R.layout.activity_achieve);
      layoutTags.put("layout/activity_feedback_0", R.layout.activity_feedback);
      layoutTags.put("layout-w600dp/activity_feedback_0", R.layout.activity_feedback);
      layoutTags.put("layout/activity_main_0", R.layout.activity_main);
      layoutTags.put("layout/activity_setting_0", R.layout.activity_setting);
      layoutTags.put("layout-w600dp/activity_setting_0", R.layout.activity_setting);
      layoutTags.put("layout/item_achieve_card_0", R.layout.item_achieve_card);
      layoutTags.put("layout/item_news_0", R.layout.item_news);
      layoutTags.put("layout/item_self_0", R.layout.item_self);
      layoutTags.put("layout-w600dp/layout_daily2_0", R.layout.layout_daily2);
      layoutTags.put("layout/layout_daily2_0", R.layout.layout_daily2);
      layoutTags.put("layout-w600dp/layout_daily2_a_0", R.layout.layout_daily2_a);
      layoutTags.put("layout/layout_daily2_a_0", R.layout.layout_daily2_a);
      layoutTags.put("layout-w600dp/layout_news_0", R.layout.layout_news);
      layoutTags.put("layout/layout_news_0", R.layout.layout_news);
      layoutTags.put("layout/layout_self_0", R.layout.layout_self);
      layoutTags.put("layout-w600dp/layout_self_0", R.layout.layout_self);
    }
  }
}
