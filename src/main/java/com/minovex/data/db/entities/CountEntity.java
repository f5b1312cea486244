/*
 * Holds a count, a label and a tag; getId returns the count, getCateId the label and getImgId the
 * tag, so each pair reads the same field.
 */
package com.minovex.data.db.entities;

public class CountEntity {
  private int count;

  private String label;

  private String tag;

  public int getCount() {
    return count;
  }

  public int getId() {
    return count;
  }

  public String getCateId() {
    return label;
  }

  public String getImgId() {
    return tag;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public String getTag() {
    return tag;
  }
}
