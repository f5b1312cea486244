/*
 * Receives pieces unlocked by claimPieces on the main thread.
 */
package com.minovex.data.jigsaw;

import java.util.List;

public interface PieceListener {
    /**
     * The list is a read-only, non-empty view.
     */
    void onPiecesUnlocked(List<PendingPiece> pieces);
}
