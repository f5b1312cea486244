/*
 * Tracks the current jigsaw pack fetched from the server and stores per-pack progress in
 * preferences, turning each newly recorded image into a step toward unlocking the pack's levels.
 * refreshCurrentPack validates the server response and sets the in-memory current pack, which
 * claimPieces, observeCurrentPack and observeProgress then read. A pack found outside its time
 * window is dropped when read. Pack handling, unlock counting and preference writes run on one
 * single-thread scheduler, so their read-modify-write sequences do not interleave. Unlocked pieces
 * and pack changes reach listeners on the main thread, and unlocked pieces are also queued for
 * drainPendingPieces.
 */
package com.minovex.data.jigsaw;

import android.os.Handler;
import android.os.Looper;

import com.debug.log.Logger;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.minovex.analytics.Analytics;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.codec.parse.ImageUrlResizer;
import com.minovex.common.util.CollectionUtils;
import com.minovex.common.util.Optional;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.dao.MyWorkDao;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.PrefsUtils;
import com.minovex.restful.bean.pack.PackInfo;
import com.minovex.restful.bean.pack.PackLevel;
import com.minovex.restful.bean.pack.PackResponse;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JigsawRepository {
    /**
     * One thread backs scheduler, so every task subscribed on it runs alone, in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static volatile JigsawRepository instance;
    private static final Scheduler scheduler = Schedulers.from(executor);
    /**
     * Pieces unlocked but not yet drained. Guarded by the JigsawRepository.class monitor, the same
     * one that guards currentPack, not by lock.
     */
    private List<PendingPiece> pendingPieces = new LinkedList<>();

    /**
     * Set only from a validated server response and cleared by resetPack. Always read and written
     * under the class monitor.
     */
    private PackInfo currentPack;
    /**
     * Guards only the two listener lists.
     */
    private final Object lock = new Object();
    private List<PieceListener> pieceListeners = new LinkedList<>();
    private List<PackListener> packListeners = new LinkedList<>();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Subscription of the latest refresh, disposed before a new refresh starts so an older
     * in-flight response is not handled.
     */
    private Disposable disposable;
    /**
     * Time of the last refresh that got past the five-second throttle.
     */
    private long lastRequestTime;

    /**
     * Double-checked locking: instance is volatile, so a thread that sees it non-null also sees
     * the constructed object.
     */
    public static JigsawRepository getInstance() {
        if (instance == null) {
            synchronized (JigsawRepository.class) {
                if (instance == null) {
                    instance = new JigsawRepository();
                }
            }
        }
        return instance;
    }


    private JigsawRepository() {
    }

    /**
     * Runs on the main thread from claimPieces. Pieces are queued first, so a caller that was not
     * listening can still collect them with drainPendingPieces. Listeners are copied under lock
     * and called outside it, so a listener may add or remove listeners during its callback. Each
     * listener gets a read-only view of the list.
     */
    private void dispatchPieces(final List<PendingPiece> pieces) {
        synchronized (JigsawRepository.class) {
            pendingPieces.addAll(pieces);
        }
        List<PieceListener> temp = new LinkedList<>();
        final List<PendingPiece> immutable = Collections.unmodifiableList(pieces);
        synchronized (lock) {
            temp.addAll(pieceListeners);
        }
        for (PieceListener listener : temp) {
            listener.onPiecesUnlocked(immutable);
        }

    }


    /**
     * Adding the same listener twice keeps only one entry.
     */
    public void addPackListener(PackListener listener) {
        synchronized (lock) {
            if (!packListeners.contains(listener)) {
                packListeners.add(listener);
            }
        }
    }

    public void removePackListener(PackListener listener) {
        synchronized (lock) {
            packListeners.remove(listener);
        }
    }


    /**
     * Returns every piece queued since the last drain, including pieces already delivered to
     * listeners, and empties the queue. resetPack also empties it.
     */
    public List<PendingPiece> drainPendingPieces() {
        List<PendingPiece> pieces = new LinkedList<>();
        synchronized (JigsawRepository.class) {
            pieces.addAll(pendingPieces);
            pendingPieces.clear();
        }

        return pieces;
    }

    /**
     * Hops to the main thread, so onPackChanged always runs there. A null pack means there is no
     * current pack.
     */
    private void postPackChanged(final PackInfo pack) {
        mainHandler.post(() -> notifyPackChanged(pack));
    }

    private void notifyPackChanged(final PackInfo pack) {
        List<PackListener> temp = new LinkedList<>();
        synchronized (lock) {
            temp.addAll(packListeners);
        }
        for (PackListener listener : temp) {
            listener.onPackChanged(pack);
        }
    }


    /**
     * 刷新当前pack，要在生产拼图块之前进行。
     */
    public void refreshCurrentPack() {
        long current = System.currentTimeMillis();
        // Example: a refresh at 10,000 ms followed by one at 13,000 ms gives a difference of
        // 3,000, so the second is skipped; a call at 15,001 ms proceeds. A difference of zero or
        // less also proceeds.
        if (current - lastRequestTime > 0 && current - lastRequestTime < 5000) {
            Logger.d("PackJigsawRepo", "request too frequency");
            return;
        }
        lastRequestTime = current;
        if (disposable != null) {
            disposable.dispose();
        }
        ColorImageRepository.getInstance()
                .loadPackRx()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(new Observer<PackResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(PackResponse response) {
                        // Runs on the serial scheduler because of observeOn, so it never overlaps
                        // with claimNextPieces or loadProgress.
                        handleResponse(response);
                    }

                    private void handleResponse(final PackResponse response) {
                        // 服务器数据可能返回无效数据，需要进行数据验证
                        final PackInfo[] packs;
                        // An invalid response is handled exactly like an empty pack list.
                        if (!isValidPackResponse(response)) {
                            packs = null;
                        } else {
                            packs = response.getData().getPackList();
                        }
                        PackInfo old;
                        synchronized (JigsawRepository.class) {
                            old = currentPack;
                        }
                        // 当前无章节数据
                        if (packs == null || packs.length == 0) {
                            // With no usable pack, both the in-memory pack and the saved progress
                            // are cleared. Listeners hear null only if a pack existed before.
                            resetPack(false);
                            if (old != null) {
                                postPackChanged(null);
                            }
                            return;
                        }
                        PackInfo pack = packs[0];
                        // pack没变，不做处理
                        if (old != null && old.getId().equals(pack.getId())) {
                            // Same pack id: saved progress and listeners are left untouched.
                            return;
                        }
                        // pack已更换，清除旧pack的状态
                        if (old != null && !old.getId().equals(pack.getId())) {
                            // A different pack wipes the old pack's saved progress before the new
                            // pack is set.
                            resetPack(false);
                        }

                        synchronized (JigsawRepository.class) {
                            currentPack = pack;
                        }

                        postPackChanged(pack);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed; the current pack stays as it was.
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private static void logDebug(String msg) {
    }

    /**
     * Only the first pack is checked. It must have type 1, award type 1, a banner, an id, an award
     * with a final picture, and a known layout whose slot count equals the number of levels.
     */
    private static boolean isValidPackResponse(final PackResponse response) {
        PackResponse.PackList packList = response.getData();
        if (packList == null) {
            return false;
        }
        PackInfo[] packs = packList.getPackList();
        if (packs == null || packs.length == 0) {
            // An empty pack list counts as valid, meaning "no pack".
            return true;
        }
        PackInfo pack = packs[0];

        if (pack.getType() != 1) {
            logDebug("debug:unknown pack type " + pack.getType());
            return false;
        }

        if (pack.getBanner() == null) {
            logDebug("debug:null pack banner url");
            return false;
        }

        if (pack.getId() == null) {
            logDebug("debug:null pack id");
            return false;
        }

        if (pack.getAward() == null || pack.getAward().getFinalPic() == null) {
            logDebug("debug:null pack finalPic");
            return false;
        }

        if (pack.getAwardType() != 1) {
            logDebug("debug:unknown debug award type " + pack.getAwardType());
            return false;
        }

        String layout = pack.getLayout();
        if (layout == null) {
            logDebug("debug:null pack layout");
            return false;
        }
        final int slotCount;
        // Example: layout "3x2" needs exactly 6 levels; with 5 levels the response is rejected.
        if (layout.equals("2x2")) {
            slotCount = 4;
        } else if (layout.equals("3x2") || layout.equals("2x3")) {
            slotCount = 6;
        } else if (layout.equals("3x3")) {
            slotCount = 9;
        } else {
            logDebug("debug:unknown layout " + layout);
            return false;
        }
        PackLevel[] levels = pack.getLevelList();
        if (slotCount != (levels == null ? 0 : levels.length)) {
            logDebug("debug:levels and layout not match");
            return false;
        }
        return true;
    }


    /**
     * Counts imgId toward the current pack's unlocks on the serial scheduler. Any unlocked pieces
     * are logged, then dispatched on the main thread. Errors are dropped.
     */
    public void claimPieces(final String imgId) {

        // This runs on the scheduler thread, before the switch to the main thread.
        Observable.fromCallable(() -> claimNextPieces(imgId))
                .doOnNext((Consumer<List>) list -> deleteUnlockedImages(list))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List o) {
                        dispatchIfNotEmpty(o);
                    }

                    private void dispatchIfNotEmpty(List<PendingPiece> pieces) {
                        // Calls that unlock nothing queue and notify nothing.
                        if (!pieces.isEmpty()) {
                            dispatchPieces(pieces);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 生产下一个解锁块。
     */
    private List claimNextPieces(final String imgId) throws Exception {
        // Loads the saved level states, unlocks levels that already have a saved work, and then
        // spends one count on the first still-locked level. The updated state is written back.
        Logger.tag("PackJigsawRepo");
        // An image already marked by markImgSeen does not count again. Without that mark, repeated
        // calls for one image keep counting.
        if (isImgIdSeen(imgId)) {
            return new LinkedList<>();
        }
        Optional<PackInfo> packData = loadCurrentPack();
        if (packData == Optional.EMPTY) {
            return new LinkedList<>();
        }
        PackInfo pack = packData.value;
        // 查状态
        List<LevelStat> stats = getSavedLevelStats(pack.getId());
        // Missing, unreadable or mismatched saved state restarts every level as locked, with its
        // configured unlock count.
        if (stats == null || stats.isEmpty() || stats.size() != pack.getLevelList().length) {
            stats = new ArrayList<>();
            for (PackLevel level : pack.getLevelList()) {
                LevelStat stat = new LevelStat();
                stat.locked = true;
                stat.willUnlockCount = level.getUnlockCount();
                stats.add(stat);
            }
        }
        // The record count rises on every call that gets this far, even when nothing unlocks.
        int recordCount = getSavedRecordCount(pack.getId()) + 1;
        final PackLevel[] levels = pack.getLevelList();
        final MyWorkDao dao = ColorImageRepository.getInstance().getDatabase().getMyWorkDao();

        int firstLockIndex = -1;
        for (int i = 0, size = levels.length; i < size; i++) {
            PackLevel level = levels[i];

            // 判定每个图是否已有作品记录
            LevelStat stat = stats.get(i);
            // Only locked levels with a positive count are checked against saved works. A level
            // with a work unlocks silently, with no piece emitted. Levels with a zero count are
            // unlocked only by the cascade below.
            if (stat.locked && stat.willUnlockCount > 0) {
                List<MyWorkEntity> entities = dao.getById(level.getId());
                if (!entities.isEmpty()) {
                    stat.locked = false;
                } else {
                    if (firstLockIndex == -1) {
                        firstLockIndex = i;
                    }
                }
            }
        }

        // 保存一下记录数
        if (firstLockIndex == -1) {
            // Nothing left to unlock; the incremented count is still saved.
            savePackState(pack.getId(), recordCount, stats);
            return new LinkedList<>();
        }
        List<PendingPiece> pieces = new LinkedList<>();
        LevelStat levelStat = stats.get(firstLockIndex);
        // 只差一次时解锁该块，以及其后紧邻的剩余次数为0的块
        if (levelStat.willUnlockCount == 1) {
            // Example: counts [1,1,0,3] with no saved works. The first call unlocks level 0 and
            // stops at level 1. The next call unlocks level 1 and then level 2, whose count is 0,
            // and stops at level 3.
            levelStat.willUnlockCount = 0;
            levelStat.locked = false;
            pieces.add(new PendingPiece(pack.getId(), levels[firstLockIndex], firstLockIndex));
            for (int i = firstLockIndex + 1; i < levels.length; i++) {
                LevelStat stat = stats.get(i);
                if (stat.willUnlockCount == 0) {
                    stat.locked = false;
                    pieces.add(new PendingPiece(pack.getId(), levels[i], i));
                } else {
                    break;
                }
            }
        } else {
            // More than one count left: one is spent and the level stays locked.
            levelStat.willUnlockCount--;
            levelStat.locked = true;
        }
        savePackState(pack.getId(), recordCount, stats);
        return pieces;
    }

    /**
     * Logs an unlock analytics event for each piece. Every element must be a PendingPiece, or the
     * cast throws.
     */
    private static void deleteUnlockedImages(final List list) throws Exception {
        if (!list.isEmpty()) {
            for (Object obj : list) {
                PendingPiece piece = (PendingPiece) obj;
                Analytics.JigsawFinishEvents.logPicUnlock(piece.level.getId());
            }
        }
    }

    /**
     * 标记完成
     */
    public void markCompleted(final String imgId) {
        // Fire-and-forget: adds imgId to the completed set on the serial scheduler.
        Observable.fromCallable(() -> recordCompletion(imgId))
                .subscribeOn(scheduler)
                .subscribe();
    }

    private Boolean recordCompletion(final String imgId) throws Exception {
        saveCompletedId(imgId);
        return true;
    }

    /**
     * 保存已看缓存
     */
    public void markImgSeen(final String imgId) {
        // Fire-and-forget: adds imgId to the seen set that claimNextPieces checks.
        Observable.fromCallable(() -> recordImgSeen(imgId)).subscribeOn(scheduler).subscribe();
    }

    private Boolean recordImgSeen(final String imgId) throws Exception {
        saveImgId(imgId);
        return true;
    }

    private Boolean checkCompleted(final String packId) throws Exception {
        return isCompletedId(packId);
    }

    /**
     * Emits whether the id was recorded by markCompleted. The check runs on the serial scheduler.
     */
    public Observable<Boolean> observeCompleted(final String imgId) {
        return Observable.fromCallable(() -> checkCompleted(imgId)).subscribeOn(scheduler);
    }

    /**
     * Emits empty when no pack is set or the pack is outside its window; that second case also
     * drops the pack from memory.
     */
    public Observable<Optional<PackInfo>> observeCurrentPack() {
        return Observable.fromCallable(() -> loadCurrentPack()).subscribeOn(scheduler);
    }

    public Observable<Optional<PackDetail>> observeProgress() {
        return Observable.fromCallable(() -> loadProgress()).subscribeOn(scheduler);
    }

    /**
     * 加载新的更新状态的包，必须通过{@link #refreshCurrentPack()}之后用此方法获取
     */
    private Optional<PackDetail> loadProgress() throws Exception {
        // Builds the progress view for the current pack and saves any unlocks found through saved
        // works.
        final PackInfo pack;
        synchronized (JigsawRepository.class) {
            pack = currentPack;
        }
        if (pack == null) {
            return Optional.empty();
        }
        // The server start time is in seconds and the duration in hours. Example: start 1,000 s
        // and duration 48 give a window from 1,000,000 ms to 173,800,000 ms.
        final long startMillis = pack.getStartTime() * 1000L;
        long durationMillis = pack.getDuration() * 60 * 60 * 1000L;
        final long current = System.currentTimeMillis();
        // The window is open at both ends. Outside it, resetPack(true) drops the pack from memory
        // but keeps its saved progress.
        final boolean inRange = current > startMillis && current < startMillis + durationMillis;
        if (inRange) {
            // in range
        } else {
            // out of range, try reset
            resetPack(true);
            return Optional.empty();
        }

        PackDetail detail = new PackDetail();
        detail.setReward(pack.getAward());
        detail.setBannerUrl(pack.getBanner());
        detail.setDurationMillis(durationMillis);
        detail.setStartTime(startMillis);
        // The pack id is stored in the finalPic field.
        detail.setFinalPic(pack.getId());

        PackLevel[] levels = pack.getLevelList();

        String layout = pack.getLayout();
        detail.setLayout(layout);
        detail.setName(pack.getName());

        // 查状态
        List<LevelStat> stats = getSavedLevelStats(pack.getId());
        // Unlike claimNextPieces, an empty saved list is accepted here when the pack has no
        // levels.
        if (stats == null || stats.size() != levels.length) {
            stats = new ArrayList<>();
            for (PackLevel level : levels) {
                LevelStat stat = new LevelStat();
                stat.locked = true;
                stat.willUnlockCount = level.getUnlockCount();
                stats.add(stat);
            }
        }
        final PackSlot[] slots = new PackSlot[levels.length];

        final LinkedList<ImgEntity> levelList = new LinkedList<>(Arrays.asList(levels));
        // Slot i uses proxy i, so toAccessProxies must return one proxy per level, in level order.
        List<ImgEntityAccessProxy> accessProxies = ColorImageRepository.getInstance()
                .toAccessProxies(levelList, false);
        for (ImgEntityAccessProxy proxy : accessProxies) {
            ImageUrlResizer.resizeEntityUrls(proxy);
        }

        final MyWorkDao dao = ColorImageRepository.getInstance().getDatabase().getMyWorkDao();
        // 更新已经完成的slots
        for (int i = 0; i < slots.length; i++) {
            LevelStat stat = stats.get(i);
            PackSlot slot = new PackSlot();

            ImgEntityAccessProxy proxy = accessProxies.get(i);
            slot.setProxy(proxy);
            slot.setLevelNumber(levels[i].getUnlockCount());

            // The first saved work for a level unlocks it and replaces the proxy's image with the
            // work's thumbnail.
            MyWorkEntity entity = CollectionUtils.getItem(dao.getById(levels[i].getId()), 0);
            if (entity != null) {
                stat.locked = false;
                slot.setEntity(entity);
                proxy.setRawUrlPattern(entity.getThumbPath());
                proxy.setCount(entity.getMaxProgress());
            }
            // A locked slot shows its remaining count; an unlocked slot shows 0.
            slot.setUnlockCount(stat.locked ? stat.willUnlockCount : 0);

            slots[i] = slot;
        }
        detail.setSlots(slots);

        // Read without incrementing, unlike claimNextPieces.
        int recordCount = getSavedRecordCount(pack.getId());
        detail.setFinishedCount(recordCount);

        boolean checkCompleted = isCompletedId(pack.getId());
        detail.setCompleted(checkCompleted);
        // Writes back the unlocks found above; the record count is unchanged.
        savePackState(pack.getId(), recordCount, stats);

        return new Optional<>(detail);
    }

    /**
     * Counts only slots whose saved work has a max progress of exactly 2. Slots with no work are
     * skipped.
     */
    public static int countFinishedSlots(PackDetail packDetail) {
        int count = 0;
        final PackSlot[] slots = packDetail.getSlots();
        for (PackSlot unlock : slots) {
            MyWorkEntity entity = unlock.getEntity();
            if (entity == null) {
                continue;
            }
            if (entity.getMaxProgress() == 2) {
                count++;
            }
        }
        return count;
    }


    /**
     * Formats milliseconds as hours:minutes:seconds. Example: 3,725,000 ms gives 1 h, 2 min and 5
     * s, shown as "01:02:05". Negative input gives an empty string.
     */
    public static String formatCountdown(long duration) {
        if (duration < 0) {
            return "";
        }

        long total = duration;
        long hours = total / (3600 * 1000L);
        total = total % (3600 * 1000L);
        long minutes = total / (60 * 1000L);
        total = total % (60L * 1000);
        long seconds = total / 1000L;
        String h;
        // Hours above 99 always show as "99"; minutes and seconds still come from the remainder.
        if (hours > 99L) {
            h = "99";
        } else if (hours < 10L) {
            h = String.format(Locale.getDefault(), "0%d", hours);
        } else {
            h = String.valueOf(hours);
        }

        String m;
        if (minutes > 9L) {
            m = String.valueOf(minutes);
        } else {
            m = String.format(Locale.getDefault(), "0%d", minutes);
        }
        String s;
        if (seconds > 9) {
            s = String.valueOf(seconds);
        } else {
            s = String.format(Locale.getDefault(), "0%d", seconds);
        }
        return String.format(Locale.getDefault(), "%s:%s:%s", h, m, s);
    }


    /**
     * Always clears the in-memory pack and pending pieces. Saved progress is removed only when
     * keepPack is false. The seen and completed sets are never touched here.
     */
    private void resetPack(final boolean keepPack) {
        synchronized (JigsawRepository.class) {
            currentPack = null;
            pendingPieces.clear();
        }

        if (!keepPack) {
            PrefsUtils.remove("jigsaw_state_v1");
            PrefsUtils.remove("jigsaw_record_imgs_v1");
            PrefsUtils.remove("jigsaw_levelstat_v1");
        }
    }


    /**
     * Uses the same time window as loadProgress and drops an expired pack from memory the same
     * way.
     */
    private Optional<PackInfo> loadCurrentPack() {
        PackInfo pack;
        synchronized (JigsawRepository.class) {
            pack = currentPack;
        }
        if (pack == null) {
            return Optional.empty();
        }
        long startMillis = pack.getStartTime() * 1000L;
        long endMillis = startMillis + pack.getDuration() * 60 * 60 * 1000L;
        long current = System.currentTimeMillis();
        boolean inRange = current > startMillis && current < endMillis;
        if (inRange) {
            // in range
        } else {
            // out of range, try reset
            resetPack(true);
            return Optional.empty();
        }
        return new Optional<>(pack);
    }


    /**
     * Saved values belong to the pack id stored with them, so any other pack starts from 0.
     */
    private static int getSavedRecordCount(String packId) {
        String id = PrefsUtils.getString("jigsaw_state_v1");
        if (id == null) {
            return 0;
        }
        if (!packId.equals(id)) {
            return 0;
        }
        return PrefsUtils.getInt("jigsaw_record_imgs_v1", 0);
    }

    /**
     * Returns null when there is no saved state, it belongs to another pack, or it cannot be
     * parsed. Callers then rebuild the state from the level list.
     */
    private static List<LevelStat> getSavedLevelStats(String packId) {
        String id = PrefsUtils.getString("jigsaw_state_v1");
        if (id == null) {
            return null;
        }
        if (!packId.equals(id)) {
            return null;
        }
        List<LevelStat> stats;
        String raw = PrefsUtils.getString("jigsaw_levelstat_v1");
        if (raw == null) {
            return null;
        }
        try {
            stats = GsonUtil.fromJson(raw, new TypeToken<ArrayList<LevelStat>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            // Unparseable JSON is cleared, so later reads return null without parsing again.
            PrefsUtils.putString("jigsaw_levelstat_v1", null);
            return null;
        }
        return stats;
    }

    /**
     * Read-modify-write of a preference set; callers run it on the serial scheduler.
     */
    private void saveImgId(String imgId) {
        Set<String> stringSet = PrefsUtils.getStringSet("jigsaw_imgids_v1");
        if (stringSet == null) {
            stringSet = new HashSet<>();
        }
        stringSet.add(imgId);
        PrefsUtils.putStringSet("jigsaw_imgids_v1", stringSet);
    }

    private boolean isImgIdSeen(String imgId) {
        Set<String> stringSet = PrefsUtils.getStringSet("jigsaw_imgids_v1");
        if (stringSet == null) {
            return false;
        }

        return stringSet.contains(imgId);
    }

    /**
     * Writes the pack id and the values that belong to it together; the two readers above key on
     * that id.
     */
    private void savePackState(String packId, int recordCount, List<LevelStat> stats) {
        PrefsUtils.putString("jigsaw_state_v1", packId);
        PrefsUtils.putInt("jigsaw_record_imgs_v1", recordCount);
        PrefsUtils.putString("jigsaw_levelstat_v1", GsonUtil.toJson(stats));
    }

    private void saveCompletedId(String imgId) {
        Set<String> stringSet = PrefsUtils.getStringSet("jigsaw_completed_v1");
        if (stringSet == null) {
            stringSet = new HashSet<>();
        }
        stringSet.add(imgId);
        PrefsUtils.putStringSet("jigsaw_completed_v1", stringSet);
    }

    private boolean isCompletedId(String imgId) {
        Set<String> stringSet = PrefsUtils.getStringSet("jigsaw_completed_v1");
        if (stringSet == null) {
            return false;
        }

        return stringSet.contains(imgId);
    }

    /**
     * Saved progress for one level. The JSON names are stored in preferences, so renaming them
     * would make saved state unreadable.
     */
    private static class LevelStat {
        @SerializedName("lock")
        boolean locked;
        @SerializedName("willUnlockCount")
        int willUnlockCount;
    }

    public void release() {
    }
}
