package com.minovex.color.fill.filler;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import com.minovex.color.fill.IFillColorFilter;
import com.minovex.color.fill.model.AreaBounds;
import com.minovex.color.fill.model.CenterCell;
import com.minovex.color.fill.model.ColorData;
import com.minovex.color.fill.model.step.ColorPair;
import com.minovex.color.fill.model.step.FillStep;
import com.minovex.color.fill.model.step.PairStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Filter backed by the native pbn-lib library through one program handle. After clearFill or
 * detach, every method returns a default instead of calling native code.
 */
public class FillColorFillerN implements IFillColorFilter {

    static {
        // Runs before any instance exists, so the library is loaded when the nativeProgram field
        // initializer calls nNewProgram.
        System.loadLibrary("pbn-lib");
    }

    private FillColorFillerN(boolean useFillCallback, FillColorStepCallback callback) {
        this.stepCallback = callback;
        this.useStepCallback = useFillCallback;
    }

    public static IFillColorFilter create(boolean useFillCallback, FillColorStepCallback callback) {
        // Logs the native version each time a filler is created.
        Log.i("NFillColorFilter", "init version = " + FillColorFillerN.nVersion());
        return new FillColorFillerN(useFillCallback, callback);
    }

    @Override
    public String getName() {
        // This guard is repeated in each method so nothing reaches a program that has been
        // released.
        if (!alive) {
            return "";
        }
        return nGetCenterMapString(nativeProgram);
    }

    @Override
    public void setAdjacency(HashMap<Integer, Set<Integer>> adjacency) {
        if (!alive) {
            return;
        }
        ArrayList<Integer> int32List = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> entry : adjacency.entrySet()) {
            int blockId = entry.getKey();
            Set<Integer> adjacentId = entry.getValue();
            // each pair is packed as (blockId << 16) | adjacent id, 16 bits each
            int pre = (blockId & 0x0000FFFF) << 16;
            // Ids must fit in 16 bits, because higher bits are dropped. For example, block 3 next
            // to block 7 packs as 0x00030007.
            for (Integer integer : adjacentId) {
                int32List.add(pre | (integer & 0x0000FFFF));
            }
        }
        // Unboxes the values into the int array the native call takes; the count is passed
        // alongside it.
        int i = 0;
        final int[] array = new int[int32List.size()];
        for (Integer val : int32List) {
            array[i] = val;
            i++;
        }
        nInitBlockAreaMap(nativeProgram, array, int32List.size());
    }

    @Override
    public void fillBitmap(Bitmap bitmap, boolean forPlan, int programMode) {
        if (!alive) {
            return;
        }
        nInitEditBitmap(nativeProgram, bitmap, forPlan, programMode);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        if (!alive) {
            return;
        }
        nInitColorBitmap(nativeProgram, bitmap);
    }

    @Override
    public int getColorAt(byte[] bytes, int index) {
        if (!alive) {
            return 0;
        }
        return nDecryptColoredBitmap(nativeProgram, bytes, index);
    }

    @Override
    public void setCenterMap(ColorData.AreaMap coloringData) {
        if (!alive) {
            return;
        }
        SparseArray<CenterCell> cells = coloringData.getCells();
        int n = cells.size();
        int[] block = new int[n];
        // three ints per cell: x, y, size
        int[] centers = new int[n * 3];
        // block[i] and centers[3i..3i+2] describe the same cell. For example, cell 5 at (10, 20)
        // with size 4 at index 1 gives centers[3..5] = 10, 20, 4.
        for (int i = 0; i < n; i++) {
            block[i] = cells.keyAt(i);
            CenterCell cell = cells.valueAt(i);
            int j = i * 3;
            centers[j] = cell.posX;
            centers[j + 1] = cell.posY;
            centers[j + 2] = cell.size;
        }
        nInitCenterMap(nativeProgram, block, centers);
    }

    @Override
    public void setBitmaps(Bitmap regionMap, Bitmap areaMap) {
        if (!alive) {
            return;
        }
        nInitRegionAreas(nativeProgram, regionMap, areaMap);
    }

    @Override
    public void setColorMap(HashMap<Integer, AreaBounds> colorMap) {
        if (!alive) {
            return;
        }
        // three ints per area: id, has-color flag, color id
        int[] input = new int[colorMap.size() * 3];
        int i = 0;
        for (Map.Entry<Integer, AreaBounds> entry : colorMap.entrySet()) {
            int areaId = entry.getKey();
            int j = i * 3;
            input[j] = areaId;
            AreaBounds areaBounds = entry.getValue();
            Integer colorId = areaBounds.colorId;
            // Flag 0 marks an uncoloured area, so a real colour id of 0 is still told apart.
            if (colorId == null) {
                input[j + 1] = 0;
                input[j + 2] = 0;
            } else {
                input[j + 1] = 1;
                input[j + 2] = colorId;
            }
            i++;
        }
        nPreFillAreas(nativeProgram, input);
    }

    @Override
    public void reset() {
        if (!alive) {
            return;
        }
        nPreFillBadAreas(nativeProgram);
    }

    /**
     * Releases the native program; the filler does nothing afterwards.
     */
    @Override
    public void clearFill() {
        // alive is cleared before the handle is destroyed, so later calls return early.
        alive = false;
        stepCallback = null;
        nDestroy(nativeProgram);
    }

    /**
     * Stops all calls like clearFill does, but leaves the native program undestroyed.
     */
    @Deprecated
    public void detach() {
        alive = false;
        stepCallback = null;
    }

    @Override
    public FillStep getRegion(PairStep pairStep) {
        if (!alive) {
            return null;
        }
        int a = pairStep.from;
        int b = pairStep.to;
        final boolean[] valid = new boolean[1];
        final int[] output = new int[3];
        // Unboxing throws NullPointerException when startColor or endColor is null.
        final int startColor = pairStep.startColor;
        nProcessColorByNumber(nativeProgram, a, b, startColor,
                pairStep.endColor, valid, output);
        // The native side sets valid[0] and writes the colour id, region id and area into output.
        if (valid[0]) {
            int colorId = output[0];
            int regionId = output[1];
            int area = output[2];
            FillStep fillStep = new FillStep(colorId, pairStep.endColor);
            // canFill passes these two values as areaStart and areaEnd of the step-by-step fill.
            fillStep.areas = new int[]{regionId, area};
            return fillStep;
        }
        return null;
    }

    /**
     * Returns 2 once the last canFill or refresh produced a result, otherwise 3. It does not check
     * alive.
     */
    @Override
    public int getProgress() {
        if(hasEditResult){
            return 2;
        }
        return 3;
    }

    @Override
    public void refresh() {
        if (!alive) {
            return;
        }
        int count = nResetEditBmp(nativeProgram);
        // A negative count from the native reset means there is no edit result.
        hasEditResult = count >= 0;
    }

    @Override
    public HashMap<Integer, AreaBounds> getPlan() {
        if (!alive) {
            return null;
        }
        int mapSize = nGetAreaMapSize(nativeProgram);
        int[] keys = new int[mapSize];
        // six ints per area: top, bottom, right, left, has-color flag, color id
        int[] data = new int[mapSize * 6];
        nGetAreaMap(nativeProgram, keys, data);
        HashMap<Integer, AreaBounds> areas = new HashMap<>();
        for (int i = 0; i < mapSize; i++) {
            int areaId = keys[i];
            AreaBounds areaBounds = new AreaBounds();
            // Area i occupies data[6i..6i+5]; for example, i = 2 reads data[12..17]. Note the
            // order: top, bottom, right, left.
            int j = i * 6;
            areaBounds.top = data[j];
            areaBounds.bottom = data[j + 1];
            areaBounds.right = data[j + 2];
            areaBounds.left =  data[j + 3];
            int flag = data[j + 4];
            // When the flag is 0, data[j + 5] is ignored.
            if (flag == 0) {
                areaBounds.colorId = null;
            } else {
                areaBounds.colorId = data[j + 5];
            }
            areas.put(areaId, areaBounds);
        }
        return areas;
    }

    @Override
    public boolean fillAreas(Set<Integer> areaIds, List<ColorPair> colorPairs) {
        if (!alive) {
            return false;
        }
        // Keeps the second id of each pair that is not already in areaIds, duplicates included.
        // Returns false without a native call when none remain.
        List<Integer> input = new LinkedList<>();
        for (ColorPair input2 : colorPairs) {
            int to = input2.second;
            if (!areaIds.contains(to)) {
                input.add(to);
            }
        }
        if (input.size() == 0) {
            return false;
        }
        // convert to int array
        int[] inputIds = new int[input.size()];
        for (int i = 0; i < input.size(); i++) {
            inputIds[i] = input.get(i);
        }
        // Passes the ordinal, so reordering ColorUseFlag changes what native code receives. Unlike
        // canFill, this leaves hasEditResult unchanged.
        int result = nFillForSingleColor(nativeProgram, ColorUseFlag.None.ordinal(), 0, inputIds);
        return result > 0;
    }

    @Override
    public void setRegion(ColorPair colorPairs) {
        if (!alive) {
            return;
        }
        // The native result is ignored here.
        int pureColor = colorPairs.second;
        int originColor = colorPairs.first;
        nFillForSingleColor(nativeProgram, ColorUseFlag.PureColor.ordinal(),
                originColor,
                new int[]{pureColor});
    }

    /**
     * Three paths: a step-by-step fill when regionId and areas are set and step callbacks are on;
     * a plain Auto fill when only regionId is set; otherwise a None fill with origin 0. Each path
     * sets hasEditResult.
     */
    @Override
    public boolean canFill(FillStep fillStep) {
        if (!alive) {
            return false;
        }
        int colorId = fillStep.colorId;
        Integer originColor = fillStep.regionId;
        boolean useColor = originColor != null;
        int result;
        if (useColor) {
            // areas must hold at least two values on this path.
            if (fillStep.areas != null && useStepCallback) {
                result = nFillForSingleColorStep(nativeProgram,
                        fillStep.areas[0],
                        fillStep.areas[1],
                        ColorUseFlag.Auto.ordinal(),
                        originColor,
                        colorId,
                        new FillColorStepCallback() {
                            @Override
                            public void callback(int level, int levelSize, int colorId, int area) {
                                // Reads the field on each report, so reports stop once clearFill
                                // or detach clears it.
                                if (stepCallback != null) {
                                    stepCallback.callback(level, levelSize, colorId, area);
                                }
                            }
                        });
            } else {
                result = nFillForSingleColor(nativeProgram,
                        ColorUseFlag.Auto.ordinal(),
                        originColor,
                        new int[]{colorId});
            }
        } else {
            result = nFillForSingleColor(nativeProgram, ColorUseFlag.None.ordinal(),
                    0,
                    new int[]{colorId});
        }
        hasEditResult = result > 0;
        return result > 0;
    }

    /**
     * Set by canFill and refresh, and read by getProgress.
     */
    private boolean hasEditResult = false;

    public static native String nVersion();

    /**
     * Volatile, so a clear made on one thread is seen by calls on other threads.
     */
    private volatile boolean alive = true;

    private FillColorStepCallback stepCallback;

    /**
     * Whether a fill with known start areas runs step by step through the callback.
     */
    private final boolean useStepCallback;

    /**
     * Handle of the native program.
     */
    private final long nativeProgram = nNewProgram();

    /**
     * Called once per instance from the nativeProgram field initializer.
     */
    private static native long nNewProgram();


    private static native int nDestroy(long nativeProgram);

    private static native String nGetCenterMapString(long nativeProgram);

    private static native int nInitBlockAreaMap(
            long nativeProgram,
            int[] ids,
            int size
    );

    private static native int nInitEditBitmap(
            long nativeProgram,
            Bitmap bitmap,
            boolean forPlan,
            int nodeSize
    );

    private static native int nInitColorBitmap(
            long nativeProgram,
            Bitmap source
    );

    private static native int nDecryptColoredBitmap(
            long nativeProgram,
            byte[] out,
            int color
    );

    private static native int nInitCenterMap(
            long nativeProgram,
            int[] ids,
            int[] coords
    );

    private static native int nInitRegionAreas(
            long nativeProgram,
            Bitmap regionMap,
            Bitmap areaMap
    );

    private static native int nPreFillAreas(
            long nativeProgram,
            int[] input
    );

    private static native int nPreFillBadAreas(
            long nativeProgram
    );

    private static native int nProcessColorByNumber(
            long nativeProgram,
            int color0,
            int color1,
            int originColor,
            int pureColor,
            boolean[] validOut,
            int[] resultOut
    );

    private static native int nFillForSingleColor(
            long nativeProgram,
            int colorUseFlag,
            int originColor,
            int[] input
    );

    private static native int nFillForSingleColorStep(
            long nativeProgram,
            int areaStart,
            int areaEnd,
            int colorUseFlag,
            int originColor,
            int pureColor,
            FillColorStepCallback callback
    );

    private static native int nResetEditBmp(long nativeProgram);

    private static native int nGetAreaMapSize(long nativeProgram);

    private static native int nGetAreaMap(long nativeProgram, int[] keys, int[] data);
}
