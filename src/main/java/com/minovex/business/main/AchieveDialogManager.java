/*
 * Shows pending achievement dialogs one at a time, reusing a single AchieveDialog. createDialog
 * takes a list of pending ids from AchieveManager and calls showCurrentDialog, which moves
 * currentIndex forward and shows the task at that index. The dialog's listener removes each shown
 * id from AchieveManager on confirm or dismiss. A dismiss, or a confirm while on the achievements
 * screen, moves on to the next id. The caller's listener, set through setListener, is told last,
 * after this internal handling.
 */
package com.minovex.business.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.debug.log.DebugLog;
import com.minovex.business.achieve.AchieveActivity;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.data.userachieve.IAchieveTask;
import com.minovex.ui.dialog.AchieveDialog;

import java.util.ArrayList;
import java.util.List;

public class AchieveDialogManager {

    private AchieveDialog dialog;
    /**
     * Ids read once in createDialog; showCurrentDialog walks them by index.
     */
    private List<String> pendingAchieves;
    /**
     * -1 means nothing is shown yet; it goes back to -1 whenever the index runs past the end of
     * the list.
     */
    private int currentIndex = -1;
    private Context context;
    private AchieveDialog.AchieveListener listener;

    public AchieveDialogManager(Context context) {
        this.context = context;
    }

    public Dialog createDialog(boolean isShowWelcome) {
        currentIndex = -1;
        // A null or empty list returns null, so the caller holds no dialog.
        pendingAchieves = AchieveManager.getInstance().getIds(AchieveEventData.AchieveEvent.NONE, false);
        DebugLog.log("AchieveManager", "AchieveManager:" + (pendingAchieves == null ? "0" : pendingAchieves.size()));
        if (pendingAchieves == null || pendingAchieves.size() == 0) {
            return null;
        }

        return showCurrentDialog(isShowWelcome);
    }

    /**
     * Each call shows the next id. Example with two pending ids: createDialog shows index 0, a
     * dismiss shows index 1, and the next dismiss makes the index 2. The size check then fails,
     * the index resets to -1 and null is returned.
     */
    private Dialog showCurrentDialog(boolean isShowWelcome) {
        currentIndex++;
        int size = pendingAchieves == null ? 0 : pendingAchieves.size();
        // The dialog and its listener are built once, on first use, and reused for every later
        // achievement.
        if (dialog == null) {
            initDialog();
        }
        DebugLog.log("AchieveManager", "AchieveManager: currentIndex" + currentIndex + " size:" + size);
        if (size > 0 && size > currentIndex) {
            IAchieveTask task = AchieveManager.getInstance().getTask(pendingAchieves.get(currentIndex));
            // A missing task returns null without resetting currentIndex.
            if (task == null) {
                return null;
            }

            List<IAchieveTask> achieves = new ArrayList<>();
            achieves.add(task);
            // The welcome flag reaches only the first dialog; every call from the listener passes
            // false.
            dialog.setAchieves(achieves).setUserUpdate(isShowWelcome).show();

            return dialog;
        }

        currentIndex = -1;
        return null;
    }


    private void initDialog() {
        // Both callbacks remove the shown ids before anything else, so those ids are gone from
        // AchieveManager before the next dialog or the outer listener runs.
        dialog = new AchieveDialog(context, new AchieveDialog.AchieveListener() {
            @Override
            public void onConfirm(List<IAchieveTask> achieves) {

                for (IAchieveTask achieve : achieves) {
                    AchieveManager.getInstance().removeId(achieve.getEvent(), achieve.getId());
                }

                if( context instanceof Activity){
                    Activity activity = (Activity) context;
                    DebugLog.log("AchieveManager", ":" + activity.getLocalClassName());

                    // Already on the achievements screen: show the next pending one instead of opening it again
                    if(activity.getLocalClassName().equals(AchieveActivity.class.getName())){
                        showCurrentDialog(false);
                    }else{
                        // Confirming anywhere else opens the achievements screen on the dialog's
                        // current achievement and does not advance to the next pending id.
                        AchieveActivity.start(context, dialog.currentAchieve(), "dlg");
                    }
                }

                if (listener != null) {
                    listener.onConfirm(achieves);
                }
            }

            @Override
            public void onDismissed(List<IAchieveTask> achieves) {

                for (IAchieveTask achieve : achieves) {
                    AchieveManager.getInstance().removeId(achieve.getEvent(), achieve.getId());
                }

                showCurrentDialog(false);

                if (listener != null) {
                    listener.onDismissed(achieves);
                }


            }
        });
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public AchieveDialogManager setListener(AchieveDialog.AchieveListener listener) {
        this.listener = listener;
        return this;
    }
}
