/*
 * Kr facade over the jp Textdata calls: each method forwards its arguments to the jp method of the
 * same name, wrapping the kr callback in an adapter that turns returned jp entries into kr
 * entries. Entries going in need no conversion, since the kr entry type extends the jp one.
 */
package com.ralnevan.android.social.kr;

import java.util.ArrayList;

public final class Textdata
{
  // Copies a jp entry into a kr entry through its JSON form.
  static Textdata$TextdataEntry convertEntry(com.ralnevan.android.social.jp.Textdata.TextdataEntry jpEntry)
  {
    Textdata$TextdataEntry krEntry = new Textdata$TextdataEntry();
    // The copy holds only what toJsonObject writes and setFromJson reads back, so fields outside
    // that JSON form are not carried over.
    krEntry.setFromJson(jpEntry.toJsonObject());
    return krEntry;
  }

  public static void createEntry(String groupName, Textdata$TextdataEntry entry, Textdata$OnCreateEntryComplete cb)
  {
    Textdata$TextdataEntry jpEntry = entry;
    com.ralnevan.android.social.jp.Textdata.createEntry(groupName, jpEntry, new Textdata$CreateEntryCallback(cb));
  }

  public static void deleteEntry(String groupName, String entryId, Textdata$OnUpdateEntryComplete cb)
  {
    com.ralnevan.android.social.jp.Textdata.deleteEntry(groupName, entryId, new Textdata$DeleteEntryCallback(cb));
  }

  public static void getEntries(String groupName, ArrayList keys, Textdata$OnGetEntriesComplete cb)
  {
    com.ralnevan.android.social.jp.Textdata.getEntries(groupName, keys, new Textdata$GetEntriesCallback(cb));
  }

  public static void updateEntry(String groupName, String entryId, Textdata$TextdataEntry entry, Textdata$OnUpdateEntryComplete cb)
  {
    Textdata$TextdataEntry jpEntry = entry;
    com.ralnevan.android.social.jp.Textdata.updateEntry(groupName, entryId, jpEntry, new Textdata$UpdateEntryCallback(cb));
  }
}
