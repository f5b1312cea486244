/*
 * Subclasses look up the settings layout's views and pass them to the protected constructor in one
 * fixed order, and screen code then reads the public fields directly. The layout has no variables
 * and no observed fields, so binding does no data work: setVariable reports every id as handled
 * and onFieldChange never asks for a rebind.
 */
package com.minovex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minovex.ui.widget.RubikTextView;

/**
 * Holds the views of the settings screen: each row's item, icon and switch, the logout button and
 * the version text. The fields are final and set once.
 */
public abstract class SettingsBaseBinding extends ViewDataBinding {
  public final FrameLayout backButton;
  public final FrameLayout debugSettingsLayout;
  public final FrameLayout onlineDebugLayout;
  public final FrameLayout debugViewItem;
  public final FrameLayout debugWindowItem;
  public final FrameLayout feedbackItem;
  public final FrameLayout hiddenItem;
  public final FrameLayout policyItem;
  public final FrameLayout rateUsItem;
  public final FrameLayout soundsItem;
  public final FrameLayout termsItem;
  public final FrameLayout vibrateItem;
  /**
   * One icon per frame row plus the back icon, listed in the same row order as the frames above.
   */
  public final ImageView backIcon;
  public final ImageView onlineDebugIcon;
  public final ImageView debugViewIcon;
  public final ImageView debugWindowIcon;
  public final ImageView feedbackIcon;
  public final ImageView hiddenIcon;
  public final ImageView policyIcon;
  public final ImageView rateUsIcon;
  public final ImageView soundsIcon;
  public final ImageView termsIcon;
  public final ImageView vibrateIcon;
  /**
   * Only six rows carry a switch; the feedback, policy, rate-us and terms rows have just a frame
   * and an icon.
   */
  public final SwitchCompat onlineDebugSwitch;
  public final SwitchCompat debugViewSwitch;
  public final SwitchCompat debugWindowSwitch;
  public final SwitchCompat hiddenSwitch;
  public final SwitchCompat soundsSwitch;
  public final SwitchCompat vibrateSwitch;
  public final RubikTextView logoutButton;
  public final RubikTextView versionText;

  /**
   * Parameter order is positional (grouped by type), so subclass calls must match it.
   */
  protected SettingsBaseBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount,
      FrameLayout backButton, FrameLayout debugSettingsLayout, FrameLayout onlineDebugLayout,
      FrameLayout debugViewItem, FrameLayout debugWindowItem, FrameLayout feedbackItem,
      FrameLayout hiddenItem, FrameLayout policyItem, FrameLayout rateUsItem,
      FrameLayout soundsItem, FrameLayout termsItem, FrameLayout vibrateItem, ImageView backIcon,
      ImageView onlineDebugIcon, ImageView debugViewIcon, ImageView debugWindowIcon,
      ImageView feedbackIcon, ImageView hiddenIcon, ImageView policyIcon, ImageView rateUsIcon,
      ImageView soundsIcon, ImageView termsIcon, ImageView vibrateIcon,
      SwitchCompat onlineDebugSwitch, SwitchCompat debugViewSwitch, SwitchCompat debugWindowSwitch,
      SwitchCompat hiddenSwitch, SwitchCompat soundsSwitch, SwitchCompat vibrateSwitch,
      RubikTextView logoutButton, RubikTextView versionText) {
    // The super call must come first; _localFieldCount tells ViewDataBinding how many observable
    // fields to track, which is unused here since onFieldChange always returns false.
    super(_bindingComponent, _root, _localFieldCount);
    // Assignments follow the parameter order. Neighbouring parameters share a type, so a subclass
    // that passes two views in swapped order still compiles and quietly puts each view in the
    // wrong field.
    this.backButton = backButton;
    this.debugSettingsLayout = debugSettingsLayout;
    this.onlineDebugLayout = onlineDebugLayout;
    this.debugViewItem = debugViewItem;
    this.debugWindowItem = debugWindowItem;
    this.feedbackItem = feedbackItem;
    this.hiddenItem = hiddenItem;
    this.policyItem = policyItem;
    this.rateUsItem = rateUsItem;
    this.soundsItem = soundsItem;
    this.termsItem = termsItem;
    this.vibrateItem = vibrateItem;
    this.backIcon = backIcon;
    this.onlineDebugIcon = onlineDebugIcon;
    this.debugViewIcon = debugViewIcon;
    this.debugWindowIcon = debugWindowIcon;
    this.feedbackIcon = feedbackIcon;
    this.hiddenIcon = hiddenIcon;
    this.policyIcon = policyIcon;
    this.rateUsIcon = rateUsIcon;
    this.soundsIcon = soundsIcon;
    this.termsIcon = termsIcon;
    this.vibrateIcon = vibrateIcon;
    this.onlineDebugSwitch = onlineDebugSwitch;
    this.debugViewSwitch = debugViewSwitch;
    this.debugWindowSwitch = debugWindowSwitch;
    this.hiddenSwitch = hiddenSwitch;
    this.soundsSwitch = soundsSwitch;
    this.vibrateSwitch = vibrateSwitch;
    this.logoutButton = logoutButton;
    this.versionText = versionText;
  }

  // The layout declares no variables and observes no fields.
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // False tells the base class that no field change needs the views rebound.
    return false;
  }
}
