/*
 * Holds one billing line, an ItemData and a quantity, and converts it to and from the JSON shape
 * {item: {...}, quantity: n}.
 */
package com.ralnevan.android.bank;

import org.json.JSONException;
import org.json.JSONObject;

public class Debit$BillingItem {
  private ItemData item;
  private int quantity;

  public Debit$BillingItem() {
    quantity = 0;
  }

  public static Debit$BillingItem createFromJson(JSONObject json) {
    Debit$BillingItem billingItem = new Debit$BillingItem();
    billingItem.setFromJson(json);
    return billingItem;
  }

  public ItemData getItem() {
    return item;
  }

  public int getQuantity() {
    return quantity;
  }

  public void setFromJson(JSONObject json) {
    setItem(ItemData.createFromJson(json.optJSONObject("item")));
    // optInt yields 0 when quantity is missing or not numeric, the same value the constructor
    // sets.
    setQuantity(json.optInt("quantity"));
  }

  public void setItem(ItemData item) {
    this.item = item;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public JSONObject toJsonObject() {
    JSONObject json = new JSONObject();
    try {
      json.put("item", getItem().toJsonObject());
      json.put("quantity", getQuantity());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }
}
