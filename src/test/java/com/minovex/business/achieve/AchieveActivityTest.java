package com.minovex.business.achieve;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.minovex.App;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A staged achievement's card offers the reward of the stage it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // every card on screen
public class AchieveActivityTest {

    /** The sub-item of the card titled with the string, as the achievements screen shows it. */
    private static View card(RecyclerView cards, int name) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            View item = ((RecyclerView) cards.getChildAt(i).findViewById(R.id.achieve_subitem_recycle)).getChildAt(0);
            if (((TextView) item.findViewById(R.id.title)).getText().toString().equals(cards.getContext().getString(name))) {
                return item;
            }
        }
        throw new AssertionError("no card");
    }

    @Test
    public void claimingAStageShowsTheNextStagesReward() {
        ((App) RuntimeEnvironment.getApplication()).markExiting(); // as after the splash screen
        AchieveManager.getInstance().loadTasks(true); // as the splash screen does
        AchieveManager.getInstance().triggerEvent(AchieveEventData.AchieveEvent.SHARE, null); // sharer: stages 1, 5, 10 shares for 1, 2, 3 hints
        RecyclerView cards = Robolectric.buildActivity(AchieveActivity.class).setup().get().findViewById(R.id.recycle);
        View sharer = card(cards, R.string.pbn_achieve_share_name);
        assertEquals("+1", ((TextView) sharer.findViewById(R.id.hint)).getText().toString());
        sharer.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the card is bound again and its change animation ends
        sharer = card(cards, R.string.pbn_achieve_share_name);
        assertEquals("2", ((TextView) sharer.findViewById(R.id.tv_level)).getText().toString());
        assertEquals("+2", ((TextView) sharer.findViewById(R.id.hint)).getText().toString());
    }
}
