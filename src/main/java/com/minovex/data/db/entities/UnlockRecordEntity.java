/*
 * Holds the image id and update time that UnlockRecordDaoImpl writes to and reads from the
 * unlock_record table.
 */
package com.minovex.data.db.entities;

public class UnlockRecordEntity {
  private String imgId;
  private long updateTime;

  public long getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public String getImgId() {
    return imgId;
  }

  public void setImgId(String imgId) {
    this.imgId = imgId;
  }
}
