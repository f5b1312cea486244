/*
 * Screen that lists achievement tasks as cards, loaded once from AchieveManager in onCreate after
 * the intent extras are read. Card clicks go to claimAchieve, which logs analytics and then claims
 * a claimable task, shows a toast with the locked task's description, or only logs for a task
 * already claimed. A task of type 2 is a period task; it is cast to PeriodTask so labels and
 * rewards come from its stage data instead of the achievement id. On each resume, if achievements
 * are enabled and no dialog is showing, it creates an achievement dialog whose confirm scrolls to
 * the first claimable card, and onDestroy dismisses that dialog.
 */
package com.minovex.business.achieve;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.coloringgame.artdesgin.R;
import com.minovex.App;
import com.minovex.analytics.Analytics;
import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.common.adapter.GridDecoration;
import com.minovex.common.base.BaseActivity;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.data.userachieve.IAchieveTask;
import com.minovex.data.userachieve.IPeriodAchieveTask;
import com.minovex.data.userachieve.task.PeriodTask;
import com.minovex.databinding.TitleRecycleBaseBinding;
import com.minovex.business.main.AchieveDialogManager;
import com.minovex.library.base.ToastUtil;
import com.minovex.ui.dialog.AchieveDialog;

import java.util.List;
import java.util.Locale;

public class AchieveActivity extends BaseActivity {
    /**
     * Intent extra keys and start tag values; the start tag is passed unchanged to the show-from
     * analytics event.
     */
    public static final String KEY_START_TAG = "start_tag";
    public static final String START_TAG_MYWORK = "mywork";
    public static final String START_TAG_DIALOG = "dlg";
    public static final String KEY_INTENT_ID = "ID";

    TitleRecycleBaseBinding binding;
    private AchieveCardAdapter achieveAdapter;
    private String taskId, startTag;
    private Dialog achieveDialog;

    /**
     * Opens the achievement list; with a task given, scrolls to the first claimable card.
     */
    public static void start(Context context, IAchieveTask task, String tag) {
        Intent intent = new Intent(context, AchieveActivity.class);
        // With no task, no id extra is added, so loadData skips the initial scroll to a claimable
        // card.
        if (null != task)
            intent.putExtra(KEY_INTENT_ID, task.getId());
        intent.putExtra(KEY_START_TAG, tag);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseIntent must run before loadData and the analytics call, because both read taskId or
        // startTag; with no extras those fields stay null.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_achieve);
        parseIntent();
        initView();
        loadData();
        Analytics.AchievementEvents.logShowFrom(startTag);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Skips creating another dialog while the one from an earlier resume is still visible, so
        // returning to the screen does not stack dialogs.
        if(achieveDialog != null && achieveDialog.isShowing()){
            return;
        }
        if(AchieveManager.isEnabled()) {
            // The confirm callback rescans the adapter's list, which holds the task objects added
            // in loadData, so the screen scrolls to whichever card is claimable at that moment.
            achieveDialog = new AchieveDialogManager(this).setListener(new AchieveDialog.AchieveListener() {
                @Override
                public void onConfirm(List<IAchieveTask> list) {
                    scrollToClaim(achieveAdapter==null? null: achieveAdapter.getData());
                }

                @Override
                public void onDismissed(List<IAchieveTask> list) {
                }
            }).createDialog(false);
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (null == intent)
            return;
        taskId = intent.getStringExtra(KEY_INTENT_ID);
        startTag = intent.getStringExtra(KEY_START_TAG);
    }

    private void initView() {
        // Anonymous subclass provides the click handling; the base adapter's onItemClicked does
        // nothing, and subPosition is ignored here.
        achieveAdapter = new AchieveCardAdapter() {
            @Override
            public void onItemClicked(int position, int subPosition, IAchieveTask achieveTask) {
                claimAchieve(position, achieveTask);
            }
        };
        // The same pixel size is passed to the decoration for both spacing arguments.
        int decorationSize = App.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.s19);
        binding.recyclerView.addItemDecoration(new GridDecoration(this, GridLayoutManager.VERTICAL, true, decorationSize, decorationSize));
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(achieveAdapter);

        binding.backIcon.setOnClickListener(v -> finish());
    }

    private void claimAchieve(int position, IAchieveTask achieveTask) {
        // Type 2 marks a period task, which must be a PeriodTask for the casts below; its
        // analytics label is the stage text for the matching phase (Reached, ToBeClaim or
        // Current).
        boolean isPeriod = (achieveTask.getType() == 2);
        if (achieveTask.isClaimed()) {
            Analytics.AchievementEvents.logGotCardClick(isPeriod ?
                    ((PeriodTask) achieveTask).stageText(IPeriodAchieveTask.PeriodType.Reached) : achieveTask.getAchievementId());
        } else if (achieveTask.isClaimable()) {
            Analytics.AchievementEvents.logGetBonusClick(isPeriod ?
                    ((PeriodTask) achieveTask).stageText(IPeriodAchieveTask.PeriodType.ToBeClaim) : achieveTask.getAchievementId());
            // The reward is read before claim() changes the task, so the toast shows the reward of
            // the stage being claimed.
            ToastUtil.show(String.format(Locale.getDefault(),
                    getResources().getString(R.string.pbn_common_earn_hints), getRewardHint(achieveTask)));
            achieveTask.claim();
            // Only the clicked card is rebound, so it shows the task's new state after the claim.
            achieveAdapter.notifyItemChanged(position);
        } else {
            Analytics.AchievementEvents.logLockCardClick(isPeriod ?
                    ((PeriodTask) achieveTask).stageText(IPeriodAchieveTask.PeriodType.Current) : achieveTask.getAchievementId());
            ToastUtil.show(isPeriod ?
                    ((PeriodTask) achieveTask).stageDescription(IPeriodAchieveTask.PeriodType.Current) : achieveTask.getDescribe());
        }
    }

    /**
     * For a period task, returns the reward of the stage index that getStageRange writes into its
     * first holder; for any other task the value shown is its max progress.
     */
    private int getRewardHint(IAchieveTask achieveTask){
        boolean isPeriod = (achieveTask.getType() == 2);
        if(isPeriod){
            PeriodTask task = (PeriodTask)achieveTask;
            IntHolder prgHolder = new IntHolder();
            IntHolder maxHolder = new IntHolder();
            task.getStageRange(prgHolder,maxHolder);
            return task.getStageReward(prgHolder.value);
        }
        return achieveTask.getMaxProgress();
    }

    private void loadData() {
        // Guard only; onCreate has already called initView, so the adapter normally exists.
        if (null == achieveAdapter)
            initView();
        List<IAchieveTask> tasks = AchieveManager.getInstance().getTasks(AchieveEventData.AchieveEvent.NONE, 0);
        // Tasks are appended to the adapter's own list, so list indexes are the card positions
        // that scrollToClaim relies on.
        achieveAdapter.getData().addAll(tasks);
        achieveAdapter.notifyDataSetChanged();

        trackAnalyze(tasks);

        // Only a launch that carries a task id scrolls; the id is not matched, and the scroll goes
        // to the first claimable card of any task.
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        scrollToClaim(tasks);
    }

    private void scrollToClaim(List<IAchieveTask> tasks) {
        // Null or empty lists leave the scroll position unchanged.
        if (tasks==null || tasks.size() == 0)
            return;

        // Scrolls to the first claimable index; for example tasks [locked, claimed, claimable,
        // claimable] scroll to position 2.
        for (int i=0;i<tasks.size();i++) {
            IAchieveTask t = tasks.get(i);
            if (t.isClaimable()) {
                binding.recyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Logs one bonus-card-shown event for each claimable task in the list.
     */
    private void trackAnalyze(List<IAchieveTask> tasks) {
        for (int i=0;i<tasks.size();i++) {
            IAchieveTask t = tasks.get(i);
            if (t.isClaimable()) {
                boolean isPeriod = (t.getType() == 2);
                if (isPeriod) {
                    Analytics.AchievementEvents.logShowBonusCard(((PeriodTask) t).stageText(IPeriodAchieveTask.PeriodType.ToBeClaim));
                } else
                    Analytics.AchievementEvents.logShowBonusCard(t.getAchievementId());
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the activity.
        if(achieveDialog != null) {
            achieveDialog.dismiss();
        }
    }

}
