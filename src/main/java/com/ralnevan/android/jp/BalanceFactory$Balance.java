/*
 * Balance record whose public fields are filled from the JSON keys balance, limitation and state.
 * Absent numbers become 0 and an absent state becomes an empty string.
 */
package com.ralnevan.android.jp;

import org.json.JSONObject;

public class BalanceFactory$Balance
{
  public int balance;
  public int limitation;
  public String state;

  public static BalanceFactory$Balance createFromJson(JSONObject json)
  {
    BalanceFactory$Balance balance = new BalanceFactory$Balance();
    balance.setFromJson(json);
    return balance;
  }

  public void setFromJson(JSONObject json)
  {
    this.state = json.optString("state");
    this.limitation = json.optInt("limitation");
    this.balance = json.optInt("balance");
  }
}
