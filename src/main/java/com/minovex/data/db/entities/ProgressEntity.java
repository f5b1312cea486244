/*
 * Holds an image id with two int counters, finished and total, both 0 until set.
 */
package com.minovex.data.db.entities;

public class ProgressEntity {
  private String imgId;
  private int finished = 0;
  private int total = 0;

  public String getImgId() {
    return imgId;
  }

  public void setImgId(String imgId) {
    this.imgId = imgId;
  }

  public int getFinished() {
    return finished;
  }

  public void setFinished(int finished) {
    this.finished = finished;
  }

  public int getTotal() {
    return total;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  /**
   * id is imgId under another name.
   */
  public String getId() {
    return imgId;
  }

  public void setId(String id) {
    this.imgId = id;
  }

  /**
   * showState shares finished and finishState shares total, so setShowState(1) also makes
   * getFinished() return 1.
   */
  public int getShowState() {
    return finished;
  }

  public void setShowState(int showState) {
    this.finished = showState;
  }

  public int getFinishState() {
    return total;
  }

  public void setFinishState(int finishState) {
    this.total = finishState;
  }
}
