/*
 * Completion for update and delete: success carries no data.
 */
package com.ralnevan.android.social.kr;

public abstract interface Textdata$OnUpdateEntryComplete
{
  public abstract void onSuccess();

  public abstract void onError(com.ralnevan.android.Error error);
}
