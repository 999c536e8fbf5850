/*
 * Kr subtype of the jp entry; createFromJson builds an empty entry and fills it through the
 * inherited setFromJson.
 */
package com.ralnevan.android.social.kr;

import org.json.JSONObject;

public class Textdata$TextdataEntry extends com.ralnevan.android.social.jp.Textdata.TextdataEntry
{
  public static Textdata$TextdataEntry createFromJson(JSONObject json)
  {
    Textdata$TextdataEntry krEntry = new Textdata$TextdataEntry();
    krEntry.setFromJson(json);
    return krEntry;
  }
}
