/*
 * Receives the created kr entry on success, or the error on failure.
 */
package com.ralnevan.android.social.kr;

public abstract interface Textdata$OnCreateEntryComplete
{
  public abstract void onSuccess(Textdata$TextdataEntry entry);

  public abstract void onError(com.ralnevan.android.Error error);
}
