package com.minovex.codec.parse;

import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.data.db.entities.ImgEntity;

/**
 * Turns image urls into templates by inserting a size placeholder path segment.
 */
public class ImageUrlResizer {
    /**
     * Inserted as a path segment after the host; {size} is left for later substitution.
     */
    private static final String HOLDER_REGEXL = "imageView/{size}/{size}/";

    public static void resizeEntityUrls(ImgEntity entity) {
        if (entity == null) {
            return;
        }
        String pic = entity.getPng();
        if (pic != null) {
            entity.setUrlPattern(resizeUrl(pic));
        }

        String thumb = entity.getThumbnailUrl();
        if (!TextUtils.isEmpty(thumb)) {
            entity.setThumbnailPattern(resizeUrl(thumb));
        }
    }


    /**
     * Expects a non-null url, since StringBuilder throws on null. Logs the url and returns null
     * when it has fewer than three '/'.
     */
    public static String resizeUrl(String url) {
        String regularUrl = insertSizePlaceholder(url);
        if (regularUrl == null) {
            Logger.error("ImgUrlCoder", "bad origin " + url);
            return null;
        }
        return regularUrl;
    }


    /**
     * Inserts the size placeholder right after the third '/' character.
     * Returns null if the string has fewer than three '/' characters.
     */
    private static String insertSizePlaceholder(String origin) {
        StringBuilder sb = new StringBuilder(origin);
        int totalOffset = origin.length();
        int insertPoint = -1;
        // iterate the string
        for (int i = 0, countX = 0; i < totalOffset; i++) {
            if (sb.charAt(i) == '/') {
                countX++;
                // find third '/' character
                if (countX == 3) {
                    insertPoint = i;
                    break;
                }
            }
        }

        if (insertPoint >= 0) {
            sb.insert(insertPoint + 1, HOLDER_REGEXL);
        } else {
            return null;
        }
        return sb.toString();
    }

}
