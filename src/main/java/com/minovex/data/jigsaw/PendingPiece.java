/*
 * Immutable record of one level unlocked by claimPieces, with its pack id and its position in the
 * level list.
 */
package com.minovex.data.jigsaw;

import com.minovex.restful.bean.pack.PackLevel;

public class PendingPiece {
    public final String packId;
    public final int index;
    public final PackLevel level;

    public PendingPiece(String packId, PackLevel level, int index) {
        this.packId = packId;
        this.level = level;
        this.index = index;
    }
}
