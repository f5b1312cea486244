/*
 * View holder that draws one task's sub-item: progress from computeProgress, title, level,
 * description, reward hint and icons chosen by state (claimable, claimed or locked). Period tasks
 * (type 2) take their level number, reward and description from stage data, based on the current
 * stage when claimable and on the stage after the last claimed one otherwise. Claimable items get
 * a repeating scale pulse on the tips icon, and each bind cancels the previous pulse first so a
 * recycled view does not keep an old animation.
 */
package com.minovex.business.achieve;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.business.daily.DampedCosineInterpolator;
import com.minovex.data.userachieve.IAchieveTask;
import com.minovex.data.userachieve.IPeriodAchieveTask;
import com.minovex.data.userachieve.task.PeriodTask;

import java.util.Locale;

/**
 * 成就列表的子项卡片。
 */
class AchieveSubItemHolder extends RecyclerView.ViewHolder {
    public View rootView;
    /**
     * 大标题
     */
    public TextView title;
    private ImageView icon;
    private TextView levelText;
    /**
     * 描述
     */
    public TextView desc;
    public TextView processText;
    public ProgressBar progressBar;
    public LinearLayout tipsContainer;
    private ImageView tipsIcon;
    public LinearLayout hintContainer;
    public TextView hintText;
    /**
     * Keeps the running pulse so the next bind can cancel it.
     */
    private AnimatorSet pulseAnimator;



    AchieveSubItemHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        title = itemView.findViewById(R.id.title);
        icon = itemView.findViewById(R.id.imageView);
        levelText = itemView.findViewById(R.id.tv_level);
        desc = itemView.findViewById(R.id.des);
        processText = itemView.findViewById(R.id.process);
        progressBar = itemView.findViewById(R.id.progressBar);
        tipsContainer = itemView.findViewById(R.id.tipsViewContain);
        tipsIcon = itemView.findViewById(R.id.tipsView);
        hintContainer = itemView.findViewById(R.id.hintContain);
        hintText = itemView.findViewById(R.id.hint);
    }

    /**
     * index is the sub-item position; period rewards use the task's current stage.
     */
    void bind(IAchieveTask task, int index) {
        boolean isPeriod = (task.getType() == 2);
        IntHolder progressH = new IntHolder();
        IntHolder totalH = new IntHolder();
        // computeProgress fills both holders; max is set before progress, since ProgressBar clamps
        // progress to the current max.
        task.computeProgress(progressH, totalH);
        progressBar.setMax(totalH.value);
        progressBar.setProgress(progressH.value);
        title.setText(task.getName());
        processText.setText(String.format(
                itemView.getContext().getResources().getString(R.string.pbn_achieve_progress),
                progressH.value, totalH.value));
        // Initial reward text; for period tasks the branch below replaces it with the reward of
        // the current or next stage.
        int hintNumber = isPeriod ? ((IPeriodAchieveTask)task).getStageReward(index):task.getMaxProgress();
        hintText.setText(String.format(Locale.getDefault(), "+%d", hintNumber));
        // Clears the hint background that a claimed-state bind may have left on this recycled
        // view.
        hintText.setBackgroundResource(0);
        stopPulse();
        if (isPeriod) {
            PeriodTask taskP = (PeriodTask) task;
            // Claimable stage: the level shows the stage start index plus one, so stage 0 is shown
            // as 1, with that stage's reward.
            if (task.isClaimable()) {
                IntHolder tmHolder = new IntHolder();
                taskP.getStageRange(tmHolder, null);
                levelText.setText(String.valueOf(tmHolder.value+1));
                hintText.setText(String.format(Locale.getDefault(), "+%d",
                        taskP.getStageReward(tmHolder.value)));
                desc.setText(taskP.stageDescription(IPeriodAchieveTask.PeriodType.ToBeClaim));
            } else {
                // Next stage after the last claimed one, capped at the last index; for example
                // with 4 stages, claimedStage 1 shows level 3, and claimedStage 3 is capped to
                // index 3 and shows level 4.
                int lastClaimable = taskP.getClaimedStage() + 1;
                int max =taskP.getStageCount()-1;
                if (lastClaimable > max) {
                    lastClaimable = max;
                }
                levelText.setText(String.valueOf(lastClaimable+1));
                hintText.setText(String.format(Locale.getDefault(), "+%d",
                        taskP.getStageReward(lastClaimable)));
                desc.setText(taskP.stageDescription(IPeriodAchieveTask.PeriodType.Claimed));
            }
        } else {
            levelText.setText("");
            desc.setText(task.getDescribe());
        }
        // Three visual states: claimable (pink, pulsing), claimed (green, hint text cleared) and
        // locked (gray, lock image).
        if (task.isClaimable()) {
            hintContainer.setBackgroundResource(R.drawable.bg_btn_pink_normal);
            tipsIcon.setBackgroundResource(R.drawable.icon_hint_for_card_highlight);
            icon.setBackgroundResource(task.getHints());
            levelText.setTextColor(levelText.getContext().getResources().getColor(R.color.white));
            startPulse();
        } else {
            if (task.isClaimed()) {
                hintContainer.setBackgroundResource(R.drawable.bg_btn_green_normal);
                tipsIcon.setBackgroundResource(R.drawable.icon_hint_for_card_highlight);
                hintText.setBackgroundResource(R.drawable.bg_archieve_hint);
                icon.setBackgroundResource(task.getHints());
                // A claimed item shows only the hint background, with no reward number.
                hintText.setText("");
            } else {
                hintContainer.setBackgroundResource(R.drawable.bg_achieve_radius_gray);
                tipsIcon.setBackgroundResource(R.drawable.icon_hint_for_card_default);
                icon.setBackgroundResource(task.getLockImage());
            }
            // Both states that are not claimable use gray level text.
            levelText.setTextColor(levelText.getContext().getResources().getColor(R.color.colorGray));
        }
    }


    private void startPulse() {
        // Scales the tips icon 1 to 1.2 to 1 on both axes and repeats without end, until stopPulse
        // cancels it.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(tipsIcon, View.SCALE_X, 1F, 1.2F, 1F);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tipsIcon, View.SCALE_Y, 1F, 1.2F, 1F);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2);
        animator1.setRepeatCount(ValueAnimator.INFINITE);
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        // Interpolator and duration are set on the set, so they apply to both child animators;
        // each cycle lasts 2500 ms.
        animatorSet.setInterpolator(new DampedCosineInterpolator(0.2, 20.0));
        animatorSet.setDuration(2500);
        animatorSet.setTarget(tipsIcon);
        pulseAnimator = animatorSet;
        pulseAnimator.start();
    }

    private void stopPulse() {
        if (pulseAnimator != null) {
            // Cancelling stops the repeating animators; the next startPulse creates a new set.
            pulseAnimator.cancel();
        }
    }
}
