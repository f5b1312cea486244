/*
 * Outgoing Gson body for one work entry. It is the request counterpart of WorkItem and names the
 * paint by paintId instead of embedding it.
 */
package com.minovex.restful.bean.paint;

import com.google.gson.annotations.SerializedName;

public class WorkItemRequest {
    /**
     * Single shared instance whose fields all start at their defaults. Its setters stay callable,
     * so any change shows up everywhere DEFAULT is used.
     */
    public static final WorkItemRequest DEFAULT = new WorkItemRequest();

    @SerializedName("paintId")
    private String paintId;

    @SerializedName("state")
    private int state;

    @SerializedName("artifact")
    private String artifact;

    @SerializedName("progress")
    private int[] progress;

    @SerializedName("lastModified")
    private long lastModified;

    public void setPaintId(String paintId) {
        this.paintId = paintId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setArtifact(String artifact) {
        this.artifact = artifact;
    }

    public void setProgress(int[] progress) {
        this.progress = progress;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
