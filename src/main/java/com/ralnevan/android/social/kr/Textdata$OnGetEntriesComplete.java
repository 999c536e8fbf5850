/*
 * Receives the list of kr entries from a fetch, or the error.
 */
package com.ralnevan.android.social.kr;

import java.util.ArrayList;

public abstract interface Textdata$OnGetEntriesComplete
{
  public abstract void onSuccess(ArrayList entries);

  public abstract void onError(com.ralnevan.android.Error error);
}
