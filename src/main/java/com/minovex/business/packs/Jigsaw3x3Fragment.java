/*
 * Shows a nine-piece puzzle and its finish animation. Pieces come from the first nine children of
 * cardLayout. When the puzzle is finished, the intro runs in three timed steps. At 30 ms the outer
 * pieces slide toward the center over 1000 ms. At 1600 ms the grid flips to the full picture. At
 * 2500 ms the base class callback runs.
 */
package com.minovex.business.packs;

import android.graphics.Bitmap;
import android.view.View;

import com.coloringgame.artdesgin.R;
import com.minovex.ImageLoader;
import com.minovex.business.packs.widget.PackViewHolder;
import com.minovex.common.animation.FlipAnimationUtil;

/**
 * 3×3 拼图视图（9 块）。
 */
public class Jigsaw3x3Fragment extends JigsawFragment {

    public static Jigsaw3x3Fragment newInstance() {
        return new Jigsaw3x3Fragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_jigsaw_3x3;
    }

    @Override
    protected PackViewHolder[] createPieces(View root) {
        // Reads children 0 to 8 of cardLayout, so the layout must hold at least nine children in
        // row order.
        int n = 9;
        PackViewHolder[] holders = new PackViewHolder[n];
        for (int i = 0; i < n; i++) {
            View view = cardLayout.getChildAt(i);
            PackViewHolder holder = new PackViewHolder(view);
            holders[i] = holder;
        }
        return holders;
    }

    @Override
    protected void startIntro(Runnable callback) {
        // All three delays are counted from the same post time. The slide finishes near 1030 ms,
        // before the flip at 1600 ms.
        handler.postDelayed(this::showCompletedUI, 30);
        handler.postDelayed(this::enterCountdownMode, 1600);
        handler.postDelayed(callback, 2500);
    }

    private void showCompletedUI() {
        // One dimension is used for both axes, plus one pixel. For example, 30 px gives a move of
        // 31 px.
        float moveD = getResources().getDimensionPixelSize(R.dimen.jigsaw_item_move_d_3x3) + 1;

        PackViewHolder[] holders = getPieces();
        // Corners move diagonally by moveD on both axes. Edge pieces move only along the axis that
        // points to the center.
        slidePiece(holders[0], moveD, moveD);
        slidePiece(holders[1], 0, moveD);
        slidePiece(holders[2], -moveD, moveD);

        slidePiece(holders[3], moveD, 0);
        // holders[4], the middle cell, is not moved.
        slidePiece(holders[5], -moveD, 0);

        slidePiece(holders[6], moveD, -moveD);
        slidePiece(holders[7], 0, -moveD);
        slidePiece(holders[8], -moveD, -moveD);
    }

    private void enterCountdownMode() {
        // Uses the cached completed bitmap when it exists. Otherwise it loads the reward's final
        // picture into completeImage.
        Bitmap bitmap = getCompletedBitmap();
        if (bitmap != null) {
            completeImage.setImageBitmap(bitmap);
        } else {
            ImageLoader.with(this).load(getData().getReward().getFinalPic()).into(completeImage);
        }

        View[] pieces = getPieceViews();
        FlipAnimationUtil.flipViewGroups(getContext(), cardLayout, pieces, new View[]{
                completeImage

        }, 600, Jigsaw3x3Fragment::onCountdownFinished);
    }

    private static void onCountdownFinished() {

    }

    private void slidePiece(PackViewHolder piece, float dx, float dy) {
        piece.root.animate()
                .translationXBy(dx)
                .translationYBy(dy)
                .setDuration(1000)
                .start();
    }

}
