/*
 * Dialog for a started or finished picture. It replays the painting through ImageReplayDialog and
 * offers actions chosen by an integer type. The type, built by typeOf, fixes which center and
 * bottom buttons are inflated, whether the picture counts as finished (types 1, 3 and 5), and the
 * analytics category. Button taps go through OptionClickListener into onOptionClick, which hands
 * the work to ColorImageActions and logs events. Each dismissal logs a close event unless the
 * continue path or a confirm callback removes the dismiss listener first.
 */
package com.minovex.business.color.draw.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.MarketingAnalytics;
import com.minovex.analytics.PicFlagRecorder;
import com.minovex.business.color.share.ColorImageActions;
import com.minovex.ui.dialog.BottomConfirmDialog;
import com.minovex.ui.widget.ImageTintTouchListener;

/**
 * 重画界面
 */
public class ContinueDialog extends ImageReplayDialog {

    /**
     * Odd results mean normal and even results mean not normal. The pairs 1-2, 3-4 and 5-6 stand
     * for my work, library and daily. Example: typeOf(false, false, true) skips my work, picks
     * daily and returns 6.
     */
    public static int typeOf(boolean isNormal, boolean isMyWork, boolean isDaily) {
        if (isNormal) {
            return isMyWork ? 1
                    : isDaily ? 5 : 3;
        } else {
            return isMyWork ? 2
                    : isDaily ? 6 : 4;
        }
    }

    /**
     * Operation codes for the buttons. optionResources maps each code to its icon and label, and
     * onOptionClick maps it to its action.
     */
    private static final int OP_RESTART = 1;
    private static final int OP_DOWNLOAD = 2;
    private static final int OP_DELETE = 3;
    private static final int OP_SHARE = 4;
    private static final int OP_CONTINUE = 5;

    private final int type;
    private final String source;
    private final String category;
    private final ColorImageActions paintInfo;

    private ProgressBar progressBar;
    private ViewStub bottomStub;
    private View centerCard;
    private TextView centerText;

    public ContinueDialog(Activity activity, String paintId, String category, String source,
                          String downloadPackageID, ColorImageActions paintInfo, int type, String imgUrl) {
        // The category and source arguments only choose the base mode and flags. After that, the
        // source field holds downloadPackageID and the category field is derived from type.
        super(activity, paintId, typeFromState(category),
                typeFromSource(source), imgUrl);
        this.paintInfo = paintInfo;
        this.source = downloadPackageID;
        this.type = type;
        this.category = categoryOf(type);
        setOnDismissListener(this::onDismissed);
    }

    private void onDismissed(DialogInterface d) {
        if (isFinished()) {
            Analytics.DialogEvents.FinishPicDialogEvents.logClose(category);
        } else {
            Analytics.DialogEvents.ColoredPicDialogEvents.logClose(category);
        }
    }

    /**
     * Any source other than wallpaper, including null, maps to 1, the same as normal.
     */
    private static int typeFromSource(String source) {
        if ("normal".equals(source)) {
            return 1;
        } else if ("wallpaper".equals(source)) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Any category other than colored, including null, maps to 1.
     */
    private static int typeFromState(String category) {
        if ("normal".equals(category)) {
            return 1;
        } else if ("colored".equals(category)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void show() {
        super.show();
        // Finished and in-progress pictures log to separate analytics groups under the same
        // category.
        if (isFinished()) {
            Analytics.DialogEvents.FinishPicDialogEvents.logShow(category);
        } else {
            Analytics.DialogEvents.ColoredPicDialogEvents.logShow(category);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views, the image stub and the buttons must be set before loadPaintList, whose callback
        // inflates the stub registered here.
        setContentView(R.layout.dialog_img_continue);

        View container = findViewById(R.id.container);

        centerCard = findViewById(R.id.cv_center);
        centerText = findViewById(R.id.tv_center);
        View cvContainer = findViewById(R.id.card_container);

        bottomStub = findViewById(R.id.stub_bottom);
        progressBar = findViewById(R.id.progressBar);

        setStub(findViewById(R.id.viewStub));

        container.setOnClickListener(this::onContainerClick);
        // The no-op listener makes the card consume its own taps, so only taps outside it reach
        // the container and dismiss the dialog.
        cvContainer.setOnClickListener(ContinueDialog::onEmptyClick);

        setupButtons();
        this.loadPaintList();
    }

    private void onContainerClick(View v) {
        dismiss();
    }

    @Override
    protected void onImageLoaded() {
        progressBar.setVisibility(View.GONE);
    }

    private static void onEmptyClick(View v) {
        /* no-op */
    }

    /**
     * A ViewStub can be inflated once, so exactly one bottom layout is built per dialog. Example:
     * type 2 gets Continue in the center with Restart and Delete below. Types outside 1..6 throw.
     */
    private void setupButtons() {
        if (type == 1) {
            setupCenterButton(OP_SHARE);
            setupBottomThree(new int[]{1, 2, 3});
        } else if (type == 2) {
            setupCenterButton(OP_CONTINUE);
            setupBottomTwo(new int[]{1, 3});
        } else if (type == 3 || type == 5) {
            setupCenterButton(OP_SHARE);
            setupBottomTwo(new int[]{1, 2});
        } else if (type == 4 || type == 6) {
            setupCenterButton(OP_CONTINUE);
            setupBottomOne(1);
        } else {
            throw new RuntimeException("Unknown type " + type);
        }
    }

    /**
     * Only the label is applied, because center options have no icon (resource 0).
     */
    private void setupCenterButton(int op) {
        int[] res = optionResources(op);
        centerText.setText(res[1]);
        centerCard.setOnClickListener(new OptionClickListener(op));
    }

    private void setupBottomThree(int[] op) {
        bottomStub.setLayoutResource(R.layout.layout_dialog_continue_bottom_3);
        View layout = bottomStub.inflate();

        bindOption(layout, op[0], R.id.bottom_0, R.id.ic_bottom_0, R.id.tv_bottom_0);
        bindOption(layout, op[1], R.id.bottom_1, R.id.ic_bottom_1, R.id.tv_bottom_1);
        bindOption(layout, op[2], R.id.bottom_2, R.id.ic_bottom_2, R.id.tv_bottom_2);
    }

    private void setupBottomTwo(int[] op) {
        bottomStub.setLayoutResource(R.layout.layout_dialog_continue_bottom_2);
        View layout = bottomStub.inflate();

        bindOption(layout, op[0], R.id.bottom_0, R.id.ic_bottom_0, R.id.tv_bottom_0);
        bindOption(layout, op[1], R.id.bottom_1, R.id.ic_bottom_1, R.id.tv_bottom_1);
    }

    private void setupBottomOne(int op) {
        bottomStub.setLayoutResource(R.layout.layout_dialog_continue_bottom_1);
        View layout = bottomStub.inflate();

        bindOption(layout, op, R.id.bottom_0, R.id.ic_bottom_0, R.id.tv_bottom_0);
    }

    /**
     * The three bottom layouts share these ids, so the same lookups work in whichever layout was
     * inflated.
     */
    private void bindOption(View layout, int operation, int layoutId, int imgId, int textId) {
        int[] res = optionResources(operation);
        View view = layout.findViewById(layoutId);
        view.setOnClickListener(new OptionClickListener(operation));

        ImageView imageView = layout.findViewById(imgId);
        imageView.setImageResource(res[0]);

        TextView textView = layout.findViewById(textId);
        textView.setText(res[1]);

        view.setOnTouchListener(new ImageTintTouchListener(imageView));
    }

    /**
     * The finished types get Share in the center, and the others get Continue.
     */
    private boolean isFinished() {
        return type == 3 || type == 1 || type == 5;
    }

    private void onOptionClick(int op) {
        switch (op) {
            case OP_RESTART:
                // The confirmation dialog is handed onCloseWithSource as its callback. The restart
                // event is logged as soon as the confirmation opens, before any choice is made.
                BottomConfirmDialog.newRestartDialog(activity, isFinished(), category, this::onCloseWithSource).show();
                if (isFinished()) {
                    Analytics.DialogEvents.FinishPicDialogEvents.logRestart(category);
                } else {
                    Analytics.DialogEvents.ColoredPicDialogEvents.logRestart(category);
                }
                break;
            case OP_DOWNLOAD:
                // Download and Share are only ever bound for finished types, which is why they
                // always log to the finished group.
                paintInfo.saveToGallery(paintId);
                Analytics.DialogEvents.FinishPicDialogEvents.logDownload(category);
                MarketingAnalytics.DownloadMarketing.onDownload();
                PicFlagRecorder.markFlag16(paintId);
                break;
            case OP_DELETE:
                BottomConfirmDialog.newDeleteDialog(activity, category, this::onCloseSimple).show();
                if (isFinished()) {
                    Analytics.DialogEvents.FinishPicDialogEvents.logDelete(category);
                } else {
                    Analytics.DialogEvents.ColoredPicDialogEvents.logDelete(category);
                }
                break;
            case OP_SHARE:
                paintInfo.share(activity, paintId);
                Analytics.DialogEvents.FinishPicDialogEvents.logShare(category);
                MarketingAnalytics.ShareMarketing.onShare();
                PicFlagRecorder.markFlag8(paintId);
                break;
            case OP_CONTINUE:
                // clear the listener so this dismiss does not log a close event
                setOnDismissListener(null);
                dismiss();
                paintInfo.startDraw(paintId, source);
                Analytics.DialogEvents.ColoredPicDialogEvents.logContinue(category);
                break;
            default:
                throw new RuntimeException("unknown operation tag" + op);
        }
    }

    /**
     * Both confirm callbacks dismiss without logging a close and then pass the picture to
     * ColorImageActions. Restart passes the package id, while delete only resets the picture.
     */
    private void onCloseWithSource(View v) {
        setOnDismissListener(null);
        dismiss();
        paintInfo.restartDraw(paintId, source);
    }

    private void onCloseSimple(View v) {
        setOnDismissListener(null);
        dismiss();
        paintInfo.reset(paintId);
    }

    /**
     * Returns {icon, label}. An unknown operation code throws.
     */
    private static int[] optionResources(int operation) {
        if (operation == OP_RESTART) {
            return new int[]{R.drawable.ic_restart_new, R.string.pbn_common_btn_restart};
        } else if (operation == OP_DOWNLOAD) {
            return new int[]{R.drawable.ic_download_new, R.string.pbn_common_btn_download};
        } else if (operation == OP_DELETE) {
            return new int[]{R.drawable.ic_del_new, R.string.pbn_common_btn_delete};
        } else if (operation == OP_SHARE) {
            return new int[]{0, R.string.pbn_common_btn_share};
        } else if (operation == OP_CONTINUE) {
            return new int[]{0, R.string.pbn_common_btn_continue};
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Types outside 1..6 map to unknown.
     */
    private static String categoryOf(int type) {
        switch (type) {
            case 1:
            case 2:
                return "my_work";
            case 3:
            case 4:
                return "library";
            case 5:
            case 6:
                return "daily";
            default:
                return "unknown";
        }
    }

    /**
     * Captures one operation code, so every button shares a single dispatch in onOptionClick.
     */
    private class OptionClickListener implements View.OnClickListener {
        private final int operation;

        OptionClickListener(int operation) {
            this.operation = operation;
        }

        @Override
        public void onClick(View v) {
            onOptionClick(operation);
        }
    }


}
