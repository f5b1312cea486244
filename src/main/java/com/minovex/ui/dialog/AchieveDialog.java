/*
 * Presents the first entry of a list of achievement tasks as a badge card, or a generic badge
 * message when opened for a user update. Callers set the list and the update flag through the
 * chained setters before show, which refuses to display without a list; show then logs analytics
 * and fills the views bound in onCreate. The close icon and the action card both dismiss and then,
 * only when a listener was given, log a click under the same label as the show event and hand the
 * whole list to onDismissed or onConfirm.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.minovex.analytics.Analytics;
import com.minovex.data.userachieve.IAchieveTask;
import com.minovex.data.userachieve.IPeriodAchieveTask;
import com.minovex.data.userachieve.task.PeriodTask;

import java.util.List;

/**
 * Shows newly earned achievements.
 */

public class AchieveDialog extends BaseAnimDialog {
    /**
     * Both callbacks receive the full list passed to setAchieves, not just the displayed first
     * entry; which one fires depends on whether the action card or the close icon was tapped.
     */
    public interface AchieveListener {
        void onConfirm(List<IAchieveTask> finishedAchieves);

        void onDismissed(List<IAchieveTask> finishedAchieves);
    }

    private TextView titleText;
    private TextView messageText;
    private ImageView badgeImage;

    private List<IAchieveTask> achieves;
    /**
     * When true the task's name and description are not used, no badge image is set, and every
     * analytics label becomes "update_user".
     */
    private boolean isUserUpdate;
    private AchieveListener listener;

    public AchieveDialog(Context context, AchieveListener listener) {
        super(context, R.style.ColorImgPrepareDialog);
        this.listener = listener;
    }

    public AchieveDialog setAchieves(List<IAchieveTask> achieves) {
        this.achieves = achieves;
        return this;
    }

    public AchieveDialog setUserUpdate(boolean userUpdate) {
        isUserUpdate = userUpdate;
        return this;
    }

    /**
     * Precondition: the list is non-empty, since get(0) throws on an empty list; only this first
     * entry is ever displayed or reported.
     */
    public IAchieveTask currentAchieve() {
        return achieves.get(0);
    }

    @Override
    public void show() {
        // Without a list the dialog is never shown, which also keeps currentAchieve from being
        // reached with null.
        if (achieves == null) {
            return;
        }
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            IAchieveTask achieve = currentAchieve();
            // Type 2 marks a period task, which is cast to PeriodTask so its reached-stage text
            // serves as the analytics label in place of the achievement id.
            boolean isPeriod = achieve.getType() == 2;
            if (isPeriod) {
                Analytics.AchievementDialogEvents.logShowFrom(isUserUpdate
                        ? "update_user"
                        : ((PeriodTask) achieve).stageText(IPeriodAchieveTask.PeriodType.Reached));
            } else {
                Analytics.AchievementDialogEvents.logShowFrom(isUserUpdate ? "update_user" : achieve.getAchievementId());
            }

        }
        // Runs after super.show because onCreate, called on the first show, is what binds
        // titleText, messageText and badgeImage.
        bindContent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_achieve);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.card_btn).setOnClickListener(this::onActionClick);
        titleText = findViewById(R.id.tv_title);
        messageText = findViewById(R.id.tv_msg);
        badgeImage = findViewById(R.id.iv_badge);
    }

    private void onCloseClick(View view) {
        closeWithReport();
    }

    private void onActionClick(View view) {
        confirmWithReport();
    }

    private void bindContent() {
        String title;
        String des;
        if (isUserUpdate) {
            title = "";
            des = messageText.getContext().getResources().getText(R.string.pbn_achieve_badges_des).toString();
            messageText.getContext().getResources().getText(R.string.pbn_achieve_badge_congrats).toString();
        } else {
            IAchieveTask achieve = currentAchieve();
            boolean isPeriod = achieve.getType() == 2;
            // For a period task the level label is followed by currentIndex plus one, so index 0
            // reads as level 1 and index 2 as level 3.
            String lv = isPeriod ? messageText.getContext().getResources().getText(R.string.pbn_common_lv_text).toString() +
                    (((PeriodTask) achieve).currentIndex() + 1) : "";
            // %1s and %2s are widths, not argument indexes: the second value is padded to two
            // characters, so a non-period task with an empty lv gives the name followed by three
            // spaces.
            title = String.format("%1s %2s", achieve.getName(), lv);
            des = isPeriod ? ((PeriodTask) achieve).stageDescription(IPeriodAchieveTask.PeriodType.Reached) : achieve.getDescribe();
            messageText.getContext().getResources().getText(R.string.pbn_achieve_badge_eared).toString();
            bindBadge(achieve, isPeriod);
        }
        titleText.setText(title);
        messageText.setText(des);
    }

    private void bindBadge(IAchieveTask achieve, boolean isPeriod) {
        badgeImage.setImageResource(achieve.getCommonImage());
    }

    /**
     * Dismisses first and then reports; with a null listener the dialog still closes but logs
     * nothing.
     */
    private void closeWithReport() {
        dismiss();
        if (listener != null) {
            IAchieveTask achieve = currentAchieve();
            boolean isPeriod = achieve.getType() == 2;
            if (isPeriod) {
                Analytics.AchievementDialogEvents.logCloseClick(isUserUpdate
                        ? "update_user"
                        : ((PeriodTask) achieve).stageText(IPeriodAchieveTask.PeriodType.Reached));
            } else {
                Analytics.AchievementDialogEvents.logCloseClick(isUserUpdate ? "update_user" : achieve.getAchievementId());
            }
            listener.onDismissed(achieves);
        }
    }

    private void confirmWithReport() {
        dismiss();
        if (listener != null) {
            IAchieveTask achieve = currentAchieve();
            boolean isPeriod = achieve.getType() == 2;
            if (isPeriod) {
                Analytics.AchievementDialogEvents.logClaimClick(isUserUpdate
                        ? "update_user"
                        : ((PeriodTask) achieve).stageText(IPeriodAchieveTask.PeriodType.Reached));
            } else {
                Analytics.AchievementDialogEvents.logClaimClick(isUserUpdate ? "update_user" : achieve.getAchievementId());
            }
            listener.onConfirm(achieves);
        }
    }

}
