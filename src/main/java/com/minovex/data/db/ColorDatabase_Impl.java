/*
 * Defines the concrete Room database behind ColorDatabase: it creates, drops and checks twelve
 * tables, and hands out one lazily built object for each of eleven DAO interfaces.
 * createOpenHelper wires a RoomOpenHelper delegate into the platform open helper. A new file runs
 * createAllTables, and every open records the connection and starts the invalidation tracker.
 * After migrations, validateMigration compares each table on disk with the expected column layout.
 * The table list is written out separately in createAllTables, dropAllTables, validateMigration,
 * createInvalidationTracker and clearAllTables, so a table change must be repeated in each.
 */
package com.minovex.data.db;

import android.arch.persistence.room.InvalidationTracker;

import com.minovex.data.db.dao.BonusImgDao;
import com.minovex.data.db.dao.BonusImgDaoImpl;
import com.minovex.data.db.dao.CacheEntityDao;
import com.minovex.data.db.dao.CateImgRelationDao;
import com.minovex.data.db.dao.CateImgRelationDaoImpl;
import com.minovex.data.db.dao.CategoryDao;
import com.minovex.data.db.dao.CategoryDaoImpl;
import com.minovex.data.db.dao.ImgAnlCacheDao;
import com.minovex.data.db.dao.ImgAnlCacheDaoImpl;
import com.minovex.data.db.dao.ImgClassifyDao;
import com.minovex.data.db.dao.ImgClassifyDaoImpl;
import com.minovex.data.db.dao.ImgDao;
import com.minovex.data.db.dao.ImgDaoImpl;
import com.minovex.data.db.dao.ImgDownloadCacheDao;
import com.minovex.data.db.dao.ImgDownloadCacheDaoImpl;
import com.minovex.data.db.dao.MyWorkDao;
import com.minovex.data.db.dao.MyWorkDaoImpl;
import com.minovex.data.db.dao.SyncUpTaskDao;
import com.minovex.data.db.dao.SyncUpTaskDaoImpl;
import com.minovex.data.db.dao.UnlockRecordDaoImpl;
import com.minovex.data.db.dao.UserProgressDao;
import com.minovex.data.db.dao.UserProgressDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Keeps eleven DAO objects in volatile fields; each is null until its accessor first runs and is
 * then reused for the life of this database object.
 */
public class ColorDatabase_Impl extends ColorDatabase {
  /**
   * Cached CategoryDao; volatile so a thread reading it outside the lock sees a fully constructed
   * CategoryDaoImpl, not a half-built one.
   */
  private volatile CategoryDao categoryDao;

  /**
   * Cached ImgDao, filled by imgDao() on first use.
   */
  private volatile ImgDao imgDao;

  /**
   * Cached CateImgRelationDao, filled by cateImgRelationDao() on first use.
   */
  private volatile CateImgRelationDao relationDao;

  /**
   * Cached ImgDownloadCacheDao, filled by imgDownloadCacheDao() on first use.
   */
  private volatile ImgDownloadCacheDao downloadCacheDao;

  /**
   * Holds the CacheEntityDao that cacheEntityDao() builds as an UnlockRecordDaoImpl.
   */
  private volatile CacheEntityDao bonusDao;

  /**
   * Cached ImgClassifyDao, filled by imgClassifyDao() on first use.
   */
  private volatile ImgClassifyDao imgClassifyDao;

  /**
   * Holds the BonusImgDao that bonusImgDao() builds as a BonusImgDaoImpl.
   */
  private volatile BonusImgDao unlockRecordDao;

  /**
   * Holds the SyncUpTaskDao that syncUpTaskDao() builds as a SyncUpTaskDaoImpl.
   */
  private volatile SyncUpTaskDao myWorkDao;

  /**
   * Holds the MyWorkDao that myWorkDao() builds as a MyWorkDaoImpl.
   */
  private volatile MyWorkDao uploadTaskDao;

  /**
   * Holds the UserProgressDao that userProgressDao() builds as a UserProgressDaoImpl.
   */
  private volatile UserProgressDao imgAnalyzeDao;

  /**
   * Holds the ImgAnlCacheDao that imgAnlCacheDao() builds as an ImgAnlCacheDaoImpl.
   */
  private volatile ImgAnlCacheDao progressCacheDao;

  /**
   * Room calls this while building the database and opens every connection through the helper it
   * returns. The RoomOpenHelper built here sits between the platform callback and the anonymous
   * Delegate, so the create, open and migration events reach the methods below.
   */
  @Override
  protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration configuration) {
    // Delegate(11) declares schema version 11. RoomOpenHelper checks the two strings after the
    // delegate against room_master_table when opening. The first must equal the literal inserted
    // in createAllTables, or opening an existing file throws.
    final android.arch.persistence.room.RoomOpenHelper _openHelper = new android.arch.persistence.room.RoomOpenHelper(configuration, new android.arch.persistence.room.RoomOpenHelper.Delegate(11) {
      // Called when the database file is new, and again after dropAllTables when a destructive
      // migration runs. IF NOT EXISTS keeps a repeated run from failing on tables that are already
      // present.
      @Override
      public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // These declarations must match what validateMigration expects column for column: here id
        // is TEXT, not null and key position 1, and name and alias accept null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `color_category` (`id` TEXT NOT NULL, `name` TEXT, `pos` INTEGER NOT NULL, `isDaily` INTEGER NOT NULL, `alias` TEXT, PRIMARY KEY(`id`))");
        // publish, day and access must always hold a value, while every TEXT column other than id
        // accepts null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `color_imgs` (`id` TEXT NOT NULL, `png` TEXT, `pdf` TEXT, `region` TEXT, `publish` INTEGER NOT NULL, `colorPlan` TEXT, `center` TEXT, `day` INTEGER NOT NULL, `coloredUrls` TEXT, `type` TEXT, `access` INTEGER NOT NULL, `sizeType` TEXT, `thumbnail` TEXT, PRIMARY KEY(`id`))");
        // The only table whose key SQLite assigns: AUTOINCREMENT gives each inserted row a new
        // integer id. No constraint stops the same cateId and imgId pair from being stored twice,
        // so duplicates are possible here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cate_img_relation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cateId` TEXT, `imgId` TEXT)");
        // Keyed by img_id, so a second row for the same image conflicts with the first on insert
        // unless the write replaces it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `img_download_cache` (`img_id` TEXT NOT NULL, `origin` TEXT, `region` TEXT, `colored` TEXT, PRIMARY KEY(`img_id`))");
        // One row per image id; update_time is required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `unlock_record` (`img_id` TEXT NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`img_id`))");
        // classify and update_time are both required integers, keyed by image id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `img_classify` (`img_id` TEXT NOT NULL, `classify` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`img_id`))");
        // sort is required, so every bonus image row carries an ordering value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bonus_imgs` (`img_id` TEXT NOT NULL, `sort` INTEGER NOT NULL, PRIMARY KEY(`img_id`))");
        // link_id is both the only column and the key, so each value can appear at most once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bonus_linkid` (`link_id` TEXT NOT NULL, PRIMARY KEY(`link_id`))");
        // task_type and create_time are required, while cache_file_key and extra_data may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sync_up_task_cache` (`id` TEXT NOT NULL, `cache_file_key` TEXT, `task_type` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `extra_data` TEXT, PRIMARY KEY(`id`))");
        // sizeType is INTEGER here but TEXT in color_imgs, so the same column name holds different
        // types in the two tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mywork_imgs` (`id` TEXT NOT NULL, `type` INTEGER NOT NULL, `state` INTEGER NOT NULL, `artifact` TEXT, `lastModified` INTEGER NOT NULL, `sizeType` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // progress is NOT NULL, unlike most TEXT columns in this schema, so a null value fails on
        // insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_progress_cache` (`id` TEXT NOT NULL, `progress` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // show_state and finish_state are both required integers keyed by id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `img_anl_cache` (`id` TEXT NOT NULL, `show_state` INTEGER NOT NULL, `finish_state` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table stores the schema identity that RoomOpenHelper checks on every open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed key 42 keeps exactly one row. The hash literal must
        // change together with the first hash passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"85145aaebe5873deb4eb4262284f8673\")");
      }

      // Used by destructive migration before createAllTables runs again. room_master_table is not
      // dropped here, and the INSERT OR REPLACE in createAllTables then overwrites its single row.
      @Override
      public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `color_category`");
        _db.execSQL("DROP TABLE IF EXISTS `color_imgs`");
        _db.execSQL("DROP TABLE IF EXISTS `cate_img_relation`");
        _db.execSQL("DROP TABLE IF EXISTS `img_download_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `unlock_record`");
        _db.execSQL("DROP TABLE IF EXISTS `img_classify`");
        _db.execSQL("DROP TABLE IF EXISTS `bonus_imgs`");
        _db.execSQL("DROP TABLE IF EXISTS `bonus_linkid`");
        _db.execSQL("DROP TABLE IF EXISTS `sync_up_task_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `mywork_imgs`");
        _db.execSQL("DROP TABLE IF EXISTS `user_progress_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `img_anl_cache`");
      }

      // Runs after createAllTables on a new file and forwards to each registered callback in list
      // order; mCallbacks can be null when none were given, hence the check.
      @Override
      protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          // The size is read once, so a callback appended to the list while this loop runs is not
          // reached in this pass.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, new or existing file, after creation or migration has finished.
      @Override
      public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // Stores the open connection in the base class so later work on this RoomDatabase uses it.
        mDatabase = _db;
        // Starts table tracking on this connection before user callbacks run, so a callback that
        // queries or registers observers already finds tracking in place.
        internalInitInvalidationTracker(_db);
        // Same forwarding as onCreate, but to each callback's onOpen.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Checks each table's actual schema against the expected entity schema.
      @Override
      protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // Each block builds the expected TableInfo from Column(name, type, notNull,
        // primaryKeyPosition) and reads the live table with TableInfo.read. It throws
        // IllegalStateException with both layouts on any difference. The first mismatch stops the
        // method, so tables after it are not examined. The map capacity equals the column count,
        // five here.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsColorCategory = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(5);
        // Key position 1 marks id as the first and only key column; 0 means the column is not part
        // of the key.
        _columnsColorCategory.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "TEXT", true, 1));
        _columnsColorCategory.put("name", new android.arch.persistence.room.util.TableInfo.Column("name", "TEXT", false, 0));
        // Worked case: if a migration created pos as plain INTEGER without NOT NULL, the read
        // schema reports notNull false, equals fails, and opening throws with both layouts in the
        // message.
        _columnsColorCategory.put("pos", new android.arch.persistence.room.util.TableInfo.Column("pos", "INTEGER", true, 0));
        _columnsColorCategory.put("isDaily", new android.arch.persistence.room.util.TableInfo.Column("isDaily", "INTEGER", true, 0));
        _columnsColorCategory.put("alias", new android.arch.persistence.room.util.TableInfo.Column("alias", "TEXT", false, 0));
        // Expected foreign keys and indices are empty, so a migration that added either to this
        // table would also fail the comparison.
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysColorCategory = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesColorCategory = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoColorCategory = new android.arch.persistence.room.util.TableInfo("color_category", _columnsColorCategory, _foreignKeysColorCategory, _indicesColorCategory);
        // Reads the columns, foreign keys and indices of the table as it now exists in the file. A
        // missing table comes back with no columns, which also fails the comparison.
        final android.arch.persistence.room.util.TableInfo _existingColorCategory = android.arch.persistence.room.util.TableInfo.read(_db, "color_category");
        if (! _infoColorCategory.equals(_existingColorCategory)) {
          // The message names the table and its entity class so the failing migration can be
          // traced, and it prints the expected layout before the found one.
          throw new IllegalStateException("Migration didn't properly handle color_category(com.minovex.data.db.entities.CategoryEntity).\n"
                  + " Expected:\n" + _infoColorCategory + "\n"
                  + " Found:\n" + _existingColorCategory);
        }
        // Thirteen columns, matching the CREATE statement for color_imgs one to one.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsColorImgs = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(13);
        _columnsColorImgs.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "TEXT", true, 1));
        _columnsColorImgs.put("png", new android.arch.persistence.room.util.TableInfo.Column("png", "TEXT", false, 0));
        _columnsColorImgs.put("pdf", new android.arch.persistence.room.util.TableInfo.Column("pdf", "TEXT", false, 0));
        _columnsColorImgs.put("region", new android.arch.persistence.room.util.TableInfo.Column("region", "TEXT", false, 0));
        _columnsColorImgs.put("publish", new android.arch.persistence.room.util.TableInfo.Column("publish", "INTEGER", true, 0));
        _columnsColorImgs.put("colorPlan", new android.arch.persistence.room.util.TableInfo.Column("colorPlan", "TEXT", false, 0));
        _columnsColorImgs.put("center", new android.arch.persistence.room.util.TableInfo.Column("center", "TEXT", false, 0));
        _columnsColorImgs.put("day", new android.arch.persistence.room.util.TableInfo.Column("day", "INTEGER", true, 0));
        _columnsColorImgs.put("coloredUrls", new android.arch.persistence.room.util.TableInfo.Column("coloredUrls", "TEXT", false, 0));
        _columnsColorImgs.put("type", new android.arch.persistence.room.util.TableInfo.Column("type", "TEXT", false, 0));
        _columnsColorImgs.put("access", new android.arch.persistence.room.util.TableInfo.Column("access", "INTEGER", true, 0));
        // Expected as TEXT here, while mywork_imgs expects its sizeType as INTEGER.
        _columnsColorImgs.put("sizeType", new android.arch.persistence.room.util.TableInfo.Column("sizeType", "TEXT", false, 0));
        _columnsColorImgs.put("thumbnail", new android.arch.persistence.room.util.TableInfo.Column("thumbnail", "TEXT", false, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysColorImgs = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesColorImgs = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoColorImgs = new android.arch.persistence.room.util.TableInfo("color_imgs", _columnsColorImgs, _foreignKeysColorImgs, _indicesColorImgs);
        final android.arch.persistence.room.util.TableInfo _existingColorImgs = android.arch.persistence.room.util.TableInfo.read(_db, "color_imgs");
        if (! _infoColorImgs.equals(_existingColorImgs)) {
          throw new IllegalStateException("Migration didn't properly handle color_imgs(com.minovex.data.db.entities.ImgEntity).\n"
                  + " Expected:\n" + _infoColorImgs + "\n"
                  + " Found:\n" + _existingColorImgs);
        }
        // Three columns: the integer key id plus two nullable text ids.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsCateImgRelation = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(3);
        // Expected as INTEGER, key position 1, matching the AUTOINCREMENT key in the CREATE
        // statement.
        _columnsCateImgRelation.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCateImgRelation.put("cateId", new android.arch.persistence.room.util.TableInfo.Column("cateId", "TEXT", false, 0));
        _columnsCateImgRelation.put("imgId", new android.arch.persistence.room.util.TableInfo.Column("imgId", "TEXT", false, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysCateImgRelation = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesCateImgRelation = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoCateImgRelation = new android.arch.persistence.room.util.TableInfo("cate_img_relation", _columnsCateImgRelation, _foreignKeysCateImgRelation, _indicesCateImgRelation);
        final android.arch.persistence.room.util.TableInfo _existingCateImgRelation = android.arch.persistence.room.util.TableInfo.read(_db, "cate_img_relation");
        if (! _infoCateImgRelation.equals(_existingCateImgRelation)) {
          throw new IllegalStateException("Migration didn't properly handle cate_img_relation(com.minovex.data.db.entities.RelationEntity).\n"
                  + " Expected:\n" + _infoCateImgRelation + "\n"
                  + " Found:\n" + _existingCateImgRelation);
        }
        // Four columns, keyed by img_id rather than id.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsImgDownloadCache = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(4);
        _columnsImgDownloadCache.put("img_id", new android.arch.persistence.room.util.TableInfo.Column("img_id", "TEXT", true, 1));
        _columnsImgDownloadCache.put("origin", new android.arch.persistence.room.util.TableInfo.Column("origin", "TEXT", false, 0));
        _columnsImgDownloadCache.put("region", new android.arch.persistence.room.util.TableInfo.Column("region", "TEXT", false, 0));
        _columnsImgDownloadCache.put("colored", new android.arch.persistence.room.util.TableInfo.Column("colored", "TEXT", false, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysImgDownloadCache = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesImgDownloadCache = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoImgDownloadCache = new android.arch.persistence.room.util.TableInfo("img_download_cache", _columnsImgDownloadCache, _foreignKeysImgDownloadCache, _indicesImgDownloadCache);
        final android.arch.persistence.room.util.TableInfo _existingImgDownloadCache = android.arch.persistence.room.util.TableInfo.read(_db, "img_download_cache");
        if (! _infoImgDownloadCache.equals(_existingImgDownloadCache)) {
          throw new IllegalStateException("Migration didn't properly handle img_download_cache(com.minovex.data.db.entities.DownloadCacheEntity).\n"
                  + " Expected:\n" + _infoImgDownloadCache + "\n"
                  + " Found:\n" + _existingImgDownloadCache);
        }
        // Two columns, both required.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsUnlockRecord = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(2);
        _columnsUnlockRecord.put("img_id", new android.arch.persistence.room.util.TableInfo.Column("img_id", "TEXT", true, 1));
        _columnsUnlockRecord.put("update_time", new android.arch.persistence.room.util.TableInfo.Column("update_time", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysUnlockRecord = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesUnlockRecord = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoUnlockRecord = new android.arch.persistence.room.util.TableInfo("unlock_record", _columnsUnlockRecord, _foreignKeysUnlockRecord, _indicesUnlockRecord);
        final android.arch.persistence.room.util.TableInfo _existingUnlockRecord = android.arch.persistence.room.util.TableInfo.read(_db, "unlock_record");
        if (! _infoUnlockRecord.equals(_existingUnlockRecord)) {
          throw new IllegalStateException("Migration didn't properly handle unlock_record(com.minovex.data.db.entities.UnlockRecordEntity).\n"
                  + " Expected:\n" + _infoUnlockRecord + "\n"
                  + " Found:\n" + _existingUnlockRecord);
        }
        // Three columns, all required.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsImgClassify = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(3);
        _columnsImgClassify.put("img_id", new android.arch.persistence.room.util.TableInfo.Column("img_id", "TEXT", true, 1));
        _columnsImgClassify.put("classify", new android.arch.persistence.room.util.TableInfo.Column("classify", "INTEGER", true, 0));
        _columnsImgClassify.put("update_time", new android.arch.persistence.room.util.TableInfo.Column("update_time", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysImgClassify = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesImgClassify = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoImgClassify = new android.arch.persistence.room.util.TableInfo("img_classify", _columnsImgClassify, _foreignKeysImgClassify, _indicesImgClassify);
        final android.arch.persistence.room.util.TableInfo _existingImgClassify = android.arch.persistence.room.util.TableInfo.read(_db, "img_classify");
        if (! _infoImgClassify.equals(_existingImgClassify)) {
          throw new IllegalStateException("Migration didn't properly handle img_classify(com.minovex.data.db.entities.ImgClassifyEntity).\n"
                  + " Expected:\n" + _infoImgClassify + "\n"
                  + " Found:\n" + _existingImgClassify);
        }
        // Two columns, both required.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsBonusImgs = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(2);
        _columnsBonusImgs.put("img_id", new android.arch.persistence.room.util.TableInfo.Column("img_id", "TEXT", true, 1));
        _columnsBonusImgs.put("sort", new android.arch.persistence.room.util.TableInfo.Column("sort", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysBonusImgs = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesBonusImgs = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoBonusImgs = new android.arch.persistence.room.util.TableInfo("bonus_imgs", _columnsBonusImgs, _foreignKeysBonusImgs, _indicesBonusImgs);
        final android.arch.persistence.room.util.TableInfo _existingBonusImgs = android.arch.persistence.room.util.TableInfo.read(_db, "bonus_imgs");
        if (! _infoBonusImgs.equals(_existingBonusImgs)) {
          throw new IllegalStateException("Migration didn't properly handle bonus_imgs(com.minovex.data.db.entities.BonusImgEntity).\n"
                  + " Expected:\n" + _infoBonusImgs + "\n"
                  + " Found:\n" + _existingBonusImgs);
        }
        // A single column that is also the key.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsBonusLinkid = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(1);
        _columnsBonusLinkid.put("link_id", new android.arch.persistence.room.util.TableInfo.Column("link_id", "TEXT", true, 1));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysBonusLinkid = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesBonusLinkid = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoBonusLinkid = new android.arch.persistence.room.util.TableInfo("bonus_linkid", _columnsBonusLinkid, _foreignKeysBonusLinkid, _indicesBonusLinkid);
        final android.arch.persistence.room.util.TableInfo _existingBonusLinkid = android.arch.persistence.room.util.TableInfo.read(_db, "bonus_linkid");
        if (! _infoBonusLinkid.equals(_existingBonusLinkid)) {
          throw new IllegalStateException("Migration didn't properly handle bonus_linkid(com.minovex.data.db.entities.BonusLinkIdEntity).\n"
                  + " Expected:\n" + _infoBonusLinkid + "\n"
                  + " Found:\n" + _existingBonusLinkid);
        }
        // Five columns; the two integer columns are required and the two other text columns may be
        // null.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsSyncUpTaskCache = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(5);
        _columnsSyncUpTaskCache.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "TEXT", true, 1));
        _columnsSyncUpTaskCache.put("cache_file_key", new android.arch.persistence.room.util.TableInfo.Column("cache_file_key", "TEXT", false, 0));
        _columnsSyncUpTaskCache.put("task_type", new android.arch.persistence.room.util.TableInfo.Column("task_type", "INTEGER", true, 0));
        _columnsSyncUpTaskCache.put("create_time", new android.arch.persistence.room.util.TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsSyncUpTaskCache.put("extra_data", new android.arch.persistence.room.util.TableInfo.Column("extra_data", "TEXT", false, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysSyncUpTaskCache = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesSyncUpTaskCache = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoSyncUpTaskCache = new android.arch.persistence.room.util.TableInfo("sync_up_task_cache", _columnsSyncUpTaskCache, _foreignKeysSyncUpTaskCache, _indicesSyncUpTaskCache);
        final android.arch.persistence.room.util.TableInfo _existingSyncUpTaskCache = android.arch.persistence.room.util.TableInfo.read(_db, "sync_up_task_cache");
        if (! _infoSyncUpTaskCache.equals(_existingSyncUpTaskCache)) {
          throw new IllegalStateException("Migration didn't properly handle sync_up_task_cache(com.minovex.data.db.entities.UpCloudTaskEntity).\n"
                  + " Expected:\n" + _infoSyncUpTaskCache + "\n"
                  + " Found:\n" + _existingSyncUpTaskCache);
        }
        // Six columns; only artifact may be null.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsMyWorkImgs = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(6);
        _columnsMyWorkImgs.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "TEXT", true, 1));
        _columnsMyWorkImgs.put("type", new android.arch.persistence.room.util.TableInfo.Column("type", "INTEGER", true, 0));
        _columnsMyWorkImgs.put("state", new android.arch.persistence.room.util.TableInfo.Column("state", "INTEGER", true, 0));
        _columnsMyWorkImgs.put("artifact", new android.arch.persistence.room.util.TableInfo.Column("artifact", "TEXT", false, 0));
        _columnsMyWorkImgs.put("lastModified", new android.arch.persistence.room.util.TableInfo.Column("lastModified", "INTEGER", true, 0));
        // INTEGER with notNull true; a migration that kept an older TEXT sizeType here would fail
        // this check.
        _columnsMyWorkImgs.put("sizeType", new android.arch.persistence.room.util.TableInfo.Column("sizeType", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysMyWorkImgs = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesMyWorkImgs = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoMyWorkImgs = new android.arch.persistence.room.util.TableInfo("mywork_imgs", _columnsMyWorkImgs, _foreignKeysMyWorkImgs, _indicesMyWorkImgs);
        final android.arch.persistence.room.util.TableInfo _existingMyWorkImgs = android.arch.persistence.room.util.TableInfo.read(_db, "mywork_imgs");
        if (! _infoMyWorkImgs.equals(_existingMyWorkImgs)) {
          throw new IllegalStateException("Migration didn't properly handle mywork_imgs(com.minovex.data.db.entities.MyWorkEntity).\n"
                  + " Expected:\n" + _infoMyWorkImgs + "\n"
                  + " Found:\n" + _existingMyWorkImgs);
        }
        // Two columns, both required.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsUserProgressCache = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(2);
        _columnsUserProgressCache.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "TEXT", true, 1));
        // notNull true, so a migration that left progress nullable fails the check.
        _columnsUserProgressCache.put("progress", new android.arch.persistence.room.util.TableInfo.Column("progress", "TEXT", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysUserProgressCache = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesUserProgressCache = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoUserProgressCache = new android.arch.persistence.room.util.TableInfo("user_progress_cache", _columnsUserProgressCache, _foreignKeysUserProgressCache, _indicesUserProgressCache);
        final android.arch.persistence.room.util.TableInfo _existingUserProgressCache = android.arch.persistence.room.util.TableInfo.read(_db, "user_progress_cache");
        if (! _infoUserProgressCache.equals(_existingUserProgressCache)) {
          throw new IllegalStateException("Migration didn't properly handle user_progress_cache(com.minovex.data.db.entities.ProgressCacheEntity).\n"
                  + " Expected:\n" + _infoUserProgressCache + "\n"
                  + " Found:\n" + _existingUserProgressCache);
        }
        // Three columns, all required.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsImgAnlCache = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(3);
        _columnsImgAnlCache.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "TEXT", true, 1));
        _columnsImgAnlCache.put("show_state", new android.arch.persistence.room.util.TableInfo.Column("show_state", "INTEGER", true, 0));
        _columnsImgAnlCache.put("finish_state", new android.arch.persistence.room.util.TableInfo.Column("finish_state", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysImgAnlCache = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesImgAnlCache = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoImgAnlCache = new android.arch.persistence.room.util.TableInfo("img_anl_cache", _columnsImgAnlCache, _foreignKeysImgAnlCache, _indicesImgAnlCache);
        final android.arch.persistence.room.util.TableInfo _existingImgAnlCache = android.arch.persistence.room.util.TableInfo.read(_db, "img_anl_cache");
        if (! _infoImgAnlCache.equals(_existingImgAnlCache)) {
          // This is the last check; passing it means every one of the twelve tables matched.
          throw new IllegalStateException("Migration didn't properly handle img_anl_cache(com.minovex.data.db.entities.ImageAnalyzeEntity).\n"
                  + " Expected:\n" + _infoImgAnlCache + "\n"
                  + " Found:\n" + _existingImgAnlCache);
        }
      }
    }, "85145aaebe5873deb4eb4262284f8673", "9b4ead5a6dc798f09ed5903197e12980");
    // Passes _openHelper as the callback so the platform helper's create, upgrade and open events
    // reach the delegate above. The name comes from the configuration, and Room uses a null name
    // for an in-memory database.
    final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The configured factory picks the SQLite implementation; connections open when the helper is
    // first asked for a database, not here.
    final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Called by the base class to build the tracker that onOpen starts.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Names the tables observers may watch. A table left out here cannot be tracked, so a new
    // table must be added to this list as well as to createAllTables.
    return new InvalidationTracker(this, "color_category","color_imgs","cate_img_relation","img_download_cache","unlock_record","img_classify","bonus_imgs","bonus_linkid","sync_up_task_cache","mywork_imgs","user_progress_cache","img_anl_cache");
  }

  /**
   * Deletes every row from every table while keeping the tables, then shrinks the file.
   * assertNotMainThread rejects calls on the main thread unless the database was configured to
   * allow them.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // The deletes, the checkpoint and VACUUM all run on this one writable connection.
    final android.arch.persistence.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction. If any DELETE throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back, leaving every table as it was.
      super.beginTransaction();
      // Same table list as createAllTables. room_master_table is left out, so the stored identity
      // hash survives a clear.
      for (String _table : new String[] {"color_category","color_imgs","cate_img_relation","img_download_cache","unlock_record","img_classify","bonus_imgs","bonus_linkid","sync_up_task_cache","mywork_imgs","user_progress_cache","img_anl_cache"}) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      // Marks the deletes for commit; without this call endTransaction would discard them.
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is closed even after an exception, before the cleanup
      // steps.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller wrapped this call in its own
      // transaction, that outer transaction is still open after endTransaction, and VACUUM is
      // skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: after the first call, the unsynchronized read returns the cached
   * object at once. The second null check inside the lock stops two threads that both saw null
   * from building two CategoryDaoImpl objects. Every accessor below repeats this pattern.
   */
  @Override
  public CategoryDao categoryDao() {
    if (categoryDao != null) {
      return categoryDao;
    } else {
      // Locks on the database object itself, so DAO creation waits on any other code synchronizing
      // on this instance.
      synchronized(this) {
        if(categoryDao == null) {
          categoryDao = new CategoryDaoImpl(this);
        }
        // Returns inside the lock so a thread that lost the race gets the object the winning
        // thread stored.
        return categoryDao;
      }
    }
  }

  /**
   * Returns the single ImgDaoImpl, built on first call under the same locking as categoryDao().
   */
  @Override
  public ImgDao imgDao() {
    if (imgDao != null) {
      return imgDao;
    } else {
      synchronized(this) {
        if(imgDao == null) {
          imgDao = new ImgDaoImpl(this);
        }
        return imgDao;
      }
    }
  }

  /**
   * Returns the single CateImgRelationDaoImpl, cached in relationDao.
   */
  @Override
  public CateImgRelationDao cateImgRelationDao() {
    if (relationDao != null) {
      return relationDao;
    } else {
      synchronized(this) {
        if(relationDao == null) {
          relationDao = new CateImgRelationDaoImpl(this);
        }
        return relationDao;
      }
    }
  }

  /**
   * Returns the single ImgDownloadCacheDaoImpl, cached in downloadCacheDao.
   */
  @Override
  public ImgDownloadCacheDao imgDownloadCacheDao() {
    if (downloadCacheDao != null) {
      return downloadCacheDao;
    } else {
      synchronized(this) {
        if(downloadCacheDao == null) {
          downloadCacheDao = new ImgDownloadCacheDaoImpl(this);
        }
        return downloadCacheDao;
      }
    }
  }

  /**
   * Returns the CacheEntityDao built as an UnlockRecordDaoImpl and cached in bonusDao; every call
   * gets this same object.
   */
  @Override
  public CacheEntityDao cacheEntityDao() {
    if (bonusDao != null) {
      return bonusDao;
    } else {
      synchronized(this) {
        if(bonusDao == null) {
          bonusDao = new UnlockRecordDaoImpl(this);
        }
        return bonusDao;
      }
    }
  }

  /**
   * Returns the single ImgClassifyDaoImpl, cached in imgClassifyDao.
   */
  @Override
  public ImgClassifyDao imgClassifyDao() {
    if (imgClassifyDao != null) {
      return imgClassifyDao;
    } else {
      synchronized(this) {
        if(imgClassifyDao == null) {
          imgClassifyDao = new ImgClassifyDaoImpl(this);
        }
        return imgClassifyDao;
      }
    }
  }

  /**
   * Returns the BonusImgDao built as a BonusImgDaoImpl and cached in unlockRecordDao.
   */
  @Override
  public BonusImgDao bonusImgDao() {
    if (unlockRecordDao != null) {
      return unlockRecordDao;
    } else {
      synchronized(this) {
        if(unlockRecordDao == null) {
          unlockRecordDao = new BonusImgDaoImpl(this);
        }
        return unlockRecordDao;
      }
    }
  }

  /**
   * Returns the SyncUpTaskDao built as a SyncUpTaskDaoImpl and cached in myWorkDao.
   */
  @Override
  public SyncUpTaskDao syncUpTaskDao() {
    if (myWorkDao != null) {
      return myWorkDao;
    } else {
      synchronized(this) {
        if(myWorkDao == null) {
          myWorkDao = new SyncUpTaskDaoImpl(this);
        }
        return myWorkDao;
      }
    }
  }

  /**
   * Returns the MyWorkDao built as a MyWorkDaoImpl and cached in uploadTaskDao.
   */
  @Override
  public MyWorkDao myWorkDao() {
    if (uploadTaskDao != null) {
      return uploadTaskDao;
    } else {
      synchronized(this) {
        if(uploadTaskDao == null) {
          uploadTaskDao = new MyWorkDaoImpl(this);
        }
        return uploadTaskDao;
      }
    }
  }

  /**
   * Returns the UserProgressDao built as a UserProgressDaoImpl and cached in imgAnalyzeDao.
   */
  @Override
  public UserProgressDao userProgressDao() {
    if (imgAnalyzeDao != null) {
      return imgAnalyzeDao;
    } else {
      synchronized(this) {
        if(imgAnalyzeDao == null) {
          imgAnalyzeDao = new UserProgressDaoImpl(this);
        }
        return imgAnalyzeDao;
      }
    }
  }

  /**
   * Returns the ImgAnlCacheDao built as an ImgAnlCacheDaoImpl and cached in progressCacheDao, with
   * the same double-checked locking as the other accessors.
   */
  @Override
  public ImgAnlCacheDao imgAnlCacheDao() {
    if (progressCacheDao != null) {
      return progressCacheDao;
    } else {
      synchronized(this) {
        if(progressCacheDao == null) {
          progressCacheDao = new ImgAnlCacheDaoImpl(this);
        }
        return progressCacheDao;
      }
    }
  }
}
