/*
 * Shows a feedback text box with a submit button that stays grey and unclickable while the text is
 * empty or only whitespace. Unsent text is saved, trimmed, when the user goes back and is restored
 * the next time the screen opens. A submit needs a network connection and is throttled to one
 * every two seconds. It sends the text through RateUsHelper, clears the saved draft and closes the
 * screen.
 */
package com.minovex.business.setting;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import com.coloringgame.artdesgin.R;
import com.minovex.App;
import com.minovex.analytics.Analytics;
import com.minovex.business.rateus.RateUsHelper;
import com.minovex.common.base.BaseActivity;
import com.minovex.databinding.FeedbackBaseBinding;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.PrefsUtils;
import com.minovex.library.base.StringUtils;
import com.minovex.library.base.ToastUtil;
import com.minovex.ui.widget.RubikTypefaces;

public class FeedBackActivity extends BaseActivity {

    private static final String PREF_KEY_FEEDBACK_TEXT = "feedback_text";
    private static final int GRAY_COLOR = Color.parseColor("#7FFFFFFF"); // need alpha 0.5
    private static final int NORMAL_COLOR = Color.parseColor("#FFFFFFFF");

    private RateUsHelper mRateUsManager;

    private FeedbackBaseBinding binding;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    /**
     * initView adds this watcher before restoreText runs, so the button state is recomputed for
     * the restored text as well as for each edit.
     */
    private TextWatcher EditTextWatcher =
            new TextWatcher() {

                @Override
                public void beforeTextChanged(
                        CharSequence charSequence, int start, int count, int after) {}

                @Override
                public void onTextChanged(
                        CharSequence charSequence, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    // Whitespace-only text such as "   " counts as empty, so the button stays
                    // grey.
                    changeSubmitColor(
                            StringUtils.isEmpty(editable)
                                    ? true
                                    : StringUtils.isEmpty(editable.toString().trim()));
                }
            };

    /**
     * Starts at 0, so the first submit always passes the two-second check.
     */
    private long mLastOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_feedback);
        getWindow().setBackgroundDrawable(null);

        initView();
        restoreText();

        Analytics.FeedbackScreenEvents.logShow();
    }

    private void initView() {
        binding.backButton.setOnClickListener(v -> onBackPressed());


        binding.feedbackInput.addTextChangedListener(EditTextWatcher);


        binding.submitButton.setOnClickListener(v -> {
            submit();
        });
        RubikTypefaces typefaces = App.getInstance().getFontHelper();
        if (typefaces != null) {
            binding.feedbackInput.setTypeface(typefaces.getRegular());
        }

    }

    private void restoreText() {
        String text = PrefsUtils.getString(PREF_KEY_FEEDBACK_TEXT);
        changeSubmitColor(StringUtils.isEmpty(text));
        binding.feedbackInput.setText(text);
        // Puts the cursor after the restored text, or at 0 when there is none.
        binding.feedbackInput.setSelection(StringUtils.isEmpty(text) ? 0 : text.length());
    }

    private void changeSubmitColor(boolean isGray) {
        binding.submitButton.setClickable(!isGray);
        binding.submitButton.setTextColor(isGray ? GRAY_COLOR : NORMAL_COLOR);
    }

    private void submit() {
        final long now = System.currentTimeMillis();
        // For example, a tap 1500 ms after the last accepted one is ignored, while a tap at 2100
        // ms goes through and becomes the new reference. The time is recorded before the network
        // check, so a tap without a network connection also blocks retries for two seconds.
        if ((now - mLastOperation) < 2000) {
            // 避免2s内重复点击
            return;
        }
        mLastOperation = now;
        if (mRateUsManager == null) {
            mRateUsManager = new RateUsHelper(new Handler(), "feedback_page");
        }

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            performFeedback();
        } else {
            ToastUtil.show(R.string.pbn_err_msg_network);
        }
    }

    private void performFeedback() {
        mRateUsManager.submitFeedback(this, -1, binding.feedbackInput.getText().toString().trim());
        Analytics.FeedbackScreenEvents.logSubmitClick();
        // The draft is cleared before finish so it does not come back on the next open.
        PrefsUtils.remove(PREF_KEY_FEEDBACK_TEXT);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Analytics.FeedbackScreenEvents.logBackClick();
        // Runs after super.onBackPressed, but the binding is still readable, so the trimmed draft,
        // which may be an empty string, is saved for restoreText.
        PrefsUtils.putString(PREF_KEY_FEEDBACK_TEXT, binding.feedbackInput.getText().toString().trim());

    }
}
