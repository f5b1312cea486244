package com.minovex.business.setting;

import static org.junit.Assert.assertEquals;

import com.minovex.App;
import com.minovex.databinding.SettingsBaseBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The settings screen: the "hide finished" switch stores its flag and tells the library. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void hiddenSwitchStoresFlagAndNotifies() {
        // as after the splash screen: other activities finish themselves on a fresh process
        ((App) RuntimeEnvironment.getApplication()).markExiting();
        List<Object> changes = new ArrayList<>();
        SettingsNotifier.getInstance().addListener("settings_hidden", (key, value) -> changes.add(value));
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingsBaseBinding binding = activity.binding;

        binding.hiddenSwitch.performClick();
        assertEquals(1, SettingsPrefs.getHidden());
        binding.hiddenSwitch.performClick();
        assertEquals(0, SettingsPrefs.getHidden());
        assertEquals("[true, false]", changes.toString());
        assertEquals("v1.19.7 (556)", binding.versionText.getText().toString());
    }
}
