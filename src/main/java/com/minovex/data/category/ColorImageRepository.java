/*
 * Lazily built singleton that owns the Room database "pbn.db" and an OkHttp client. It uses them
 * to load paint details, categories, bonus lists, news, daily and pack data from the configured
 * base URL, and caches some of the results in the database. Most entry points run init() first,
 * either directly or behind a check of the initialized flag. The blocking loaders run on the
 * caller's thread, while a few Rx and async helpers move database work onto the IO scheduler or a
 * private single-thread executor. Saving bonus paints writes to the database in a transaction and
 * then passes the claimed items to the cloud upload manager.
 */
package com.minovex.data.category;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.support.v4.util.Pair;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.abtest.ABTestConfigManager;
import com.minovex.business.ConfigAccessor;
import com.minovex.business.library.bonus.LibraryItem;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.news.NewsBean;
import com.minovex.business.news.NewsResponse;
import com.minovex.cloud.upload.CloudUploadManager;
import com.minovex.codec.parse.ImageUrlResizer;
import com.minovex.common.util.Optional;
import com.minovex.data.migration.Migration10To11;
import com.minovex.data.migration.Migration7To8;
import com.minovex.data.migration.Migration8To9;
import com.minovex.data.migration.Migration9To10;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.dao.CacheEntityDao;
import com.minovex.data.db.dao.CategoryDao;
import com.minovex.data.db.dao.MyWorkDao;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.KeyTimeEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.NameEntity;
import com.minovex.data.db.entities.TimerEntity;
import com.minovex.data.db.entities.UnlockRecordEntity;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.CategoryListResp;
import com.minovex.restful.bean.ImgResp;
import com.minovex.restful.bean.PreviewPaintListResp;
import com.minovex.restful.bean.RespStatus;
import com.minovex.restful.bean.TomorrowResp;
import com.minovex.restful.bean.pack.PackResponse;
import com.minovex.restful.bean.paint.BonusItem;
import com.minovex.restful.net.OkHttpClientFactory;
import com.minovex.restful.net.RequestFactory;
import com.minovex.restful.net.ResponseParser;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ColorImageRepository {
    /**
     * Volatile so the unsynchronized flag checks in the loaders see the value set by the
     * synchronized init(). It is set last, after the database and client are assigned, so a reader
     * that sees true also sees both fields.
     */
    private volatile boolean initialized;
    private ColorDatabase database;
    private OkHttpClient httpClient;
    /**
     * Read once when the class loads; every request built in this class is given this base URL.
     */
    public static final String baseUrl = ConfigAccessor.getConfigF();
    private static ColorImageRepository instance;

    /**
     * Private single-thread executor used as the scheduler for the classify observables, so those
     * database calls run one at a time in submission order.
     */
    private static final Executor dbExecutor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so concurrent first callers share one instance. The instance starts empty and
     * is only usable after init() has run.
     */
    public static synchronized ColorImageRepository getInstance() {
        if (instance == null) {
            instance = new ColorImageRepository();
        }
        return instance;
    }

    /**
     * Synchronized and guarded by the flag, so the database is built only once even when several
     * threads race in; later calls return immediately.
     */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        Logger.info("ColorImageRepo2", "init()");
        Context applicationContext = App.getInstance();

        // Each migration prints and then rethrows any SQL failure, so the exception still reaches
        // Room and opening the database fails instead of continuing.
        Migration v2v3 = new Migration(2, 3) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                try {
                    database.execSQL("ALTER TABLE color_imgs ADD COLUMN coloredUrls " + "text");
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        };
        Migration v3v4 = new Migration(3, 4) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                try {
                    database.execSQL("CREATE TABLE IF NOT EXISTS `bonus_record`"
                            + " (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                            + " `linkId` TEXT, `imgId` TEXT,"
                            + " `claim_time` INTEGER NOT NULL, `sort` INTEGER NOT NULL)");
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        };
        Migration v4v5 = new Migration(4, 5) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                String sql = "ALTER TABLE color_imgs ADD COLUMN type text";
                try {
                    database.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        };
        Migration v5v6 = new Migration(5, 6) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                String sql = "CREATE TABLE IF NOT EXISTS `img_download_cache` (`img_id` TEXT NOT NULL, `origin` TEXT,"
                        + " `region` TEXT, `colored` TEXT, PRIMARY KEY(`img_id`))";
                try {
                    database.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        };

        // The 6→7 step creates unlock_record, adds the access column with default 0, fills
        // unlock_record from cached works, then creates img_classify.
        Migration v6v7 = new Migration(6, 7) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                String codeTwo = "CREATE TABLE IF NOT EXISTS `unlock_record` " +
                        "(`img_id` TEXT NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`img_id`))";
                try {
                    Logger.info("ColorImageRepo2", codeTwo);

                    database.execSQL(codeTwo);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }


                String codeOne = "ALTER TABLE `color_imgs` ADD COLUMN `access` INTEGER NOT NULL default 0";
                try {
                    Logger.info("ColorImageRepo2",codeOne);

                    database.execSQL(codeOne);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }

                // Writes through this migration's raw database handle. It must come after the
                // CREATE TABLE above so that unlock_record exists for its inserts.
                UnlockRecordMigration.insertUnlockRecords(database);


                String classifyTable = "CREATE TABLE IF NOT EXISTS `img_classify` "
                        + "(`img_id` TEXT NOT NULL, `classify` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`img_id`))";
                try {
                    Logger.info("ColorImageRepo2", classifyTable);
                    database.execSQL(classifyTable);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        };

        // Room chains the registered steps. For example, a version 5 database runs 5→6, 6→7 and
        // then each later step in turn.
        RoomDatabase.Builder<ColorDatabase> builder = Room.databaseBuilder(applicationContext, ColorDatabase.class, "pbn.db");
        builder.addMigrations(v2v3);
        builder.addMigrations(v3v4);
        builder.addMigrations(v4v5);
        builder.addMigrations(v5v6);
        builder.addMigrations(v6v7);
        builder.addMigrations(new Migration7To8());
        builder.addMigrations(new Migration8To9());
        builder.addMigrations(new Migration9To10());
        builder.addMigrations(new Migration10To11());

        // The destructive fallback drops and recreates the database when no migration path exists,
        // which loses local data. Main-thread queries are allowed, so Room does not reject the
        // synchronous loaders when they are called from the UI thread.
        this.database = builder.fallbackToDestructiveMigration().allowMainThreadQueries().build();
        this.httpClient = OkHttpClientFactory.createClient(App.getInstance(), true);

        initialized = true;
    }


    /**
     * Calls init() every time; after the first successful call it returns at once.
     */
    public ColorDatabase getDatabase() {
        init();
        return database;
    }

    public OkHttpClient getHttpClient() {
        init();
        return httpClient;
    }


    /**
     * Loads the img detail from the remote service.
     * This is a blocking I/O and should only be executed on a background thread.
     *
     * @return pair of status code and imgEntity
     */
    public Pair<Integer, ImgEntity> loadImgDetail(String imgId) {
        if (!initialized) {
            init();
        }
        Logger.info("ColorImageRepo2", "loadImgDetailSync");
        String url = this.baseUrl;

        Logger.debug("ColorImageRepo2", "send request");
        Request request = RequestFactory.buildPaintRequest(url, imgId);


        // Any network or parse exception is only printed and leaves resp null, which the caller
        // sees as status -1.
        ImgResp resp = null;
        try {
            Call call = httpClient.newCall(request);
            Response response = call.execute();
            resp = ResponseParser.parseResponse(response, ImgResp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resp == null) {
            return new Pair<>(-1, null);
        }

        ImgEntity entity = resp.getData();
        // A response without data deletes any cached row for this id. The response's status code
        // is returned, or 999 when the status block is also missing.
        if (entity == null) {
            Logger.debug("ColorImageRepo2", "delete from db");
            database.imgDao().deleteById(imgId);
            RespStatus status = resp.getStatus();
            int code = status == null ? 999 : status.getCode();
            return new Pair<>(code, null);
        }

        // Code 0 means success. Callers can tell it apart from -1, meaning no parseable response,
        // and from the server's own codes.
        return new Pair<>(0, entity);
    }

    /**
     * Reads only the database. If Room returns null, categories is set to an empty list, never
     * null.
     */
    public CategoryResult loadLocalCategories() {
        if (!initialized) {
            init();
        }
        Logger.info("ColorImageRepo2", "loadLocalCategoriesSync");

        CategoryResult result = new CategoryResult();
        List<CategoryEntity> list = database.categoryDao().getAllCategories();
        if (list == null) {
            list = new LinkedList<>();
        }
        result.categories = list;
        return result;
    }

    /**
     * Declares IOException but catches every exception and stores it in result.error. On failure
     * it returns an empty list plus an error and leaves the stored categories unchanged.
     */
    public CategoryResult loadCategories() throws IOException {
        if (!initialized) {
            init();
        }

        String url = this.baseUrl;
        Logger.info("ColorImageRepo2", "loadCategoriesSync");

        Request request = RequestFactory.buildCategoryRequest(url);
        CategoryResult result = new CategoryResult();

        CategoryListResp resp = null;
        try {
            Response response = httpClient.newCall(request).execute();
            resp = ResponseParser.parseResponse(response, CategoryListResp.class);
        } catch (Exception e) {
            e.printStackTrace();
            result.error = e;
        }
        // A null parse result with no caught exception still gets a generic error, so callers can
        // check error alone to detect failure.
        if (resp == null) {
            Logger.warn("ColorImageRepo2", "request fail");
            if (result.error == null) {
                result.error = new Exception("request fail!");
            }
            result.categories = new LinkedList<>();
            return result;
        }

        List<CategoryEntity> list = resp.getData();
        Logger.debug("ColorImageRepo2", "update db");
        // Delete and insert run in one transaction, so an exception during the insert rolls back
        // the delete and the old categories remain.
        database.runInTransaction(() -> saveCategories(list));
        result.categories = list == null ? new LinkedList<>() : list;
        return result;
    }

    /**
     * A null or empty list still clears the table, so an empty server reply also empties the local
     * categories.
     */
    private void saveCategories(List<CategoryEntity> list) {
        CategoryDao categoryDao = database.categoryDao();
        categoryDao.deleteAllCategories();
        if (list != null && list.size() > 0) {
            categoryDao.insertCategories(list);
        }
    }


    /**
     * Returns null on an IOException or an unparseable response. If the response reports failure,
     * it is returned as-is and nothing is saved. Otherwise the paints are adjusted, saved under
     * linkId, and the same response object is returned. Only IOException is caught here; other
     * exceptions reach the caller.
     */
    public PreviewPaintListResp loadRemoteBonus(String linkId, long sort) {
        if (!initialized) {
            init();
        }
        Logger.debug("ColorImageRepo2", "loadRemoteBonusSync", linkId, sort);
        String url = baseUrl;

        Request req = RequestFactory.buildBonusRequest(url, linkId);
        PreviewPaintListResp resp;
        try {
            Response response = httpClient.newCall(req).execute();
            resp = ResponseParser.parseResponse(response, PreviewPaintListResp.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        if (resp == null) {
            Logger.warn("ColorImageRepo2", "null resp");
            return null;
        }
        if (!resp.isSuccess()) {
            Logger.warn("ColorImageRepo2", "bad resp", GsonUtil.toJson(resp));
            return resp;
        }

        PreviewPaintListResp.PreviewPaintListData data = resp.getData();
        List<ImgEntity> entities = data.getPaintList();

        MyWorkDao workDao = database.myWorkDao();
        // Every paint is given day -1 and the caller's sort value, and its URLs are resized,
        // before saving.
        for (ImgEntity entity : entities) {
            entity.setDay(-1);
            entity.setSort(sort);

            ImageUrlResizer.resizeEntityUrls(entity);

            // Only the first work row for the id is used: its thumb path goes into the raw URL
            // pattern and its max progress into count. Without a saved work, both are cleared to
            // null and 0.
            List<MyWorkEntity> entitiesDb = workDao.getById(entity.getId());
            if (!entitiesDb.isEmpty()) {
                MyWorkEntity workEntity = entitiesDb.get(0);

                entity.setRawUrlPattern(workEntity.getThumbPath());
                entity.setCount(workEntity.getMaxProgress());
            } else {
                entity.setRawUrlPattern(null);
                entity.setCount(0);
            }
        }

        saveBonusImgs(linkId, sort, entities);

        Logger.debug("ColorImageRepo2", "load success");

        return resp;
    }

    /**
     * Pages through stored bonus paints by offset and limit, and fills in saved-work data the same
     * way loadRemoteBonus does. A null DAO result yields an empty list.
     */
    public List<LibraryItem> loadLocalBonusImgs(int offset, int limit) {
        if (!initialized) {
            init();
        }
        Logger.debug("ColorImageRepo2", "loadLocalBonusImgsSync " + offset + "," + limit);

        List<ImgEntity> entities = database.bonusImgDao().getBonusImgs(offset, limit);

        List<LibraryItem> bonusItems = new ArrayList<>();
        MyWorkDao workDao = database.myWorkDao();
        if (entities != null) {
            for (ImgEntity entity : entities) {
                ImageUrlResizer.resizeEntityUrls(entity);

                List<MyWorkEntity> entitiesDb = workDao.getById(entity.getId());
                if (!entitiesDb.isEmpty()) {
                    MyWorkEntity workEntity = entitiesDb.get(0);

                    entity.setRawUrlPattern(workEntity.getThumbPath());
                    entity.setCount(workEntity.getMaxProgress());
                } else {
                    entity.setRawUrlPattern(null);
                    entity.setCount(0);
                }

                LibraryItem libraryItem = new LibraryItem(entity);
                bonusItems.add(libraryItem);
            }
        }

        return bonusItems;
    }

    public void saveBonusImgs(String linkId, long sort, List<ImgEntity> entities) {
        if (!initialized) {
            init();
        }
        Logger.debug("ColorImageRepo2", "saveBonusImgs " + linkId);
        // The base time is the timestamp of the first row getTopBonusImgs returns. When there are
        // no rows, it is the current time in seconds.
        List<KeyTimeEntity> records = database.bonusImgDao().getTopBonusImgs();

        long time;
        if (records == null || records.isEmpty()) {
            time = System.currentTimeMillis() / 1000;
        } else {
            time = records.get(0).getTimestamp();
        }


        List<KeyTimeEntity> rows = new LinkedList<>();
        // entities must not be null. An empty list still stores the link id and submits an empty
        // bonus array.
        BonusItem[] bonusItems = new BonusItem[entities.size()];
        int i = 0;
        // Walks the list backwards, so the last entity gets the smallest timestamp. With base 100
        // and entities [A, B, C]: C gets 101, B 102, A 103. bonusItems is filled at the mirrored
        // index, so it keeps the original order A, B, C.
        for (int length = entities.size(); i < length; i++) {
            ImgEntity entity = entities.get(length - 1 - i);
            KeyTimeEntity row = new KeyTimeEntity();
            time += 1;
            row.setTimestamp(time);
            row.setKey(entity.getId());
            rows.add(row);

            BonusItem item = new BonusItem();
            item.setPaintId(entity.getId());
            item.setClaimTime(time);
            bonusItems[length - 1 - i] = item;
        }


        List<NameEntity> nameRows = new LinkedList<>();
        NameEntity nameEntity = new NameEntity();
        nameEntity.setName(linkId);
        nameRows.add(nameEntity);

        // Paints, their key/time rows and the link id are written in one transaction. The upload
        // below is submitted only after the transaction succeeds; if it throws, nothing is
        // submitted.
        database.runInTransaction(() -> writeBonusRows(entities, rows, nameRows));

        CloudUploadManager.getInstance().submitBonus(linkId, bonusItems);
    }

    private void writeBonusRows(List<ImgEntity> entities, List<KeyTimeEntity> rows,
                                List<NameEntity> nameRows) {
        database.imgDao().insertImgs(entities);
        database.bonusImgDao().insertImgs(rows);
        database.bonusImgDao().insertLinkIds(nameRows);
    }

    /**
     * No scheduler is set, so the link-id query runs on whichever thread subscribes. It is an
     * exact, case-sensitive string match.
     */
    public Observable<Boolean> checkBonusImgAsync(String id) {
        if (!initialized) {
            init();
        }
        return Observable.fromCallable(() -> isInBonusList(id));
    }

    private Boolean isInBonusList(String id) throws Exception {
        List<String> ids = database.bonusImgDao().getLinkIds();
        if (ids == null || ids.isEmpty()) {
            return false;
        } else {
            for (String item : ids) {
                if (item.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Pair<List<NewsBean>, String> loadNewsSync(String etag) {
        if (!initialized) {
            init();
        }
        Logger.info("ColorImageRepo2", "loadNesBeanSync");
        String url = this.baseUrl;

        Logger.debug("ColorImageRepo2", "send request");
        Request request = RequestFactory.buildNewsRequest(url, etag);


        NewsResponse resp = null;
        String newsEtag = null;
        try {
            Call call = httpClient.newCall(request);
            Response response = call.execute();
            // The parsed body is taken from the wrapped pair; the etag from the pair is then
            // replaced by the header below.
            Pair<NewsResponse, String> pair = ResponseParser.parseResponseWrapped(response, NewsResponse.class);
            if (pair != null) {
                resp = pair.first;
                newsEtag = pair.second;
            }
            // The returned etag is always taken from the response header.
            newsEtag = response.header("Etag");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On failure the bean list is null, while the etag can still be set if a response arrived
        // before parsing failed.
        if (resp == null) {
            Logger.warn("ColorImageRepo2", "request null");
            return new Pair<>(null, newsEtag);
        }

        NewsResponse.NewsListData data = resp.getData();
        List<NewsBean> beans = data.getNewsList();
        // A missing news list becomes empty, so a null list in the returned pair only ever means
        // the request failed.
        if (beans == null) {
            beans = new LinkedList<>();
        }

        return new Pair<>(beans, newsEtag);
    }

    /**
     * Cold observable that runs the blocking request inside subscribe, on the subscribing thread
     * unless a scheduler is applied. Each subscription makes a new call.
     */
    public Observable<TomorrowResp> fetchImgEntityRx() {

        return new Observable<TomorrowResp>() {
            @Override
            protected void subscribeActual(final Observer<? super TomorrowResp> observer) {
                if (!initialized) {
                    init();
                }
                String url = baseUrl;

                Request req = RequestFactory.buildDailyRequest(url);

                final Call call = httpClient.newCall(req);

                // onSubscribe is sent before execute, so disposing during the blocking call
                // cancels it. The cancellation then surfaces as an IOException through onError.
                observer.onSubscribe(new Disposable() {
                    @Override
                    public void dispose() {
                        call.cancel();
                    }

                    @Override
                    public boolean isDisposed() {
                        return call.isCanceled();
                    }
                });

                TomorrowResp resp;
                try {
                    Response response = call.execute();
                    resp = ResponseParser.parseResponse(response, TomorrowResp.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    observer.onError(e);
                    return;
                }
                if (resp == null) {
                    observer.onError(new IOException("err resp"));
                    return;
                }

                // If data is present but has no tomorrow paint, the stream fails. If data itself
                // is absent, the response is still emitted unchanged.
                if (resp.getData() != null) {
                    ImgEntity entity = resp.getData().getTomorrow();
                    if (entity == null) {
                        observer.onError(new IOException("err resp"));
                        return;
                    }
                    ImageUrlResizer.resizeEntityUrls(entity);
                }
                observer.onNext(resp);
                observer.onComplete();
            }
        };

    }

    /**
     * Applies the A/B scheme by default.
     */
    public List<ImgEntityAccessProxy> toAccessProxies(List<ImgEntity> list) {
        return toAccessProxies(list, true);
    }

    /**
     * Null input returns null, and an empty list returns an empty list, neither touching the
     * database. Otherwise each kept paint is wrapped, with its unlock record attached only when
     * its business type is 10.
     */
    public List<ImgEntityAccessProxy> toAccessProxies(List<ImgEntity> list, boolean checkAb) {
        if (list == null) {
            return null;
        }

        int count = list.size();
        List<ImgEntityAccessProxy> proxies = new ArrayList<>(count);

        if (count == 0) {
            return proxies;
        }

        if (!initialized) {
            init();
        }

        CacheEntityDao dao = database.unlockRecordDao();

        int mode;

        // Group "a" gives mode 1, "b" mode 2, and anything else, including null, mode 3. With
        // checkAb false, mode 2 is used. Mode 1 drops paints of type "colored", mode 2 keeps them
        // as they are, and mode 3 turns them into business type 10.
        if (checkAb) {
            String group = ABTestConfigManager.getInstance().loadScheme(App.getInstance()).coloredPic;

            if ("a".equals(group)) {
                mode = 1;
            } else if ("b".equals(group)) {
                mode = 2;
            } else {
                mode = 3;
            }
        } else {
            mode = 2;
        }

        if (mode == 1) {
            for (int i = 0; i < count; i++) {
                ImgEntity entity = list.get(i);
                if ("colored".equals(entity.getType())) {
                    continue;
                }


                // Only type-10 paints look up an unlock record; every other paint gets a null
                // record, and a missing row also gives null.
                if (entity.getBusinessType() == 10) {

                    UnlockRecordEntity unlockRow = dao.getById(entity.getId());
                    if (unlockRow == null) {
                        proxies.add(new ImgEntityAccessProxy(entity, (UnlockRecordEntity) null));
                    } else {
                        proxies.add(new ImgEntityAccessProxy(entity, unlockRow));
                    }
                } else {
                    proxies.add(new ImgEntityAccessProxy(entity, (UnlockRecordEntity) null));
                }
            }
        } else if (mode == 2) {
            for (int i = 0; i < count; i++) {
                ImgEntity entity = list.get(i);
                if (entity.getBusinessType() == 10) {

                    UnlockRecordEntity unlockRow = dao.getById(entity.getId());
                    if (unlockRow == null) {
                        proxies.add(new ImgEntityAccessProxy(entity, (UnlockRecordEntity) null));
                    } else {
                        proxies.add(new ImgEntityAccessProxy(entity, unlockRow));
                    }
                } else {
                    proxies.add(new ImgEntityAccessProxy(entity, (UnlockRecordEntity) null));
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                ImgEntity entity = list.get(i);
                if ("colored".equals(entity.getType())) {
                    // Changes the caller's entity object itself, so the new business type stays on
                    // the passed list's items.
                    entity.setBusinessType(10);
                }

                if (entity.getBusinessType() == 10) {

                    UnlockRecordEntity unlockRow = dao.getById(entity.getId());
                    if (unlockRow == null) {
                        proxies.add(new ImgEntityAccessProxy(entity, (UnlockRecordEntity) null));
                    } else {
                        proxies.add(new ImgEntityAccessProxy(entity, unlockRow));
                    }
                } else {
                    proxies.add(new ImgEntityAccessProxy(entity, (UnlockRecordEntity) null));
                }

            }
        }

        return proxies;
    }

    /**
     * A null id returns null without initializing the database.
     */
    public UnlockRecordEntity findRecord(String id) {
        if (id == null) {
            return null;
        }

        if (!initialized) {
            init();
        }

        CacheEntityDao dao = database.unlockRecordDao();

        return dao.getById(id);
    }

    /**
     * A null id is ignored. update_time is the current time in milliseconds.
     */
    public void saveRecord(String id) {
        if (id == null) {
            return;
        }

        if (!initialized) {
            init();
        }

        UnlockRecordEntity row = new UnlockRecordEntity();
        row.setImgId(id);
        row.setUpdateTime(System.currentTimeMillis());

        CacheEntityDao dao = database.unlockRecordDao();
        dao.insert(row);
    }

    /**
     * Runs on the IO scheduler with no subscriber callbacks, so the caller gets no result and no
     * error.
     */
    public void deleteBonusAsync(String imgId) {
        Observable.fromCallable(() -> deleteBonusRecord(imgId)).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Removes both the bonus record and the saved work for this id. The value 1 is returned only
     * because the callable needs a non-null result.
     */
    private Integer deleteBonusRecord(String imgId) throws Exception {
        if (!initialized) {
            init();
        }

        database.bonusRecordDao().deleteById(imgId);

        MyWorkDao myWorkDao = database.myWorkDao();
        myWorkDao.deleteById(imgId);

        return 1;
    }


    /**
     * Same cold-observable pattern as fetchImgEntityRx, but any response that does not report
     * success also fails with an IOException.
     */
    public Observable<PackResponse> loadPackRx() {
        return new Observable<PackResponse>() {
            @Override
            protected void subscribeActual(final Observer<? super PackResponse> observer) {
                if (!initialized) {
                    init();
                }
                String url = baseUrl;

                Request req = RequestFactory.buildPackRequest(url);

                final Call call = httpClient.newCall(req);

                observer.onSubscribe(new Disposable() {
                    @Override
                    public void dispose() {
                        call.cancel();
                    }

                    @Override
                    public boolean isDisposed() {
                        return call.isCanceled();
                    }
                });

                PackResponse resp;
                try {
                    Response response = call.execute();
                    resp = ResponseParser.parseResponse(response, PackResponse.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    observer.onError(e);
                    return;
                }
                if (resp == null) {
                    observer.onError(new IOException("err resp"));
                    return;
                }

                if (!resp.isSuccess()) {
                    observer.onError(new IOException("err resp"));
                    return;
                }

                observer.onNext(resp);
                observer.onComplete();
            }
        };
    }


    /**
     * Returns a new wrapper on each call; all wrappers share AsyncColorDao's static write queue.
     */
    public AsyncColorDao getClassifyDao() {
        if (!initialized) {
            init();
        }
        return new AsyncColorDao(database);
    }

    public Observable<Optional<TimerEntity>> loadClassifyAsync(String imgId) {
        return Observable.fromCallable(ColorImageRepository::fetchClassifyResult)
                .subscribeOn(Schedulers.from(dbExecutor));

    }


    private static Optional<TimerEntity> fetchClassifyResult() throws Exception {
        return Optional.empty();
    }

    /**
     * Runs insertClassify on the private db executor. It emits -1 for a null row, 0 for a skipped
     * classify value, and otherwise the DAO's insert result.
     */
    public Observable<Long> saveClassifyAsync(TimerEntity row) {
        return Observable.fromCallable(() -> insertClassify(row)).subscribeOn(Schedulers.from(dbExecutor));
    }

    private Long insertClassify(TimerEntity row) throws Exception {
        if (row == null) {
            return -1L;
        }
        int classify = row.getType();
        // Classify values 0, 4 and 5 are not stored.
        boolean ignore = true;
        if (classify != 4 && classify != 0 && classify != 5) {
            ignore = false;
        }

        // Returns before init(), so a skipped row never opens the database.
        if (ignore) {
            Logger.info("ColorImageRepo2", "ignore insert for classify",
                    row.getImgId(), classify);
            return 0L;
        }

        if (!initialized) {
            init();
        }

        Logger.info("ColorImageRepo2",
                "insert classify thread : " + Thread.currentThread().getId() + ", db isOpen : " + database.isOpen(),
                row.getImgId(), classify);

        long result = database.imgClassifyDao().insert(row);
        Logger.info("ColorImageRepo2", "insert classify result : " + result);
        return result;

    }

    /**
     * Result holder for the category loaders. Both loaders always set categories to a list; error
     * is only set by loadCategories, on failure.
     */
    class CategoryResult {
        List<CategoryEntity> categories;
        Exception error;
    }

}
