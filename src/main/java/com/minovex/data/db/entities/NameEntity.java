/*
 * Holds a single name; getLinkId returns that same field.
 */
package com.minovex.data.db.entities;

public class NameEntity {
  private String name;

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getLinkId() {
    return name;
  }
}
