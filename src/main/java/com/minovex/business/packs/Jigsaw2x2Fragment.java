/*
 * The 2x2 layout of JigsawFragment, with four pieces taken from item_0 to item_3 of the layout.
 * startIntro plays a timed sequence: the pieces slide, then they flip into the completed image,
 * then the caller's callback runs.
 */
package com.minovex.business.packs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.coloringgame.artdesgin.R;
import com.minovex.ImageLoader;
import com.minovex.business.packs.widget.PackViewHolder;
import com.minovex.common.animation.FlipAnimationUtil;

public class Jigsaw2x2Fragment extends JigsawFragment {

    public static Jigsaw2x2Fragment newInstance() {
        return new Jigsaw2x2Fragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupState() {
        super.setupState();
    }

    @Override
    protected PackViewHolder[] createPieces(View contentView) {
        return new PackViewHolder[]{
                new PackViewHolder(contentView.findViewById(R.id.item_0)),
                new PackViewHolder(contentView.findViewById(R.id.item_1)),
                new PackViewHolder(contentView.findViewById(R.id.item_2)),
                new PackViewHolder(contentView.findViewById(R.id.item_3)),
        };
    }

    @Override
    protected void startIntro(Runnable callback) {
        // All three delays count from this call, not from one another: sliding at 30 ms, the flip
        // at 1600 ms, the callback at 2500 ms.
        handler.postDelayed(this::showCompletedUI, 30);

        handler.postDelayed(this::enterCountdownMode, 1600);

        handler.postDelayed(callback, 2500);



    }

    private void showCompletedUI() {
        // Example: if the dimension resolves to 20 px, each piece moves 21 px on each axis.
        int delta = 1 + getResources().getDimensionPixelSize(R.dimen.jigsaw_item_move_d_2x2);
        PackViewHolder[] pieces = getPieces();
        // Signs per piece: 0 moves right and down, 1 left and down, 2 right and up, 3 left and up.
        movePiece(pieces[0], delta, delta);
        movePiece(pieces[1], -delta, delta);
        movePiece(pieces[2], delta, -delta);
        movePiece(pieces[3], -delta, -delta);
    }

    private void enterCountdownMode() {

        // A cached completed bitmap is preferred; otherwise the reward's final picture is loaded
        // into the same view.
        Bitmap bitmap = getCompletedBitmap();
        if(bitmap != null){
            completeImage.setImageBitmap(bitmap);
        }else {
            ImageLoader.with(this)
                    .load(getData().getReward().getFinalPic())
                    .into(completeImage);
        }

        View[] inView = getPieceViews();
        View[] outView = new View[]{completeImage};

        FlipAnimationUtil.flipViewGroups(getContext(),
                cardLayout, inView, outView,
                600, Jigsaw2x2Fragment::onCountdownFinished);

    }

    private void movePiece(PackViewHolder piece, float dx, float dy) {
        // translationXBy adds to the current offset. The 1000 ms move started at 30 ms ends near
        // 1030 ms, before the flip at 1600 ms.
        piece.root.animate().translationXBy(dx).translationYBy(dy).setDuration(1000).start();
    }



    private static void onCountdownFinished() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_jigsaw_2x2;
    }
}
