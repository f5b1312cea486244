/*
 * Shows a paint-by-number picture inside a zoomable gesture view and drives its filling. Loading
 * or restoring an image creates a DrawingThread under a lock. It hands the worker the original,
 * edited and colored bitmaps and any saved progress, then wires it to a FillHandler. After that,
 * taps, block selection and outside tasks become step objects that are passed to the worker
 * through executeTask or runTask. The worker's results come back as FillHandler messages, which
 * update the ColorData progress and call the FillActions listener, while drawing paints the edited
 * bitmap and one-based number labels at the area centers.
 */
package com.minovex.color.fill;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.debug.log.Logger;
import com.minovex.color.fill.model.AreaBounds;
import com.minovex.color.fill.model.CenterCell;
import com.minovex.color.fill.model.ColorData;
import com.minovex.color.fill.model.source.BitmapSource;
import com.minovex.color.fill.model.source.FileSource;
import com.minovex.color.fill.model.source.ImageSource;
import com.minovex.color.fill.model.step.CallbackStep;
import com.minovex.color.fill.model.step.ColorPair;
import com.minovex.color.fill.model.step.FillStep;
import com.minovex.color.fill.model.step.NestedStep;
import com.minovex.color.fill.model.step.PairStep;
import com.minovex.color.fill.model.step.SetStep;
import com.minovex.color.fill.model.step.StepBase;
import com.minovex.color.fill.drawing.DrawingThread;
import com.minovex.color.fill.pdf.PdfPageDecoder;
import com.minovex.color.fill.view.gestures.BitmapLoader;
import com.minovex.color.fill.view.gestures.GestureListenerHolder;
import com.minovex.color.fill.view.gestures.loader.ImageDecoder;
import com.minovex.library.base.FileUtil;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"WeakerAccess", "unused"})
public class FillColorImageView extends GestureListenerHolder {
	private static final String TAG = "FillColorImageView";
	// Light gray written as the first value of each ColorPair step that fillArea queues for the
	// not-yet-filled areas of a newly selected block.
	private static final int unfilledColor;

	static {
		unfilledColor = Color.parseColor("#D1D1D1");
	}

	// Guards creation, use and release of the worker, so only the first init or restore call on a
	// released view builds a DrawingThread.
	private final Object lock = new Object();
	// Worker that receives every step; null before loading and after release, which turns
	// executeTask and runTask into no-ops.
	private DrawingThread machine;
	private com.minovex.color.fill.touch.TouchListener touchHandler;
	private View.OnTouchListener firstTouchListener;
	private Runnable firstAreaCallback, releaseCallback, sizeChangeCallback;
	private FillActions colorByNumListener;
	private Bitmap coloredBitmap;
	private Bitmap editedBitmap;
	ColorDrawListener colorDrawListener;
	private boolean touchEnabled = true;
	// Latches true once the first-touch listener accepts an event, or once any event reaches the
	// normal handler; no method in this class resets it.
	private boolean touchConsumed;

	//touch down but not released
	private boolean touchDown;
	private ColorData areaData;
	// Scratch arrays reused by every drawNumberLabels pass, so drawing allocates nothing per
	// label.
	private float[] matrixValues = new float[9];
	private float[] samplePoint = new float[2];
	private float[] mappedPoint = new float[2];
	// Chosen in restoreState when there are more than 3000 areas; while it is set, labels are
	// hidden between ACTION_DOWN and the posted clearTouchDown.
	private boolean highPerformanceMode = false;
	private FillHandler handler;
	// Origin of the current image: 2 for a file, 1 for a bitmap, -1 before any source;
	// updateMaxScale maps these to max scales of 2, 8 and 1.
	private int originStyle = -1;
	private int maxLabelSize, minLabelSize;
	private Paint textPaint;
	// Block and number of the current selection; onAreaClick copies both into each PairStep and
	// refuses to fill while the block is null.
	private Integer selectedBlockNo, selectedNumber;
	// Screen size taken once at construction and used as the bounds outside which labels are
	// skipped.
	private int viewWidth = DisplayUtil.getScreenWidth(getContext());
	private int viewHeight = DisplayUtil.getScreenHeight(getContext());
	private boolean numberEnabled = true;

    float density = 0;

	public FillColorImageView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	public FillColorImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		touchHandler = new com.minovex.color.fill.touch.TouchListener(this);
		setDoubleTapEnabled(false);
		// The handler is built here without a Looper argument, so it binds to the looper of the
		// thread that creates the view; the worker's callbacks run on that thread.
		handler = new FillHandler(this);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);

        // Display density drives the label size limits set in restoreState and the small-label
        // boost in drawNumberLabels.
        density = getResources().getDisplayMetrics().density;
	}

	public void setColorDrawChangeNotify(ColorDrawListener callback) {
		this.colorDrawListener = callback;
	}

	public void setFirstTouchListener(View.OnTouchListener firstTouchListener) {
		this.firstTouchListener = firstTouchListener;
	}

	public void setNumberEnable(boolean enable) {
		numberEnabled = enable;
	}

	public boolean isNumberEnabled() {
		return numberEnabled;
	}

	private int cornerRadius = -1;
	private Path cornerPath = new Path();

	/**
	 * set corner radius
	 *
	 * @param cornerRadius radius of corner, if <= 0 ,it will not do corner logic
	 */
	public void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
		cornerPath.reset();
		// The rounded rectangle is built from the width at call time, so the clip only fits the
		// view once it has been laid out.
		RectF rectF = new RectF(0, 0, getWidth(), getWidth());
		cornerPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
		cornerPath.close();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		if (cornerRadius <= 0) {
			super.onDraw(canvas);
		} else {
			// Saving and then restoring to the same count keeps the clip path from leaking into
			// later drawing on this canvas.
			int saveCount = canvas.save();
			canvas.clipPath(cornerPath);
			super.onDraw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While touch is disabled, for example during animateToArea, every event is refused.
		if (!touchEnabled) {
			return false;
		}

		// Until one event is consumed, events go only to the first-touch listener and the view
		// returns false either way. A false return from ACTION_DOWN means Android stops sending
		// the rest of that gesture here.
		if (!touchConsumed && firstTouchListener != null) {

			if (!firstTouchListener.onTouch(this, ev)) {
				return false;
			} else {
				//first touch consumed
				touchConsumed = true;
				return false;
			}
		} else {
			touchHandler.onTouch(this, ev);
			touchConsumed = true;

			// Only the high-performance mode tracks finger state; the reset is posted so it runs
			// after this dispatch finishes.
			if (highPerformanceMode) {
				if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
					handler.post(FillColorImageView.this::clearTouchDown);
				} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					touchDown = true;
				}
			}

			return super.dispatchTouchEvent(ev);
		}
	}


	// Clears the finger-down flag and redraws so the labels hidden during the touch come back.
	private void clearTouchDown() {
		touchDown = false;
		if (highPerformanceMode) {
			postInvalidate();
		}
	}

	public Bitmap getEditedBitmap() {
		return editedBitmap;
	}

	public Bitmap getColoredBitmap() {
		return coloredBitmap;
	}

	public HashMap<Integer, AreaBounds> getAreaMap() {
		// Needs a worker; it dereferences machine without a null check.
		return machine.getProgressMap();
	}

	public void undo() {
		if (machine != null) {
			machine.resetFill();
		}
	}

	public void redo() {
		if (machine != null) {
			machine.clearQueue();
		}
	}

    /**
     * @return the machine's edit state, -1 if there is no machine
     */
    public int getEditState() {
        // Without a worker the value is -1.
        return hasMachine() ? machine.getProgress() : -1;
    }

    public List<FillStep> getExecutedTask() {
        return hasMachine()? machine.getFillRegions() : null;
    }

	public boolean hasMachine() {
		return machine != null;
	}

	// A null source or an unknown source type clears the image. A null source returns before max
	// scale is recomputed, while an unknown type keeps the previous originStyle.
	public void setImageSource(ImageSource src) {
		if (src == null) {
			setImage((BitmapLoader) null);
			return;
		}

		if (src instanceof FileSource) {
			FileSource fileSrc = (FileSource) src;
			File file = fileSrc.getFile();
			float bitmapScale = fileSrc.getScale();
			// For files, the full-bitmap decoder renders page 0 of the file at the source's scale
			// and region tiles come from the source's own decoder; both factories are lambdas, so
			// they build decoders lazily.
			setBitmapDecoderFactory(() -> createBitmapDecoder(file, bitmapScale));
			setRegionDecoderFactory(() -> createRegionDecoder(src));

			BitmapLoader bitmapLoader = BitmapLoader.fromPath(file.getAbsolutePath());
			setImage(bitmapLoader);
			this.originStyle = 2;
		} else if (src instanceof BitmapSource) {
			BitmapLoader bitmapLoader = BitmapLoader.fromBitmap(((BitmapSource) src).getBitmap());
			setImage(bitmapLoader);
			this.originStyle = 1;
		} else {
			setImage((BitmapLoader) null);
		}

		this.updateMaxScale();
	}

	private static com.minovex.color.fill.view.gestures.loader.BitmapLoader createBitmapDecoder(File file, float scale)
			throws IllegalAccessException, InstantiationException {
		return new PdfPageDecoder(0, file, scale);
	}

	private static ImageDecoder createRegionDecoder(ImageSource src)
			throws IllegalAccessException, InstantiationException {
		// The cast holds because this factory is only installed in the FileSource branch of
		// setImageSource.
		return ((FileSource) src).getDecoder();
	}


	private boolean inMultiWindowMode = false;

	@Override protected void onMultiWindowCheck() {
		super.onMultiWindowCheck();

		// Multi-window mode exists only from API 24, so older devices and non-Activity contexts
		// always count as full screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Context context = getContext();
			if (context instanceof Activity) {
				inMultiWindowMode = ((Activity) context).isInMultiWindowMode();
				if (!inMultiWindowMode) {
					return;
				}
				setMinimumScaleType(SCALE_TYPE_CUSTOM);
				float minScale = getMinScale();
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				int screenHeight = metrics.heightPixels;
				// The minimum scale shrinks in proportion to the share of the screen the view
				// occupies; for example, a view 900 px high on a 1800 px screen gives a ratio of
				// 0.5 and halves the minimum scale.
				float ratio = getHeight() / (float) screenHeight;
				float scaledMinScale = minScale * ratio;
				setMinScale(scaledMinScale);
				setY(getY() * scaledMinScale);
				refreshScale();
			} else {
				inMultiWindowMode = false;
			}
		} else {
			inMultiWindowMode = false;
		}
	}

	private void updateMaxScale() {
		if (originStyle == 2) {
			setMaxScale(2f);
		} else if(originStyle==1) {
			setMaxScale(8f);
		}else{
			setMaxScale(1f);
		}
	}

	public int getOriginStyle() {
		return originStyle;
	}

	// Computes the ratios between image pixels and the fill protocol canvas. Without an override,
	// a 2048×2048 bitmap over a 1024×1024 region gives 2.0 both ways. With the override at
	// effective scale 2, s is 0.5, so region-to-source becomes 2048×0.5/1024 = 1.0 while
	// source-to-region stays 2.0.
	private void updateRegionFactors(int bitmapWidth, int bitmapHeight, int regionWidth, int regionHeight) {
		float[] region2SourceFactor = new float[2];
		float[] source2RegionFactor = new float[2];
		int[] regionSize = new int[2];

		if (FillConfig.isOverridden()) {
			float s = 1 / FillConfig.getEffectiveScale();
			region2SourceFactor[0] = bitmapWidth * s / regionWidth;
			region2SourceFactor[1] = bitmapHeight * s / regionHeight;
			source2RegionFactor[0] = bitmapWidth / (float) regionWidth;
			source2RegionFactor[1] = bitmapHeight / (float) regionHeight;
			regionSize[0] = regionWidth;
			regionSize[1] = regionHeight;
			setRegionFactors(region2SourceFactor, source2RegionFactor, regionSize);
		} else {
			region2SourceFactor[0] = bitmapWidth / (float) regionWidth;
			region2SourceFactor[1] = bitmapHeight / (float) regionHeight;
			regionSize[0] = regionWidth;
			regionSize[1] = regionHeight;
			source2RegionFactor[0] = region2SourceFactor[0];
			source2RegionFactor[1] = region2SourceFactor[1];
			setRegionFactors(region2SourceFactor, source2RegionFactor, regionSize);
		}
	}

	public void loadImageFromFile(Bitmap originalBitmap, File file, int style, int canvasSize, float[] canvasFactory, Bitmap[] coloredBmp) {
		initFromImage(originalBitmap, file, null, style, canvasSize, canvasFactory, coloredBmp);
	}

	public void loadImageFromBitmap(Bitmap originalBitmap, Bitmap coloredBitmap, int style, int canvasSize, float[] canvasFactory, Bitmap[] coloredBmp) {
		initFromImage(originalBitmap, null, coloredBitmap, style, canvasSize, canvasFactory, coloredBmp);
	}

	// Marks the view initialized, and FillHandler then ignores messages 3, 4 and 5.
	private void initFromImage(Bitmap originalBitmap, File file, Bitmap coloredBitmap, int style, int canvasSize, float[] canvasFactory, Bitmap[] coloredBmp) {
		initialized = true;

		int bitmapWidth = originalBitmap.getWidth();
		int bitmapHeight = originalBitmap.getHeight();

		// The canvas size for the style is scaled per axis; for example, a size of 1024×1024 with
		// factors {1.0, 0.5} becomes 1024×512, and the casts truncate fractions.
		int[] fillProtocolCanvasSizes = FillTypeUtil.getCanvasSize(style, canvasSize);
		float factorW = canvasFactory[0];
		float factorH = canvasFactory[1];
		fillProtocolCanvasSizes[0] = (int) (fillProtocolCanvasSizes[0] * factorW);
		fillProtocolCanvasSizes[1] = (int) (fillProtocolCanvasSizes[1] * factorH);

		updateRegionFactors(bitmapWidth, bitmapHeight,
				fillProtocolCanvasSizes[0], fillProtocolCanvasSizes[1]);

		synchronized (lock) {
			// Only the first call after construction or release builds the worker; later calls
			// update the region factors only.
			if (machine == null) {
				editedBitmap = null;
				machine = new DrawingThread(this, false);

				machine.start();
				machine.setBitmaps(null, originalBitmap);

				// decodeColoredBitmap returns null without a worker, so this must come after the
				// machine is created.
				if (coloredBitmap == null && file != null && file.exists()) {
					coloredBitmap = decodeColoredBitmap(file, originalBitmap);
				}

				// With no colored bitmap, a mutable original is drawn on directly. An immutable
				// one is recycled and replaced by a blank ARGB_8888 bitmap of the same size, which
				// is also used whenever a colored bitmap exists.
				if (coloredBitmap == null) {
					if (originalBitmap.isMutable()) {
						editedBitmap = originalBitmap;
					} else {
						originalBitmap.recycle();
					}
				}

				if (editedBitmap == null) {
					editedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
				}

				machine.applyBitmap(editedBitmap, true, -1);
				machine.restoreState(coloredBitmap, null, null);

				// coloredBmp works as an out-parameter: slot 0 receives the colored bitmap when
				// there is one.
				if (coloredBmp != null && coloredBitmap != null) {
					coloredBmp[0] = coloredBitmap;
				}

				machine.setHandler(handler);
			}
		}
	}

	public void restoreState(Bitmap restoreBitmap, Bitmap originalBitmap, File file,
							 HashMap<Integer, AreaBounds> restoreRegionMap, List<FillStep> restoreTask,
							 HashMap<Integer, CenterCell> restoreCenterMap, HashMap<Integer, Set<Integer>> restoreAreaMap,
							 boolean restoreStack, int style, int canvasSize) {
		int bitmapWidth = originalBitmap.getWidth();
		int bitmapHeight = originalBitmap.getHeight();
		int[] fillProtocolCanvasSizes = FillTypeUtil.getCanvasSize(style, canvasSize);

		updateRegionFactors(bitmapWidth, bitmapHeight, fillProtocolCanvasSizes[0], fillProtocolCanvasSizes[1]);


		synchronized (lock) {
			if (machine == null) {
				Bitmap colored = null;
				editedBitmap = null;
				// restoreStack is passed to the worker's constructor here, whereas initFromImage
				// always passes false.
				machine = new DrawingThread(this, restoreStack);

				machine.start();
				long start = System.currentTimeMillis();
				machine.setAdjacency(restoreAreaMap);

				machine.setBitmaps(restoreBitmap, originalBitmap);
				// Only style 2 loads a colored overlay. An overlay whose width differs from the
				// original is dropped, so the view then treats the image as having no colored
				// bitmap.
				if (style == 2) {
					colored = decodeColoredBitmap(file, originalBitmap);
					if (colored != null && colored.getWidth() != bitmapWidth) {
						colored = null;
					}
					coloredBitmap = colored;
				}

				if (colored == null) {
					if (originalBitmap.isMutable()) {
						editedBitmap = originalBitmap;
					} else {
						originalBitmap.recycle();
					}
				}

				if (editedBitmap == null) {
					editedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
				}

				machine.applyBitmap(editedBitmap, true, -1);

				machine.restoreState(colored, restoreRegionMap, restoreTask);
				Logger.verbose("initAndPreFill takes time : " + (System.currentTimeMillis() - start));

				// The worker's status string, if non-empty, replaces the given center map; a fresh
				// map is created when none was passed in.
				String centerMapStr = machine.getStatus();
				HashMap<Integer, CenterCell> centerMap = restoreCenterMap;
				if (centerMapStr != null && centerMapStr.length() > 0) {
					if (centerMap == null)
						centerMap = new HashMap<>();
					applyCenterString(centerMapStr, restoreAreaMap, centerMap);
				} else if (restoreBitmap != null) {
					Logger.warn("centerMapString calculate failure!");
				}

				machine.setHandler(handler);

				if (centerMap != null && restoreAreaMap != null) {

                    // Label limits use density truncated to an int. At density 2.75 the value
                    // counts as 2, giving a minimum of 11 px and a maximum of 88 px; at density 4
                    // they are 24 px and 128 px.
                    if ((int)density <= 3) {
						minLabelSize = (int)(4 * density);
						maxLabelSize = (int)(32 * density);
					} else {
						minLabelSize = (int)(6 * density);
						maxLabelSize = (int)(32 * density);
					}
					areaData = new ColorData();
					areaData.init(centerMap, restoreAreaMap, restoreRegionMap);


					// The number of areas that have a center decides between normal and
					// high-performance label handling.
					int areaCount = centerMap.keySet().size();
					if (areaCount > 3000) {
						Log.w(TAG, "area count = " + areaCount + " > 3000, use high performance mode");
						highPerformanceMode = true;
					} else {
						Log.i(TAG, "area count = " + areaCount + " <= 3000, use normal performance mode");
						highPerformanceMode = false;
					}

					machine.setAreaMap(areaData.getAreaMap());
					machine.reset();
				}


			}
		}
	}


	// Parses "area,x,y,size" entries separated by "|". For "7,120,80,4|9,10,10", area 7 gets
	// center (120,80) with size 4, and the second entry is skipped for having only three fields. A
	// non-numeric field throws NumberFormatException.
	private void applyCenterString(String centerMapString, HashMap<Integer, Set<Integer>> areaMap, HashMap<Integer, CenterCell> centerOut) {
		centerOut.clear();

		// Reverse index from area id to owning block, built so that centers for areas outside
		// areaMap can be skipped.
		HashMap<Integer, Integer> blockOfArea = null;
		if (areaMap != null) {
			blockOfArea = new HashMap<>();
			for (Map.Entry<Integer, Set<Integer>> entry : areaMap.entrySet()) {
				for (Integer areaId : entry.getValue()) {
					blockOfArea.put(areaId, entry.getKey());
				}
			}
		}

		String[] regionCenterStr = centerMapString.split("\\|");
		for (String blockCenterStr : regionCenterStr) {
			String[] regionInfo = blockCenterStr.split(",");
			if (regionInfo != null && regionInfo.length >= 4) {
				Integer areaNo = Integer.valueOf(regionInfo[0]);
				if (blockOfArea != null && blockOfArea.get(areaNo) == null)
					continue;
				int centerX = Integer.valueOf(regionInfo[1]);
				int centerY = Integer.valueOf(regionInfo[2]);
				int labelSize = Integer.valueOf(regionInfo[3]);
				CenterCell center = new CenterCell(centerX, centerY, labelSize);
				centerOut.put(areaNo, center);
			}
		}


		// Areas left without a center are removed from their block's set, and a block whose set
		// becomes empty is removed from areaMap, so the caller's adjacency map is changed in
		// place.
		if (blockOfArea != null) {
			for (Map.Entry<Integer, Integer> entry : blockOfArea.entrySet()) {
				int blockNo = entry.getValue();
				int areaNo = entry.getKey();
				CenterCell center = centerOut.get(areaNo);
				if (center == null) {
					Set<Integer> areaSet = areaMap.get(blockNo);
					areaSet.remove(areaNo);
					if (areaSet.size() == 0) {
						Logger.verbose("resetCenterFromString remove block : " + blockNo + "!");
						areaMap.remove(blockNo);
					}
				}
			}
		}
	}

	public int getCurrentQueenSize() {
		return machine == null ? 0 : machine.getPendingCount();
	}

	// Returns null until restoreState has built the area data.
	public Set<Integer> getBlockAreas(int blockId, boolean cloneSet) {
		if (areaData == null) {
			return null;
		} else {
			return areaData.selectRegionIds(blockId, cloneSet);
		}
	}

	public interface ColorDrawListener {
		void onColorDrawProgressChanged();
	}

	/**
	 * animate graphic to specific position
	 *
	 * @param areaNo area should be move center
	 */
	public void animateToArea(int areaNo) {
		if (areaData == null) {
			Logger.error(TAG, "animate to area while data=null");
			return;
		}

		// Both checks guard against restoreState not having built the area data yet.
		ColorData.AreaMap areaMap = areaData.getAreaMap();
		if (areaMap == null) {
			Logger.error(TAG, "animate to area while data=null");
			return;
		}

		CenterCell center = areaMap.getCell(areaNo);

		if (center == null) {
			Logger.error(TAG, "animate to area while center=null");
			return;
		}

		int selectX = center.posX;
		int selectY = center.posY;

		if (!isBaseParamSet()) {
			Logger.error(TAG, "BAD logic, base param not set");
			return;
		}

		// The center's coordinates are divided by the source-to-region factors before centering;
		// with a factor of 2, a center at (400,300) becomes (200,150).
		selectX = (int) (selectX / getSource2regionFactor()[0]);
		selectY = (int) (selectY / getSource2regionFactor()[1]);

		// Zoom is capped at 4 or at the view's maximum scale, whichever is lower; a null builder
		// means the view cannot animate yet.
		AnimationBuilder builder = animateScaleAndCenter(Math.min(4f, getMaxScale()), new PointF(selectX, selectY));
		if (builder == null) {
			Logger.error(TAG, "view not ready");
			return;
		}

		// Touch stays off for the whole uninterruptible one-second animation, and each of the
		// three ending callbacks turns it back on.
		setEnableTouch(false);
		builder.withInterruptible(false)
				.withDuration(1000)
				.withOnAnimationEventListener(asEventListener(new GestureListenerHolder.AnimationListener() {
					@Override public void onAnimationComplete() {
						setEnableTouch(true);
					}

					@Override public void onAnimationInterrupted() {
						setEnableTouch(true);
					}

					@Override public void onAnimationCancelled() {
						setEnableTouch(true);
					}
				}))
				.start();
	}

	@Override protected void drawBaseImage(Canvas canvas, Matrix drawMatrix, Paint bitmapPaint, boolean isImageLoaded, float source2ViewScale, float view2SourceScale) {
		// Nothing is drawn until a bitmap exists, and a recycled bitmap is skipped because drawing
		// it would throw.
		if (editedBitmap == null || editedBitmap.isRecycled()) {
			return;
		}

		canvas.drawBitmap(editedBitmap, drawMatrix, bitmapPaint);
	}

	public Integer getSelectedBlockNo() {
		return selectedBlockNo;
	}

	public int[] getFillCompleteBlocks() {
		if (areaData == null) {
			return null;
		}
		return areaData.getBlockIndex().finishedIds();
	}


	public int getBlockCount() {
		if (areaData == null) {
			return -1;
		}
		return areaData.getAreaMap().regionCount();
	}

	public int getAreaFillCount(int blockNo) {
		if (areaData == null) {
			return -1;
		}
		return areaData.getBlockIndex().regionSize(blockNo);
	}

	// Queues a SetStep carrying the block's completed-area set, the same set onFillDone adds
	// finished areas to.
	private void highlightBlock(Integer blockNo) {
		if (machine == null) {
			return;
		}
		if (blockNo == null) {
			return;
		}
		Set<Integer> blockAreaSet = areaData.getBlockIndex().getRegions(blockNo);
		SetStep step = new SetStep();
		step.regions = blockAreaSet;
		executeTask(step, false);
	}

	private void updateSelection(Integer oldBlockNo, Integer newBlockNo) {
		highlightBlock(oldBlockNo);
		if (newBlockNo == null) {
			return;
		}

		// Each area of the new block that is not yet completed gets a gray ColorPair step through
		// fillArea.
		Set<Integer> blockAreaSet = areaData.getAreaMap().getRegion(newBlockNo);
		if (blockAreaSet == null) {
			return;
		}
		for (Integer areaNo : blockAreaSet) {
			fillArea(newBlockNo, areaNo);
		}
	}

	public void selectBlock(Integer blockNo, int selectedNumber) {
		if (areaData == null) {
			return;
		}
		// Reselecting the same block, or selecting null while nothing is selected, changes nothing
		// and queues no steps.
		if (selectedBlockNo == null) {
			if (blockNo == null) {
				return;
			}
		} else {
			if (selectedBlockNo.equals(blockNo)) {
				return;
			}
		}

		Integer previousSelected = selectedBlockNo;
		this.selectedBlockNo = blockNo;
		this.selectedNumber = selectedNumber;
		updateSelection(previousSelected, selectedBlockNo);
	}

	@Override
	protected void drawNumberLabels(Canvas canvas, Matrix sMatrix, Paint bitmapPaint, boolean isBaseNotRecycled) {
		if (areaData == null) {
			return;
		}

		if (!numberEnabled) {
			return;
		}

		// Labels are hidden while a finger is down in high-performance mode; clearTouchDown
		// redraws them.
		if (highPerformanceMode && touchDown) {
			return;
		}

		sMatrix.getValues(matrixValues);
		// Interested in only X it will be the same as Y
		float s = matrixValues[Matrix.MSCALE_X];

		for (Map.Entry<Integer, ColorData.CellInfo> blockMapEntry :
				this.areaData.getBlockIndex().getBlocks().entrySet()) {

			ColorData.CellInfo region = blockMapEntry.getValue();
			int no = region.regionId;
			if (no < 0) {
				Logger.warn(TAG, "undefined num " + blockMapEntry.getKey());
				continue;
			}

			CenterCell center = region.center;
			if (center == null) {
				Logger.warn(TAG, "undefined num Center " + blockMapEntry.getKey());
				continue;
			}

			float sx = center.posX;
			float sy = center.posY;
			samplePoint[0] = sx;
			samplePoint[1] = sy;
			sMatrix.mapPoints(mappedPoint, samplePoint);
			if (mappedPoint[0] < 0 || mappedPoint[0] > viewWidth
					|| mappedPoint[1] < 0 || mappedPoint[1] > viewHeight) {
				continue;
			}

			float originSize = center.size;

			// Font size is twice the center's size times the current zoom. For example, size 5 at
			// zoom 0.5 gives 5 px; at density 2 the minimum is 8, so the boost makes it 10 and the
			// label is drawn. Sizes above the maximum are clamped.
			int fontPx = (int) (originSize * s * 2);

            if (fontPx <= minLabelSize && (int)density <= 3) {
                fontPx += 5;
            }
            if (fontPx <= minLabelSize) {
                continue;
            }
            if (fontPx > maxLabelSize) {
                fontPx = maxLabelSize;
            }

            int labelWidth;
            // Region ids below 9 appear as one digit once made one-based, so a single "9" sets the
            // width used for centering.
            if (no < 9) {
                textPaint.setTextSize(fontPx);
                labelWidth = (int) textPaint.measureText("9");
            } else {
                textPaint.setTextSize(fontPx);
                labelWidth = (int) textPaint.measureText("99");
            }
            // Ids are stored zero-based but shown one-based; the baseline is moved down by half
            // the font size so the digits sit roughly centered on the point.
            no += 1;
            canvas.drawText(String.valueOf(no),
                    mappedPoint[0] - labelWidth / 2,
                    mappedPoint[1] + fontPx / 2,
                    textPaint);
		}
	}

	public void release() {
		synchronized (lock) {
			// After release, executeTask and runTask do nothing; a later load or restore can build
			// a new worker because machine is null again.
			if (machine != null) {
				machine.stop();
				machine = null;
			}
		}

		colorDrawListener = null;
	}

	@Override public void onReset() {
		super.onReset();
	}

	public void setEnableTouch(boolean enable) {
		this.touchEnabled = enable;
	}

	public void setColorByNumListener(FillActions listener) {
		this.colorByNumListener = listener;
	}

	public void colorAreaByTask(FillStep task, int startX, int startY) {
		// Holding the lock keeps release from clearing the worker while the nested step is being
		// built and queued.
		synchronized (lock) {
			if (task == null || machine == null) return;
			NestedStep step = new NestedStep();
			step.fillStep = task;
			step.xStart = startX;
			step.yStart = startY;
			executeTask(step,false);
		}
	}

	public DrawingThread getMachine() {
		return machine;
	}

	public void animateToPoint(int sx, int sy, float scaleRatio) {

		if (!isBaseParamSet()) {
			Logger.error(TAG, "BAD logic, base param not set");
			return;
		}
		// Converts the point the same way animateToArea does. The target scale is relative to the
		// default: a ratio of 2 with a default of 0.5 gives 1.0.
		sx = (int) (sx / getSource2regionFactor()[0]);
		sy = (int) (sy / getSource2regionFactor()[1]);

		//set scale
		float scale = scaleRatio * getDefaultScale();
		AnimationBuilder builder = animateScaleAndCenter(scale, new PointF(sx, sy));
		if (builder == null) {
			Logger.error(TAG, "view not ready");
			return;
		}

		builder.withInterruptible(false)
				.withDuration(400)
				.withOnAnimationEventListener(asEventListener(new AnimationListener() {
					@Override public void onAnimationComplete() {
						setEnableTouch(true);
					}

					@Override public void onAnimationInterrupted() {
						setEnableTouch(true);
					}

					@Override public void onAnimationCancelled() {
						setEnableTouch(true);
					}
				}))
				.start();

	}

	/**
	 * Fills the area at the given image position with the selected block.
	 *
	 * @param sx image position
	 * @param sy image position
	 * @return true if a fill task was queued
     */
	public boolean onAreaClick(int sx, int sy) {
		Logger.debug(TAG, "Click " +sx+","+sy);

		// With no selected block, the listener's onReset runs and nothing is queued.
		// colorByNumListener must be set before clicks arrive.
		if (selectedBlockNo == null) {
			colorByNumListener.onReset();
			return false;
		}
		PairStep step = new PairStep();
		step.startColor = selectedBlockNo;
		step.endColor = selectedNumber;
		step.from = sx;
		step.to = sy;
		// A busy worker still receives the step unless the listener also reports busy. The
		// FillActions listener is told that filling has started before the step is queued, and the
		// method returns true whenever a worker exists.
		if (machine != null) {
			if (!machine.isIdle()) {
				Logger.info(TAG, "try fill color when mMachine is busy");
				if (colorByNumListener.isBusy()) {
					return false;
				}
			}
			colorByNumListener.onFillStart();
			executeTask(step,true);

			return true;
		}

		return false;
	}

	// needCheck is true only for area clicks, so only taps notify the ColorDrawListener; selection
	// steps are queued silently.
	private void executeTask(StepBase task, boolean needCheck) {

		if (machine == null || task == null) {
			return;
		}

		if (needCheck && colorDrawListener != null) {
			colorDrawListener.onColorDrawProgressChanged();
		}


		machine.enqueue(task);
	}

	private final RectF dirtyRect = new RectF();

	// postInvalidate is used because this can be called off the UI thread.
	public void setDirtyRect(int left, int top, int right, int bottom) {
		dirtyRect.set(left, top, right, bottom);
		postInvalidate();
	}


	private void fillArea(int blockNo, int areaNo) {
		// Areas already recorded as completed for the block are left alone.
		if (areaData.getBlockIndex().containsRegion(blockNo, areaNo)) {
			return;
		}
		ColorPair step = new ColorPair();
		step.first = unfilledColor;
		step.second = areaNo;
		executeTask(step,false);
	}

	// Passes the step straight to the worker without notifying the draw listener; it is dropped
	// when there is no worker.
	public void runTask(CallbackStep step) {
		if (machine != null) {
			machine.enqueue(step);
		}
	}

	/**
	 * Called when a fill task for an area has finished.
	 *
	 * @param blockNo block number
	 * @param areaNo area number
     */
	public void onFillDone(int blockNo, int areaNo) {
		Logger.debug(TAG, "fill done callback:,"+blockNo+","+areaNo);
		// A block without a completed-area set ends the callback early. Otherwise the area is
		// added to that set, and because a Set keeps no duplicates, a repeated callback does not
		// raise the count.
		Set<Integer> blockAreaSet = areaData.getBlockIndex().getRegions(blockNo);
		if (blockAreaSet == null) {
			return;
		}
		blockAreaSet.add(areaNo);
		areaData.getBlockIndex().removeBlock(areaNo);

		int total = areaData.getAreaMap().sizeOf(blockNo);
		int filled = blockAreaSet.size();
		colorByNumListener.onTouchAt(blockNo, filled, total);

		// When the last area arrives, for example a fifth area in a five-area block, the block is
		// marked finished and overall progress is reported as finished blocks over total blocks.
		if (total == filled) {
			areaData.getBlockIndex().markFinished(blockNo);
			int completedBlock = areaData.getBlockIndex().finishedCount();
			int totalBlock = areaData.getAreaMap().regionCount();
			colorByNumListener.onTouch(completedBlock, totalBlock);
		}
	}

	/**
	 * @param firstAreaCallback callback when fill first area
     */
	public void setOnFillFirstAreaCallback(Runnable firstAreaCallback) {
		this.firstAreaCallback = firstAreaCallback;
	}

	private void runFirstAreaCallback() {
		if (firstAreaCallback != null) {
			firstAreaCallback.run();
		}
	}

	private void onFillWrong() {
		Logger.debug(TAG, "fill wrong callback");
		colorByNumListener.onDestroy();
	}

	/**
	 * @param releaseCallback callback when release
     */
	public void setProgramReleaseCallback(Runnable releaseCallback) {
		this.releaseCallback = releaseCallback;
	}

	public void runReleaseCallback() {
		if (releaseCallback != null) {
			releaseCallback.run();
		}
	}

	public void setOnSizeChangeListener(Runnable runnable) {
		this.sizeChangeCallback = runnable;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Scale adjustments run only on API 24 and later, once the view is ready and attached;
		// sizeChangeCallback runs on every size change on all versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (!isReady()) {
				return;
			}

			if (!ViewCompat.isAttachedToWindow(this)) {
				return;
			}

			boolean inMultiWindowMode = getContext() instanceof Activity && ((Activity) getContext()).isInMultiWindowMode();
			if (inMultiWindowMode) {
				setMinimumScaleType(SCALE_TYPE_CUSTOM);

				// Inside multi-window, the minimum scale follows the height change; shrinking from
				// 1600 px to 800 px halves it.
				float ratio = h / (float) oldh;
				setMinScale(getMinScale() * ratio);
				setY(getY() * ratio);
				// Leaving multi-window restores center-inside fitting at the default scale; the
				// field is then updated so the next change can detect the transition.
				refreshScale();
			} else if (this.inMultiWindowMode) {
				// leaving multi window: restore the default scale
				setMinimumScaleType(SCALE_TYPE_CENTER_INSIDE);

				setMinScale(getDefaultScale());
				refreshScale();
			}

			this.inMultiWindowMode = inMultiWindowMode;
		}
		if (sizeChangeCallback != null) {
			sizeChangeCallback.run();
		}
	}

	// Returns null if there is no worker, the file is missing or its bytes cannot be read. The
	// value from decodeBytes is used as the start offset of the image data within the file's
	// bytes.
	public Bitmap decodeColoredBitmap(File file, Bitmap reUseBitmap) {
        Bitmap coloredBitmap = null;

        if (machine != null && file.exists()) {
            byte[] bytes = FileUtil.readBytes(file);
            if (bytes != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// Reusing the given mutable bitmap avoids a new allocation; if BitmapFactory
				// rejects it with IllegalArgumentException, decoding is retried without reuse.
				// When no reuse was requested, the exception leaves the result null.
				if (reUseBitmap != null && reUseBitmap.isMutable()) {
					options.inBitmap = reUseBitmap;
				}

				int offset = machine.decodeBytes(bytes, bytes.length);
				try {
					coloredBitmap = BitmapFactory.decodeByteArray(bytes, offset, bytes.length - offset, options);
				} catch (IllegalArgumentException e) {
					if (options.inBitmap != null) {
						Logger.warn("prepareColoredBitmap error : " + e.toString());
						coloredBitmap = BitmapFactory.decodeByteArray(bytes, offset, bytes.length - offset);
					}
				}
				Logger.verbose("[draw] coloredBitmap = " + coloredBitmap + ", reUseBitmap = " + reUseBitmap);
			}
		}
        return coloredBitmap;
	}

    private boolean initialized = false;
    private boolean isInitialized() {
    	return initialized;
    }

    /**
	 * Get center number position of block
	 *
	 * @param blockNo block number
	 * @return float[2] position
     */
	public float[] getAreaCenter(int blockNo) {
		// Needs the area data from restoreState. It returns null for an unknown block or before
		// viewMatrix exists, and otherwise returns the label center mapped into view coordinates.
		Map<Integer, ColorData.CellInfo> blockMapInfo = areaData.getBlockIndex().getBlocks();
		ColorData.CellInfo cellInfo = blockMapInfo.get(blockNo);
		if (cellInfo == null) {
			return null;
		}
		CenterCell center = cellInfo.center;
		float[] imagePos = new float[]{center.posX, center.posY};
		float[] canvasPos = new float[2];
		if (viewMatrix == null) {
			return null;
		}
		viewMatrix.mapPoints(canvasPos, imagePos);
		return canvasPos;
	}

	// Holds the view through a weak reference so queued messages do not keep a discarded view
	// alive; a cleared reference drops the message.
	private static class FillHandler extends Handler {
		Reference<FillColorImageView> viewRef;

		FillHandler(FillColorImageView view) {
			this.viewRef = new WeakReference<>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FillColorImageView view = viewRef.get();
			if (view == null) {
				return;
			}
			switch (msg.what) {
				case 3:
					// fill callbacks are ignored once the view was initialized from an image
					if (view.isInitialized()) {
						break;
					}

					// arg1 carries the block number and arg2 the area number of the finished fill.
					int blockId = msg.arg1;
					int areaId = msg.arg2;
					view.onFillDone(blockId, areaId);
					break;
				case 4:
					if (view.isInitialized()) {
						break;
					}

					view.onFillWrong();
					break;
				case 5:
					if (view.isInitialized()) {
						break;
					}

					view.runFirstAreaCallback();
					break;
				// The release callback runs regardless of the initialized flag.
				case 2:
					view.runReleaseCallback();
					break;
				default:
					break;
			}
		}
	}
}
