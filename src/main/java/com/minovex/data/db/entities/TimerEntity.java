/*
 * Holds an image id, a type and a duration, the last two 0 by default; getClassify returns type
 * and getUpdateTime returns duration rather than separate fields.
 */
package com.minovex.data.db.entities;

public class TimerEntity {
  private String imgId;
  private int type = 0;
  private long duration = 0;

  public String getImgId() {
    return imgId;
  }

  public void setImgId(String imgId) {
    this.imgId = imgId;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public long getDuration() {
    return duration;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getClassify() {
    return type;
  }

  public long getUpdateTime() {
    return duration;
  }
}
