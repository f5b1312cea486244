/*
 * Holds four URL strings. A second set of accessors gives the same four fields other names: imgId,
 * origin, region and colored are the first, second, third and fourth URL fields.
 */
package com.minovex.data.db.entities;

public class ImgUrlsEntity {
  private String firstUrl;
  private String secondUrl;
  private String thirdUrl;
  private String fourthUrl;

  public String getFirstUrl() {
    return firstUrl;
  }

  public void setFirstUrl(String firstUrl) {
    this.firstUrl = firstUrl;
  }

  public String getSecondUrl() {
    return secondUrl;
  }

  public void setSecondUrl(String secondUrl) {
    this.secondUrl = secondUrl;
  }

  public String getThirdUrl() {
    return thirdUrl;
  }

  public void setThirdUrl(String thirdUrl) {
    this.thirdUrl = thirdUrl;
  }

  public String getFourthUrl() {
    return fourthUrl;
  }

  public void setFourthUrl(String fourthUrl) {
    this.fourthUrl = fourthUrl;
  }

  /**
   * Each alias setter overwrites its paired field, so setImgId followed by setFirstUrl leaves only
   * the second value.
   */
  public String getImgId() {
    return firstUrl;
  }

  public void setImgId(String imgId) {
    this.firstUrl = imgId;
  }

  public String getOrigin() {
    return secondUrl;
  }

  public void setOrigin(String origin) {
    this.secondUrl = origin;
  }

  public String getRegion() {
    return thirdUrl;
  }

  public void setRegion(String region) {
    this.thirdUrl = region;
  }

  public String getColored() {
    return fourthUrl;
  }

  public void setColored(String colored) {
    this.fourthUrl = colored;
  }
}
