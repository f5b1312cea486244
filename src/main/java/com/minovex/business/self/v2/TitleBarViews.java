/*
 * Looks up the works screen's title bar, list, progress and empty views from a container once. It
 * also groups the small title-bar header views into SmallTitleViews, which SelfTitleHolder2 fills
 * and attaches clicks to.
 */
package com.minovex.business.self.v2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;

class TitleBarViews {

    View titleBar;
    RecyclerView myWorkList;
    FrameLayout progressView;
    LinearLayout emptyView;
    SmallTitleViews smallTitle;

    TitleBarViews(View container) {
        titleBar = container.findViewById(R.id.title_bar);
        myWorkList = container.findViewById(R.id.rv_mywork);
        progressView = container.findViewById(R.id.f_progress);
        emptyView = container.findViewById(R.id.l_empty);
        smallTitle = new SmallTitleViews();
        // These lookups search only inside titleBar, not the whole container, so the small views
        // must be descendants of the title bar or they come back null.
        smallTitle.header = titleBar.findViewById(R.id.iv_header_small);
        smallTitle.name = titleBar.findViewById(R.id.tv_name_small);
        smallTitle.badge = titleBar.findViewById(R.id.btn_badge_small);
        smallTitle.headerBg = titleBar.findViewById(R.id.iv_header_bg_small);
        smallTitle.achieveDot = titleBar.findViewById(R.id.achieve_dot_small);
    }

    class SmallTitleViews {
        ImageView header, headerBg;
        TextView name;
        View badge;
        View achieveDot;
    }
}
