/*
 * Immutable description of one download: id, display name, source URL and destination file path.
 * The three-argument constructor uses an empty name.
 */
package com.minovex.common.download;

public final class DownloadTask {
    public final String name;
    public final int id;
    public final String url;
    public final String path;

    public DownloadTask(int id, String url, String path) {
        this(id, "", url, path);
    }

    public DownloadTask(int id, String name, String url, String path) {
        this.name = name;
        this.id = id;
        this.url = url;
        this.path = path;
    }
}
