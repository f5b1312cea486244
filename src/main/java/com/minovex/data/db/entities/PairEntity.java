/*
 * Holds a key string and a value string; id and progress are second names for key and value, so
 * setId overwrites the key and setProgress the value.
 */
package com.minovex.data.db.entities;

public class PairEntity {
  private String key;
  private String value;

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getId() {
    return key;
  }

  public void setId(String id) {
    this.key = id;
  }

  public String getProgress() {
    return value;
  }

  public void setProgress(String progress) {
    this.value = progress;
  }
}
