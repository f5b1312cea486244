/*
 * Read-only Gson model of one work entry from the server: the paint it refers to, an integer
 * state, an artifact string, a lastModified number and a progress int array. The nested WorkPaint
 * holds the paint id, type, size and colored image URLs read from the colored_imgurl_list key.
 */
package com.minovex.restful.bean.paint;

import com.google.gson.annotations.SerializedName;

public class WorkItem {

    @SerializedName("paint")
    private WorkPaint paint;

    @SerializedName("state")
    private int state;

    @SerializedName("artifact")
    private String artifact;

    @SerializedName("lastModified")
    private long lastModified;

    /**
     * Null when the key is absent; an empty JSON array yields a zero-length array instead.
     */
    @SerializedName("progress")
    private int[] progress;

    public WorkPaint getPaint() {
        return paint;
    }

    public int getState() {
        return state;
    }

    public String getArtifact() {
        return artifact;
    }

    public long getLastModified() {
        return lastModified;
    }

    public int[] getProgress() {
        return progress;
    }

    public static class WorkPaint {
        @SerializedName("id")
        private String id;

        @SerializedName("colored_imgurl_list")
        private String[] coloredImgUrls;

        @SerializedName("type")
        private String type;

        @SerializedName("size")
        private String size;

        public String getId() {
            return id;
        }

        public String[] getColoredImgUrls() {
            return coloredImgUrls;
        }

        public String getType() {
            return type;
        }

        public String getSize() {
            return size;
        }
    }
}
