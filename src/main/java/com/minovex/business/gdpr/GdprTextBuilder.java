/*
 * Builds the consent title as styled text. The whole string is colored black; then each link
 * phrase is found by its first occurrence in the title and given a pink underline and a
 * ClickableSpan that calls the matching listener. If either phrase is missing from the title, an
 * error is reported with the locale country and both phrases. The text is still returned with
 * whichever links were found. GdprActivity must set a LinkMovementMethod on the TextView for the
 * spans to react.
 */
package com.minovex.business.gdpr;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.coloringgame.artdesgin.R;
import com.minovex.common.util.CrashReporter;

import java.util.Locale;

public class GdprTextBuilder {

    public static CharSequence buildTitleText(Context context,
                                              View.OnClickListener privacyListener,
                                              View.OnClickListener termsListener) {
        Resources res = context.getResources();

        String content = res.getString(R.string.pbn_gdpr_title);
        String privacyPolicy = res.getString(R.string.pbn_gdpr_privacy_policy);
        String termsOfUse = res.getString(R.string.pbn_gdpr_terms_of_use);


        SpannableStringBuilder content2 = new SpannableStringBuilder(content);
        content2.setSpan(new ForegroundColorSpan(res.getColor(R.color.colorBlack)), 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // indexOf needs the title to contain the phrase exactly and uses only the first match.
        // Example: title "Read our Privacy Policy" with phrase "Privacy Policy" gives start 9 and
        // end 23.
        int privacyPolicyIndex = content.indexOf(privacyPolicy);
        if (privacyPolicyIndex != -1) {
            setLinkSpan(content2,
                    privacyPolicyIndex,
                    privacyPolicyIndex + privacyPolicy.length(),
                    res.getColor(R.color.colorPink),
                    privacyListener);
        }
        int termsOfUseIndex = content.indexOf(termsOfUse);
        if (termsOfUseIndex != -1) {
            setLinkSpan(content2,
                    termsOfUseIndex,
                    termsOfUseIndex + termsOfUse.length(),
                    res.getColor(R.color.colorPink),
                    termsListener);
        }
        // A missing phrase leaves that part as plain black text. This check only records the
        // mismatch; it does not abort.
        if (privacyPolicyIndex == -1 || termsOfUseIndex == -1) {
            String lan = Locale.getDefault().getCountry();
            CrashReporter.reportError("gdpr error, lan = "
                    + lan
                    + ", privacyPolicy = " + privacyPolicy
                    + ", termsOfUse = " + termsOfUse, true);
        }


        return content2;
    }

    /**
     * Applies an underline and a click handler over the same range, from start inclusive to end
     * exclusive.
     */
    private static void setLinkSpan(SpannableStringBuilder spannable,
                                    int start,
                                    int end,
                                    int color,
                                    View.OnClickListener listener) {
        spannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // linkColor must be set before calling super, because ClickableSpan's default
                // drawing takes the text color from linkColor and turns on the underline.
                ds.linkColor = color;
                super.updateDrawState(ds);
            }

        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

}
