/*
 * Supplies confetti pieces drawn as small filled polygons in the given colors. Five outline paths
 * are built once per instance and scaled to a tile size read from resources. On each request, a
 * fresh random subset of color-and-shape bitmaps is rendered and one of them is picked at random.
 * All rendering goes through one static paint whose color is set before each draw.
 */
package com.minovex.business.color.draw.effect.palette;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.coloringgame.artdesgin.R;
import com.minovex.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 生成随机颜色的多边形位图
 */

public class PatternTiles implements ConfettoGenerator {

    /**
     * Shared by every instance. renderPath sets its color just before drawing, so the color
     * matches the tile being rendered.
     */
    private final static Paint fillPaint = new Paint();

    static {
        fillPaint.setStyle(Paint.Style.FILL);
    }

    private final int[] colors;

    /**
     * Must stay above paths: field initializers run in textual order, so paths declared first
     * would be built with a tile size of 0.
     */
    private final int tileSize = App.getInstance().getResources().getDimensionPixelSize(R.dimen.s8);

    private final Path[] paths = new Path[]{
            createKite(tileSize),
            createDart(tileSize),
            createSpike(tileSize),
            createTriangle(tileSize),
            createQuadrilateral(tileSize)
    };

    public PatternTiles(int[] colors) {
        this.colors = colors;
    }

    @Override
    public Confetto generateConfetto(Random random) {
        // The whole list is re-rendered on every call. createBitmaps never returns an empty list,
        // so nextInt(count) always gets a positive bound.
        List<Bitmap> bitmaps = createBitmaps(colors, tileSize);
        int count = bitmaps.size();
        return new BitmapConfetto(bitmaps.get(random.nextInt(count)));
    }

    /**
     * Each color-and-shape pair is kept with even odds. With 3 colors and the 5 paths there are 15
     * candidates, and about 7.5 are kept on average. If none survive, the first color with the
     * first path is used, so colors must hold at least one entry.
     */
    public List<Bitmap> createBitmaps(int[] colors, int unitSize) {
        Random random = new Random();
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int color : colors) {
            for (Path path : paths) {
                if (random.nextBoolean()) {
                    bitmaps.add(renderPath(color, path, unitSize));
                }
            }
        }

        if (bitmaps.size() == 0) {
            bitmaps.add(renderPath(colors[0], paths[0], unitSize));
        }

        return bitmaps;
    }

    public static Bitmap renderPath(int color, Path path, int size) {
        // The bitmap is a size-by-size square. The path is neither clipped nor centered, so its
        // coordinates must already fit inside.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        fillPaint.setColor(color);
        c.drawPath(path, fillPaint);
        return bitmap;
    }

    private static Path createKite(int unitSize) {
        // Outlines are laid out on a 15-unit grid and scaled to unitSize. With unitSize 30 the
        // scale is 2, so the point (12, 6.651367) ends at (24, 13.302734).
        float scale = unitSize / 15f;
        Path p = new Path();
        p.moveTo(0.000000f, 6.651367f);
        p.lineTo(9.517578f, 13.302734f);
        p.lineTo(12.000000f, 6.651367f);
        p.lineTo(7.0031123f, 0.000000f);
        p.close();
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        p.transform(m);
        return p;
    }

    private static Path createDart(int unitSize) {
        float scale = unitSize / 15f;
        Path p = new Path();
        p.moveTo(0.000000f, 6.651367f);
        p.lineTo(9.517578f, 13.302734f);
        p.lineTo(7.0031123f, 6.651367f);
        p.lineTo(7.0031123f, 0.000000f);
        p.close();
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        p.transform(m);
        return p;
    }

    private static Path createSpike(int unitSize) {
        float scale = unitSize / 15f;
        Path p = new Path();
        p.moveTo(0.000000f, 6.651367f);
        p.lineTo(9.517578f, 13.302734f);
        p.lineTo(7.0031123f, 6.651367f);
        p.lineTo(7.0031123f, 0.000000f);
        p.close();
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        p.transform(m);
        return p;
    }

    private static Path createTriangle(int unitSize) {
        float scale = unitSize / 15f;
        Path p = new Path();
        p.moveTo(0.000000f, 5.1757812f);
        p.lineTo(4.517578f, 13.302734f);
        p.lineTo(14.000000f, 0.000000f);
        p.close();
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        p.transform(m);
        return p;
    }

    private static Path createQuadrilateral(int unitSize) {
        float scale = unitSize / 15f;
        Path p = new Path();
        p.moveTo(0.000000f, 5.1757812f);
        p.lineTo(4.517578f, 13.302734f);
        p.lineTo(15.000000f, 0.000000f);
        p.lineTo(2.0031123f, 0.000000f);
        p.close();
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        p.transform(m);
        return p;
    }

}
