/*
 * Receives broadcasts for one AdWebViewClient, holding that client and the response id it was
 * created with. On each broadcast it reads the intent's response_id string extra and tests it
 * against that id.
 */
package com.ralnevan.android.ad.webclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ResponseReceiver extends BroadcastReceiver {
    
    final AdWebViewClient client;
    final String responseId;
    
    ResponseReceiver(AdWebViewClient client, String responseId) {
        this.client = client;
        this.responseId = responseId;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        String intentResponseId = intent.getStringExtra("response_id");
        responseId.equals(intentResponseId);
    }
}
