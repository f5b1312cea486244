/*
 * Shows a six-piece puzzle and its finish animation. Pieces come from the first six children of
 * cardLayout. When the puzzle is finished, the intro runs in three timed steps. At 30 ms the
 * pieces slide inward over 1000 ms. At 1600 ms they flip over to the full picture. At 2500 ms the
 * base class callback runs.
 */
package com.minovex.business.packs;

import android.graphics.Bitmap;
import android.view.View;

import com.coloringgame.artdesgin.R;
import com.minovex.ImageLoader;
import com.minovex.business.packs.widget.PackViewHolder;
import com.minovex.common.animation.FlipAnimationUtil;

/**
 * 2×3 拼图视图（6 块）。
 */
public class Jigsaw2x3Fragment extends JigsawFragment {

    public static Jigsaw2x3Fragment newInstance() {
        return new Jigsaw2x3Fragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_jigsaw_2x3;
    }

    @Override
    protected PackViewHolder[] createPieces(View root) {
        // cardLayout must already be set and must have at least six children; the root argument is
        // not used.
        int n = 6;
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
        // The delays are counted from the same moment. The slide ends near 1030 ms, before the
        // flip starts at 1600 ms.
        handler.postDelayed(this::showCompletedUI, 30);
        handler.postDelayed(this::enterCountdownMode, 1600);
        handler.postDelayed(callback, 2500);
    }

    private void showCompletedUI() {
        // One pixel is added to each dimension. For example, a 40 px dimension gives a move of 41
        // px.
        float moveD = getResources().getDimensionPixelSize(R.dimen.jigsaw_item_move_dy_2x3) + 1;
        float moveR = getResources().getDimensionPixelSize(R.dimen.jigsaw_item_move_dx_2x3) + 1;

        PackViewHolder[] holders = getPieces();

        // The signs assume the children are in row order, two per row. The left column moves right
        // and the right column moves left. The top row moves down, the bottom row moves up, and
        // the middle row moves only sideways.
        slidePiece(holders[0], moveR, moveD);
        slidePiece(holders[1], -moveR, moveD);

        slidePiece(holders[2], moveR, 0);
        slidePiece(holders[3], -moveR, 0);

        slidePiece(holders[4], moveR, -moveD);
        slidePiece(holders[5], -moveR, -moveD);

    }

    private void enterCountdownMode() {
        // The preloaded completed bitmap is used if it exists. Otherwise the reward's final
        // picture is loaded straight into completeImage.
        Bitmap bitmap = getCompletedBitmap();
        if (bitmap != null) {
            completeImage.setImageBitmap(bitmap);
        } else {
            ImageLoader.with(this).load(getData().getReward().getFinalPic()).into(completeImage);
        }

        View[] pieces = getPieceViews();
        // Flips all piece views over to completeImage.
        FlipAnimationUtil.flipViewGroups(getContext(), cardLayout, pieces, new View[]{
                completeImage

        }, 600, Jigsaw2x3Fragment::onCountdownFinished);
    }

    private static void onCountdownFinished() {

    }

    private void slidePiece(PackViewHolder piece, float dx, float dy) {
        // translationXBy and translationYBy add to any offset already there, so running the slide
        // twice moves a piece twice as far.
        piece.root.animate()
                .translationXBy(dx)
                .translationYBy(dy)
                .setDuration(1000)
                .start();
    }

}
