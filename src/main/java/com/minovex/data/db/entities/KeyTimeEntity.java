/*
 * Pairs a string key with a long timestamp; imgId and sort are second names for the same two
 * fields, so setting either name changes both readings.
 */
package com.minovex.data.db.entities;

public class KeyTimeEntity {
  private String key;
  private long timestamp;

  public String getKey() {
    return key;
  }

  public void setKey(String cacheFileKey) {
    this.key = cacheFileKey;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public String getImgId() {
    return key;
  }

  public void setImgId(String imgId) {
    this.key = imgId;
  }

  public long getSort() {
    return timestamp;
  }

  public void setSort(long sort) {
    this.timestamp = sort;
  }
}
