/*
 * Serves pictures bundled in the assets under locald/<id> as a lazily created singleton.
 * hasLocalData checks an id against a set loaded once from the asset locald/data. loadImg copies
 * the region and image assets into cache files, then builds or reloads a cached ImgEntity and
 * decodes it. Both calls first pass through isLocalAllowed: when the user filter is off, only
 * guide pictures are served. Any failure while building removes the three cache files, so the next
 * call starts again from the assets.
 */
package com.minovex.data.local;

import android.content.Context;
import android.content.res.AssetManager;

import com.minovex.App;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.cache.CacheStore;
import com.minovex.business.color.draw.guide.GuideManager;
import com.minovex.color.fill.FillConfig;
import com.minovex.common.util.IoUtils;
import com.minovex.fill.model.PictureDetail;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.library.base.PrefsUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public class LocalDataSourceImpl implements LocalDataSource {
    private Set<String> localIds;
    /**
     * Null until setEnabled runs or isEnabled first reads the preference; after that it caches the
     * value.
     */
    private Boolean enabled;



    //////////////////////////////////////////////////
    //           Singleton
    //////////////////////////////////////////////////

    private static LocalDataSourceImpl instance;

    private LocalDataSourceImpl() {
    }

    /**
     * Creates the instance on first call; the constructor loads nothing, so the id set is read
     * later by init or hasLocalData.
     */
    public static LocalDataSource getInstance() {
        if (instance == null) {
            instance = new LocalDataSourceImpl();
        }
        return instance;
    }


    //////////////////////////////////////////////////
    //           LocalDataSource
    //////////////////////////////////////////////////

    @Override
    public void init(Context context) {
        loadIds();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        PrefsUtils.putBoolean("local_data_enable", enabled);
    }

    public boolean isEnabled() {
        // 兼容新手引导
        if (!GuideManager.getInstance().isDisabled()) {
            return true;
        }
        if (this.enabled != null) {
            return this.enabled;
        }
        // The preference defaults to true, so local data is on until it is switched off.
        boolean enabled = PrefsUtils.getBoolean("local_data_enable", true);
        this.enabled = enabled;
        return enabled;
    }

    @Override
    public boolean hasLocalData(String id) {
        // With the filter off, only guide ids continue, and those still have to be in the id set.
        if (!isLocalAllowed(id)) {
            return false;
        }
        // The set loads lazily here. If an earlier load failed with an IOException the set is
        // still null, so each call tries again.
        loadIds();
        if (localIds == null) {
            return false;
        }
        return localIds.contains(id);
    }

    @Override
    public PictureDetail loadImg(String id) {
        if (!isLocalAllowed(id)) {
            return null;
        }
        // Assets for id "abc" are read from the directory "locald/abc".
        return buildImgEntity(id, new LocalPaths("locald/" + id));
    }

    private boolean isLocalAllowed(String id) {
        if (!isEnabled()) {
            // 兼容新手引导
            return GuideManager.isGuideId(id);
        }
        return true;
    }

    private PictureDetail buildImgEntity(String id, LocalPaths paths) {
        // Each cache file is created only when missing, so later calls reuse the copies and skip
        // the asset reads.
        final File regionFile = CacheFiles.getRepaintFile(id);
        final File pngFile = CacheFiles.getImageFile(id);
        final File cacheFile = CacheFiles.getImgBeanFile(id);
        try {
            AssetManager assets = App.getInstance().getAssets();
            if (!regionFile.exists()) {
                IoUtils.copy(assets.open(paths.regionPath()), new FileOutputStream(regionFile));
            }
            if (!pngFile.exists()) {
                // When FillConfig reports an override, the pdf asset is written into the image
                // cache file instead of the png.
                IoUtils.copy(assets.open(FillConfig.isOverridden() ? paths.pdfPath() : paths.pngPath()),
                        new FileOutputStream(pngFile));
            }
            final PictureDetail entity;
            // A first build reads the plan and center text, stores them as an ImgEntity through
            // CacheStore, and decodes that entity. Later builds load the stored entity instead.
            if (!cacheFile.exists()) {
                final String plan = IoUtils.readString(assets.open(paths.planPath()), "utf-8");
                final String center = IoUtils.readString(assets.open(paths.centerPath()), "utf-8");
                final ImgEntity entity1 = new ImgEntity();
                entity1.setId(id);
                entity1.setPlans(new String[]{plan});
                entity1.setCenter(center);
                CacheStore.saveImgEntity(entity1);
                entity = com.minovex.data.decode.ImgEntityDecoder.decode(entity1);
            } else {
                final ImgEntity entity1 = CacheStore.loadImgEntity(id);
                assert entity1 != null;
                entity = com.minovex.data.decode.ImgEntityDecoder.decode(entity1);
            }

            // The copy is forced to normal colour and phone size, and its category ids come from
            // the info asset rather than from the entity.
            PictureDetail detailNew = new PictureDetail(entity);
            detailNew.setColorType(1);
            detailNew.setSizeType(1);
            detailNew.setCategoryIds(readCommaList(paths.infoPath()));
            return detailNew;
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting all three files together keeps the cache consistent; otherwise a leftover
            // file would be skipped on retry.
            regionFile.delete();
            cacheFile.delete();
            pngFile.delete();
            return null;
        }
    }

    /**
     * Reads the whole asset into a string with the platform default charset. A read failure
     * returns null instead of throwing, so it never triggers the cache cleanup.
     */
    private static String [] readCommaList(String src) {
        String result = null;
        InputStream is = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] temp = new byte[512];
            int rn;
            is = App.getInstance().getAssets().open(src);
            while ((rn = is.read(temp)) != -1) {
                os.write(temp, 0, rn);
            }
            result = os.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally  {
            if(is!=null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if(result==null){
            return null;
        }
        // For example, "a,b" gives ["a", "b"]; String.split drops trailing empty strings, so
        // "a,b," gives the same result.
        return result.split(",");
    }

    //////////////////////////////////////////////////
    //           Impl
    //////////////////////////////////////////////////

    private synchronized void loadIds() {
        // Synchronized, so concurrent first calls load the file once and then reuse the set.
        if (localIds != null) {
            return;
        }

        Set<String> ids = new HashSet<>();
        InputStream is = null;
        try {
            is = App.getInstance().getAssets().open("locald/data");
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines exactly 24 characters long count as ids; a line with trailing spaces
                // or a blank line is skipped.
                if (line.length() != 24) {
                    continue;
                }
                ids.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error leaves the set null instead of partly filled, so later calls load it
            // again.
            ids = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        localIds = ids;
    }
}
