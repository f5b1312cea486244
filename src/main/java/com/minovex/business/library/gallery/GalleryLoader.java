/*
 * Loads a keyword's images page by page, either from the local database or from the server, and
 * passes them to subclasses through the onDataLoaded and onLoadFailed hooks. loadData fetches one
 * 20-item page, through an asynchronous OkHttp call or a LocalQueryTask on the shared executor.
 * loadDataReactive runs a LoadTask on the same executor and keeps reading pages until enough items
 * pass an ImgFilter. Server results are merged with the user's saved work progress and stored in
 * one database transaction, as image rows plus keyword relations. The fields loading, page and
 * reachedEnd are written from background threads and read through the synchronized getters.
 */
package com.minovex.business.library.gallery;

import com.debug.log.Logger;
import com.minovex.codec.parse.ImageUrlResizer;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.local.LocalDataSource;
import com.minovex.data.local.LocalDataSourceImpl;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.dao.CateImgRelationDao;
import com.minovex.data.db.dao.MyWorkDao;
import com.minovex.data.db.entities.CountEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.restful.bean.PaintListResp;
import com.minovex.restful.net.RequestFactory;
import com.minovex.restful.net.ResponseParser;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图片加载器
 */

public class GalleryLoader {

    /**
     * Single static thread named "GalleryLoad", shared by every instance, so local queries and
     * reactive loads run one at a time in the order they are submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "GalleryLoad");
        }
    });
    /**
     * The network call of the latest remote loadData; onFailure compares against it so that
     * failures of replaced calls are dropped.
     */
    private Call call;

    /**
     * Subscription of the latest loadDataReactive run, disposed when the next run starts.
     */
    private Disposable disposable;

    public boolean isLoading() {
        synchronized (lock) {
            return loading;
        }
    }

    /**
     * Set to true when a load starts and back to false once its result or failure has been
     * handled.
     */
    private boolean loading;

    public boolean isReachedEnd() {
        synchronized (lock) {
            return reachedEnd;
        }
    }

    /**
     * True once the last page read returned fewer than 20 items, so no further page is expected.
     */
    private boolean reachedEnd;

    public int getPage() {
        synchronized (lock) {
            return page;
        }
    }

    /**
     * Only the OkHttp call held in call is cancelled; a reactive run or a queued LocalQueryTask
     * keeps going.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Guards loading, reachedEnd and page, which executor and OkHttp threads write and the getters
     * read.
     */
    private final Object lock = new Object();
    /**
     * Zero-based index of the last page delivered to onDataLoaded.
     */
    private int page = 0;

    /**
     * A null keyword returns without touching any state. With refresh the page argument is ignored
     * and page 0 is read. For example, refresh=false and page=3 reads rows 60–79 locally or asks
     * the server for page 3.
     */
    public void loadData(final String keyword, int page, final boolean refresh, final boolean local) {
        if (keyword == null) {
            return;
        }
        final int i = refresh ? 0 : page;
        synchronized (lock) {
            loading = true;
        }

        // Clearing call before cancelling makes the old call differ from this.call, so its
        // onFailure returns early instead of reporting a failure for a load that has been
        // replaced.
        if (call != null) {
            Call previous = call;
            call = null;
            previous.cancel();
        }
        Logger.log("LibGalleryLoader", "loadData "+keyword+" "+i + " "+local);
        // On the local path, LocalQueryTask clears loading and reports the result itself on the
        // executor thread.
        if (local) {
            LocalQueryTask runnable = new LocalQueryTask(keyword, 20,
                    i, refresh);
            executor.submit(runnable);
            return;
        }
        //网络请求
        Request request = RequestFactory.buildPaintsRequest(ColorImageRepository.baseUrl, keyword, 20, i);
        call = ColorImageRepository.getInstance().getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Drops failures of any call other than the current one, such as a call cancelled
                // by a newer loadData.
                if (call != GalleryLoader.this.call) {
                    return;
                }
                onLoadFailed(refresh);
                loading = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PaintListResp resp = ResponseParser.parseResponse(response, PaintListResp.class);
                if (resp != null && resp.isSuccess()) {
                    List<ImgEntity> list = resp.getTypedData().getPaintList();
                    // A missing or empty list means the page is past the end: page still records
                    // i, and listeners get null items.
                    if (list == null || list.size() == 0) {
                        synchronized (lock) {
                            GalleryLoader.this.page = i;
                            reachedEnd = true;
                        }
                        onDataLoaded(null, refresh, false);
                    }
                    else {
                        synchronized (lock) {
                            // A short page, e.g. 13 of 20, ends the list; exactly 20 leaves more
                            // pages possible.
                            reachedEnd = list.size() < 20;
                            GalleryLoader.this.page = i;
                        }
                        // One relation per image links its id (tag) to the keyword (label);
                        // saveResults stores them below.
                        List<CountEntity> counts = new LinkedList<>();
                        MyWorkDao myWorkDao = ColorImageRepository.getInstance().getDatabase().myWorkDao();
                        for (ImgEntity imgEntity : list) {
                            CountEntity countEntity = new CountEntity();
                            countEntity.setTag(imgEntity.getId());
                            countEntity.setLabel(keyword);
                            counts.add(countEntity);

                            ImageUrlResizer.resizeEntityUrls(imgEntity);
                            // Saved work overrides server values: its thumbnail path becomes the
                            // raw url pattern and its max progress becomes the count. Without
                            // saved work, both are reset to null and 0.
                            List<MyWorkEntity> myWorks = myWorkDao.getById(imgEntity.getId());
                            if (!myWorks.isEmpty()) {
                                MyWorkEntity myWork = myWorks.get(0);
                                imgEntity.setRawUrlPattern(myWork.getThumbPath());
                                imgEntity.setCount(myWork.getMaxProgress());
                            }
                            else {
                                imgEntity.setRawUrlPattern(null);
                                imgEntity.setCount(0);
                            }
                        }
                        ColorImageRepository.getInstance().init();
                        ColorDatabase database = ColorImageRepository.getInstance().getDatabase();
                        // Room's runInTransaction makes the deletes, the relation inserts and the
                        // image inserts commit or roll back together.
                        database.runInTransaction(() -> saveResults(database, counts, list));
                        List<ImgEntityAccessProxy> items = ColorImageRepository.getInstance().toAccessProxies(list);
                        onDataLoaded(items, refresh, false);
                    }
                } else {
                    onLoadFailed(refresh);
                }
                // Reached after both success and failure delivery, so loading is cleared once the
                // listeners have been notified.
                synchronized (lock) {
                    loading = false;
                }
            }

            // Removing each image's existing relation to the keyword before inserting keeps a
            // refetched page from adding the same relation twice.
            private void saveResults(ColorDatabase database, List<CountEntity> counts, List<ImgEntity> imgs) {
                final CateImgRelationDao cateImgRelationDao = database.cateImgRelationDao();
                for (CountEntity count : counts) {
                    cateImgRelationDao.deleteByImgIdAndCateId(count.getTag(), count.getLabel());
                }
                cateImgRelationDao.insert(counts);
                database.imgDao().insertImgs(imgs);
            }
        });
    }

    /**
     * Reads from page, or from 0 with refresh, until at least 6 filtered items are collected or
     * the end is reached. The previous subscription is disposed first, so its result no longer
     * reaches the listeners. Without observeOn, the callbacks run on the executor thread.
     */
    public void loadDataReactive(final String keyword, int page, final boolean refresh, final boolean local, ImgFilter filter) {
        if (keyword == null) {
            return;
        }
        if (disposable != null) {
            disposable.dispose();
        }
        loading = true;
        final int i = refresh ? 0 : page;
        Observable
                .fromCallable(new LoadTask(keyword, i, 6, local, filter))
                .subscribeOn(Schedulers.from(executor))
                .subscribe(new Observer<LoadResult>() {
                    @Override
                    public void onNext(LoadResult value) {
                        handleResult(value);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that the next loadDataReactive can dispose this run.
                        disposable = d;
                    }

                    public void handleResult(LoadResult value) {
                        // On an unsuccessful result, page and reachedEnd keep their earlier
                        // values.
                        if (value.success) {
                            synchronized (lock) {
                                GalleryLoader.this.page = value.page;
                                reachedEnd = value.reachedEnd;
                            }
                            onDataLoaded(value.items, refresh, local);
                        } else {
                            onLoadFailed(refresh);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Exceptions thrown by LoadTask, such as database errors, arrive here and
                        // are reported as a failed load.
                        onLoadFailed(refresh);
                        synchronized (lock) {
                            loading = false;
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Runs after onNext on success, so loading is cleared only after delivery.
                        synchronized (lock) {
                            loading = false;
                        }
                    }
                });


    }


    /**
     * Callable given to Observable.fromCallable. It holds its own copy of the arguments, picks the
     * local or the remote page loop, collects the loop's outputs through one-element arrays and
     * wraps them in a LoadResult.
     */
    private static class LoadTask implements Callable<LoadResult> {
        private final int startPage;
        private final int minCount;
        private final String keyword;
        private final boolean local;
        private final ImgFilter filter;

        LoadTask(String keyword, int startPage, int minCount, boolean local, ImgFilter filter) {
            this.filter = filter;
            this.startPage = startPage;
            this.keyword = keyword;
            this.minCount = minCount;
            this.local = local;
        }

        @Override
        public LoadResult call() throws Exception {
            if (local) {
                // One-element arrays act as out-parameters, letting loadLocalPages return the end
                // flag and the last page read.
                boolean[] reachedEnd = new boolean[1];
                int[] page = new int[1];
                LinkedList<ImgEntity> entities = new LinkedList<>();
                loadLocalPages(entities, keyword, minCount, startPage, filter, reachedEnd, page);
                LoadResult result = new LoadResult();
                result.success = true;
                result.reachedEnd = reachedEnd[0];
                result.page = page[0];
                // The local path always reports success; only a thrown exception turns it into a
                // failure.
                result.items = ColorImageRepository.getInstance().toAccessProxies(entities);
                return result;
            }
            else {
                LinkedList<ImgEntity> list = new LinkedList<>();
                boolean[] reachedEnd = new boolean[1];
                int[] page = new int[1];
                LoadResult result = new LoadResult();
                // When loadRemotePages returns false, page, reachedEnd and items stay unset, and
                // the items gathered from earlier pages are discarded.
                if (loadRemotePages(list, keyword, minCount, startPage, filter, reachedEnd, page)) {
                    result.success = true;
                    result.page = page[0];
                    result.reachedEnd = reachedEnd[0];
                    result.items = ColorImageRepository.getInstance().toAccessProxies(list);
                }
                else {
                    result.success = false;
                }
                return result;
            }
        }
    }

    /**
     * Reads 20-row pages of the keyword's images starting at page and keeps those the filter
     * accepts. The filter sees each entity before its progress and url fields are updated.
     * Example: minCount 6, page 2 reads rows 40–59 and accepts 4, so it reads rows 60–79; if only
     * 12 rows come back, end is set and pageOut becomes 3. This method always returns true.
     */
    private static boolean loadLocalPages(List<ImgEntity> list, String keyword, int minCount, int page, ImgFilter filter, boolean[] reachedEnd, int[] pageOut) {
        boolean end = false;
        while (true) {
            int start = page * 20;
            List<ImgEntity> imgsByCate = ColorImageRepository.getInstance()
                    .getDatabase()
                    .cateImgRelationDao()
                    .getImgsByCate(keyword, 20, start);
            if (imgsByCate.size() < 20) {
                end = true;
            }
            MyWorkDao myWorkDao = ColorImageRepository.getInstance().getDatabase().myWorkDao();
            for (ImgEntity entity : imgsByCate) {
                if (filter.accept(entity)) {
                    list.add(entity);
                }
                //计算完成度，优先使用本地work里面的进度
                List<MyWorkEntity> myWorks = myWorkDao.getById(entity.getId());
                if (!myWorks.isEmpty()) {
                    MyWorkEntity myWork = myWorks.get(0);
                    entity.setRawUrlPattern(myWork.getThumbPath());
                    entity.setCount(myWork.getMaxProgress());
                }
                else {
                    entity.setRawUrlPattern(null);
                    entity.setCount(0);
                }
                ImageUrlResizer.resizeEntityUrls(entity);

            }
            // pageOut is the last page read, not the next one to read.
            if (end || list.size() >= minCount) {
                pageOut[0] = page;
                reachedEnd[0] = end;
                return true;
            }
            page++;
        }
    }

    /**
     * Same page loop against the server, but every page fetched is stored in the database in full
     * before filtering. It returns false on an IOException or an unsuccessful response; pages
     * stored before that stay in the database.
     */
    private static boolean loadRemotePages(List<ImgEntity> list, String keyword, int minCount, int page, ImgFilter filter, boolean[] reachedEnd, int[] pageOut) {
        boolean end = false;
        while (true) {
            Request request = RequestFactory.buildPaintsRequest(ColorImageRepository.baseUrl, keyword, 20, page);
            Call call = ColorImageRepository.getInstance().getHttpClient().newCall(request);
            try {
                PaintListResp resp = ResponseParser.parseResponse(call.execute(), PaintListResp.class);
                if (resp != null && resp.isSuccess()) {
                    List<ImgEntity> paintList = resp.getTypedData().getPaintList();
                    // A null paint list counts as empty, which also ends the loop because 0 < 20.
                    List<ImgEntity> loaded = paintList != null ? paintList : new LinkedList<ImgEntity>();
                    MyWorkDao myWorkDao = ColorImageRepository.getInstance().getDatabase().myWorkDao();
                    List<CountEntity> countList = new LinkedList<>();
                    for (ImgEntity imgEntity : loaded) {
                        CountEntity countEntity = new CountEntity();
                        countEntity.setTag(imgEntity.getId());
                        countEntity.setLabel(keyword);
                        countList.add(countEntity);

                        // Only urlPattern is set here, resized from the png url, whereas loadData
                        // resizes through resizeEntityUrls.
                        imgEntity.setUrlPattern(ImageUrlResizer.resizeUrl(imgEntity.getPng()));

                        List<MyWorkEntity> myWorks = myWorkDao.getById(imgEntity.getId());
                        if (!myWorks.isEmpty()) {
                            MyWorkEntity myWork = myWorks.get(0);
                            imgEntity.setRawUrlPattern(myWork.getThumbPath());
                            imgEntity.setCount(myWork.getMaxProgress());
                        }
                        else {
                            imgEntity.setRawUrlPattern(null);
                            imgEntity.setCount(0);
                        }
                    }
                    ColorImageRepository.getInstance().init();
                    ColorDatabase database = ColorImageRepository.getInstance().getDatabase();
                    database.runInTransaction(() -> saveResults(database, countList, loaded));

                    if (loaded.size() < 20) {
                        end = true;
                    }
                    for (ImgEntity img:loaded) {
                        if (filter.accept(img)) {
                            list.add(img);
                        }
                    }
                    // The out-parameters are written only after this break; every other exit from
                    // the loop returns false.
                    if (end || list.size() >= minCount) {
                        break;
                    }
                    page++;
                    continue;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        reachedEnd[0] = end;
        pageOut[0] = page;
        return true;
    }

    /**
     * Same steps as the callback's saveResults: drop existing keyword relations, insert the new
     * ones, then insert the image rows.
     */
    private static void saveResults(ColorDatabase database, List<CountEntity> counts, List<ImgEntity> imgs) {
        final CateImgRelationDao cateImgRelationDao = database.cateImgRelationDao();
        for (CountEntity count : counts) {
            cateImgRelationDao.deleteByImgIdAndCateId(count.getTag(), count.getLabel());
        }
        cateImgRelationDao.insert(counts);
        database.imgDao().insertImgs(imgs);
    }

    /**
     * page, reachedEnd and items are meaningful only when success is true.
     */
    private static class LoadResult {
        boolean success;
        int page;
        boolean reachedEnd;
        List<ImgEntityAccessProxy> items;
    }

    /**
     * Inner, non-static class, so it can write the loader's state and call onDataLoaded directly
     * on the executor thread.
     */
    private class LocalQueryTask implements Runnable {
        int pageSize;
        int page;
        String keyword;
        boolean refresh;

        LocalQueryTask(String keyword, int pageSize, int page, boolean refresh) {
            this.pageSize = pageSize;
            this.page = page;
            this.keyword = keyword;
            this.refresh = refresh;
        }

        @Override
        public void run() {
            List<ImgEntity> imgsByCate = ColorImageRepository.getInstance()
                    .getDatabase()
                    .cateImgRelationDao()
                    .getImgsByCate(keyword, pageSize, page * pageSize);
            //end 的标记为，如果list 大于pageSize，理论上就是要读第二页的
            boolean end = imgsByCate == null || imgsByCate.size() < pageSize;
            List<ImgEntityAccessProxy> imgEntityAccessProxies = ColorImageRepository.getInstance()
                    .toAccessProxies(imgsByCate);
            // Progress is written onto the returned proxies, not onto the entries of imgsByCate.
            // When no saved work exists, the count becomes 0 and the raw url pattern is left as
            // stored.
            MyWorkDao myWorkDao = ColorImageRepository.getInstance().getDatabase().myWorkDao();
            //获取进度
            if (imgEntityAccessProxies != null) {
                for (ImgEntity imgEntity : imgEntityAccessProxies) {
                    List<MyWorkEntity> myWorks = myWorkDao.getById(imgEntity.getId());
                    if (myWorks.isEmpty()) {
                        imgEntity.setCount(0);
                    } else {
                        MyWorkEntity myWork = myWorks.get(0);
                        imgEntity.setCount(myWork.getMaxProgress());
                        imgEntity.setRawUrlPattern(myWork.getThumbPath());
                    }
                    ImageUrlResizer.resizeEntityUrls(imgEntity);
                }
            }
            // State is updated and loading cleared before delivery, so listeners that query the
            // loader see the new page.
            synchronized (lock) {
                reachedEnd = end;
                GalleryLoader.this.page = page;
                loading = false;
            }
            onDataLoaded(imgEntityAccessProxies, refresh, true);
        }

    }

    /**
     * Null gives null, and an empty list gives a new empty list. Each item is flagged when its day
     * equals the number of days since first launch, e.g. an item with day 5 on day 5 of use, and
     * it also carries whether local data exists for its id.
     */
    public static List<LibraryGalleryItem> toGalleryItems(List<ImgEntityAccessProxy> list) {
        if (list == null) {
            return null;
        }
        if (list.size() == 0) {
            return new LinkedList<>();
        }
        int daysFromFirst = AppUsageTracker.getDaysSinceFirstLaunch();
        LocalDataSource localDataSource = LocalDataSourceImpl.getInstance();
        List<LibraryGalleryItem> localList = new LinkedList<>();
        for (ImgEntityAccessProxy entity:list) {
            if (entity.getDay() == daysFromFirst) {
                localList.add(new LibraryGalleryItem(entity, true, localDataSource.hasLocalData(entity.getId())));
            }
            else {
                localList.add(new LibraryGalleryItem(entity, false, localDataSource.hasLocalData(entity.getId())));
            }
        }
        return localList;
    }

    /**
     * Hook for subclasses. It is called on the executor or on an OkHttp thread, and items is null
     * when a remote page comes back empty.
     */
    protected void onDataLoaded(final List<ImgEntityAccessProxy> items, final boolean refresh, final boolean isFromLocal) {

    }


    /**
     * Hook for subclasses, given the same refresh flag as the failed load.
     */
    protected void onLoadFailed(boolean refresh) {

    }

    /**
     * Used only by the loadDataReactive page loops to decide which loaded images are returned.
     */
    public interface ImgFilter{
        boolean accept(ImgEntity img);
    }


}
