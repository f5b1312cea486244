/*
 * Holds the views of the jigsaw screen, each looked up once in the constructor. It must be built
 * after the activity's setContentView, or every lookup returns null. The package-private fields
 * are read directly by JigsawActivity.
 */
package com.minovex.business.packs;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;

public final class JigsawViews {

    FrameLayout backFrame;
    ImageView backIcon;
    ImageView titleIcon;
    ImageView leftIcon;
    ImageView rightIcon;

    LinearLayout timerLayout;
    TextView timerText;
    FrameLayout contentFrame;

    TextView descText;
    FrameLayout shareFrame;

    JigsawViews(JigsawActivity activity){

        backFrame = activity.findViewById(R.id.f_back);
        backIcon = activity.findViewById(R.id.iv_back);
        titleIcon = activity.findViewById(R.id.iv_title);
        leftIcon = activity.findViewById(R.id.iv_jigsaw_left);
        rightIcon= activity.findViewById(R.id.iv_jigsaw_right);
        timerLayout = activity.findViewById(R.id.f_timer);
        timerText = activity.findViewById(R.id.tv_time);

        // f_content is also the container the activity replaces its fragment into, and the view
        // handed to the share task.
        contentFrame = activity.findViewById(R.id.f_content);
        descText = activity.findViewById(R.id.tv_desc);
        shareFrame = activity.findViewById(R.id.f_share);
    }

}
