/*
 * Value object for a catalog item with id, name, price, description and image URL, read from and
 * written to a flat JSON object with the same key names. Reading uses optString and optInt, so
 * missing keys become empty strings or 0 rather than errors. toJsonObject writes all five keys
 * back.
 */
package com.ralnevan.android.bank;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public class for bank related API
 *
 * @class com.ralnevan.android.bank.ItemData
 */
public final class ItemData {
  String id;
  String name;
  int price;
  String description;
  String imageUrl;

  /**
   * These defaults are what setFromJson gives for an empty JSON object, so createFromJson of {}
   * has the same field values as a new instance.
   */
  public ItemData() {
    super();
    id = "";
    name = "";
    price = 0;
    description = "";
    imageUrl = "";
  }

  public static ItemData createFromJson(JSONObject json) {
    ItemData item = new ItemData();
    item.setFromJson(json);
    return item;
  }

  public final String getDescription() {
    return description;
  }

  public final String getId() {
    return id;
  }

  public final String getImageUrl() {
    return imageUrl;
  }

  public final String getName() {
    return name;
  }

  public final int getPrice() {
    return price;
  }

  public final void setDescription(String description) {
    this.description = description;
  }

  public final void setFromJson(JSONObject json) {
    setId(json.optString("id"));
    setName(json.optString("name"));
    // price is an int, so optInt truncates a JSON value such as 12.9 to 12.
    setPrice(json.optInt("price"));
    setDescription(json.optString("description"));
    setImageUrl(json.optString("imageUrl"));
  }

  public final void setId(String id) {
    this.id = id;
  }

  public final void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final void setPrice(int price) {
    this.price = price;
  }

  public final JSONObject toJsonObject() {
    JSONObject json = new JSONObject();
    try {
      json.put("id", getId());
      json.put("name", getName());
      json.put("price", getPrice());
      json.put("description", getDescription());
      json.put("imageUrl", getImageUrl());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }
}
