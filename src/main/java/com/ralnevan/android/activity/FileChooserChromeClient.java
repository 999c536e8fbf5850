package com.ralnevan.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebChromeClient;

/**
 * Handles page file inputs by sending an image picker intent whose result comes back to the
 * activity.
 */
final class FileChooserChromeClient extends WebChromeClient {

    final RalnevanDashboardActivity activity;

    public FileChooserChromeClient(RalnevanDashboardActivity activity) {
        this.activity = activity;
    }

    // Open file chooser, but only accept image type.
    public final void openFileChooser(ValueCallback valueCallback)
    {
        openFileChooser(valueCallback, "", "");
    }

    public final void openFileChooser(ValueCallback valueCallback, String s)
    {
        openFileChooser(valueCallback, s, "");
    }

    public final void openFileChooser(ValueCallback valueCallback, String s, String s1)
    {
        activity.setFileChooserCallback(valueCallback);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(intent, RalnevanProxyActivity.REQUEST_CODE_FILE_UPLOADING);
    }

    /**
     * The chooser call of current web views, handed to openFileChooser; the chosen file comes back
     * as a one-item array, or null when none was chosen.
     */
    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> files,
            FileChooserParams params) {
        openFileChooser(com.ralnevan.android.jp.widget.FileChooserChromeClient.oneFile(files));
        return true;
    }
}
