/*
 * Holds six values for one work entry and passes them between Android components as a Parcelable.
 * The parcel constructor reads id, progress, maxProgress, thumbPath, updateTime and status in the
 * order writeToParcel writes them. A second set of accessors reuses the same fields under other
 * names, so type, state, artifact, lastModified and sizeType add no storage of their own.
 */
package com.minovex.data.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class MyWorkEntity implements Parcelable {
  private String id;
  /**
   * Both start at 0 and change only through setters or the parcel.
   */
  private int progress = 0;
  private int maxProgress = 0;
  private String thumbPath;
  private long updateTime;
  private int status;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public int getProgress() {
    return progress;
  }

  public void setProgress(int progress) {
    this.progress = progress;
  }

  public int getMaxProgress() {
    return maxProgress;
  }

  public void setMaxProgress(int maxProgress) {
    this.maxProgress = maxProgress;
  }

  public String getThumbPath() {
    return thumbPath;
  }

  public void setThumbPath(String thumbPath) {
    this.thumbPath = thumbPath;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * type is the progress field: setType(3) makes getProgress() return 3, and setProgress
   * overwrites the type.
   */
  public int getType() {
    return progress;
  }

  public void setType(int type) {
    this.progress = type;
  }

  /**
   * state shares maxProgress, artifact shares thumbPath, lastModified shares updateTime, and
   * sizeType shares status.
   */
  public int getState() {
    return maxProgress;
  }

  public void setState(int state) {
    this.maxProgress = state;
  }

  public String getArtifact() {
    return thumbPath;
  }

  public void setArtifact(String artifact) {
    this.thumbPath = artifact;
  }

  public long getLastModified() {
    return updateTime;
  }

  public void setLastModified(long lastModified) {
    this.updateTime = lastModified;
  }

  public int getSizeType() {
    return status;
  }

  public void setSizeType(int sizeType) {
    this.status = sizeType;
  }

  public MyWorkEntity() {

  }

  /**
   * Must read in the order writeToParcel writes; changing one side alone shifts every later field.
   */
  protected MyWorkEntity(Parcel in) {
    id = in.readString();
    progress = in.readInt();
    maxProgress = in.readInt();
    thumbPath = in.readString();
    updateTime = in.readLong();
    status = in.readInt();
  }

  public static final Creator<MyWorkEntity> CREATOR = new Creator<MyWorkEntity>() {
    @Override
    public MyWorkEntity createFromParcel(Parcel in) {
      return new MyWorkEntity(in);
    }

    @Override
    public MyWorkEntity[] newArray(int size) {
      return new MyWorkEntity[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeInt(progress);
    dest.writeInt(maxProgress);
    dest.writeString(thumbPath);
    dest.writeLong(updateTime);
    dest.writeInt(status);
  }
}
