/*
 * Models a debit transaction read from JSON: five string fields plus a list of Debit$BillingItem
 * entries built from the items array. setFromJson overwrites every field, so the same instance can
 * be refilled from a newer response.
 */
package com.ralnevan.android.bank;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Debit$Transaction {

  String id;
  String comment;
  String state;
  String published;
  String updated;
  ArrayList items;

  /**
   * Strings start empty, but items stays null until setFromJson or setItems runs, so getItems on a
   * fresh instance returns null.
   */
  public Debit$Transaction() {
    id = "";
    comment = "";
    state = "";
    published = "";
    updated = "";
  }

  public static Debit$Transaction createFromJson(JSONObject json) {
    Debit$Transaction transaction = new Debit$Transaction();
    transaction.setFromJson(json);
    return transaction;
  }

  public String getComment() {
    return comment;
  }

  public String getId() {
    return id;
  }

  public ArrayList getItems() {
    return items;
  }

  public String getPublished() {
    return published;
  }

  public String getState() {
    return state;
  }

  /**
   * getUpdate and getUpdated read the same field, just as setUpdate and setUpdated write it.
   */
  public String getUpdate() {
    return updated;
  }
  
  public String getUpdated() {
    return updated;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setFromJson(JSONObject json) {
    setId(json.optString("id"));
    setComment(json.optString("comment"));
    setState(json.optString("state"));
    setPublished(json.optString("published"));
    setUpdated(json.optString("updated"));
    // A new list is built on each call, so a list returned earlier by getItems is not modified.
    ArrayList list = new ArrayList();
    JSONArray jsonArray = json.optJSONArray("items");
    // optJSONArray gives null for a missing or non-array key, and the null check turns that into
    // an empty list. For example, items [{...},{...}] gives two entries.
    for (int i=0; jsonArray != null && i < jsonArray.length(); i++) {
      Debit$BillingItem billingItem = Debit$BillingItem.createFromJson(jsonArray.optJSONObject(i));
      list.add(billingItem);
    }
    setItems(list);
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setItems(ArrayList items) {
    this.items = items;
  }

  public void setPublished(String published) {
    this.published = published;
  }

  public void setState(String state) {
    this.state = state;
  }

  public void setUpdate(String updated) {
    this.updated = updated;
  }
  
  public void setUpdated(String updated) {
    this.updated = updated;
  }
}
