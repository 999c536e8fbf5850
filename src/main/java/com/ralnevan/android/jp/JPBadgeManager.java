/*
 * Manages one community button placed in a full-screen RelativeLayout over an Activity's content,
 * plus a badge on it fetched from the server. create builds the views and replaces the static
 * instance, and getInstance throws until create or init has run. show attaches the layout to the
 * given activity, then calls loadBadge. loadBadge requests the badge with the session token and
 * package name and shows the badge when the count is above zero. The other public methods delegate
 * to hide, loadBadge, show or getVisibility.
 */
package com.ralnevan.android.jp;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.UserManager;
import com.ralnevan.android.jp.widget.CommunityButton;
import com.ralnevan.android.jp.widget.CommunityButton.Gravity;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.AsyncHttpClient;
import com.ralnevan.android.network.HttpRequest;
import com.ralnevan.android.network.ResponseHandler;
import com.ralnevan.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class JPBadgeManager
{
  /**
   * Fraction of the shorter screen side used for both the width and the height of the button.
   */
  private static double BUTTON_SIZE_RATIO = 0.11875D;
  static String TAG = "CommunityButtonController";
  private static JPBadgeManager instance = null;
  CommunityButton button;
  private int buttonSize;
  private RelativeLayout layout;
  private String packageName;

  private JPBadgeManager(Activity activity)
  {
    this.packageName = activity.getPackageName();
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int height = metrics.heightPixels;
    // shortSide becomes the smaller of width and height. For example, 720x1280 gives 720, and
    // 720*0.11875 = 85.5, which the cast truncates to 85 pixels.
    int shortSide = metrics.widthPixels;
    if (shortSide >= height)
      shortSide = height;
    this.buttonSize = ((int)(shortSide * BUTTON_SIZE_RATIO));
    this.button = new CommunityButton(activity);
    this.button.setSize(this.buttonSize);
    this.button.setLayoutParams(new RelativeLayout.LayoutParams(this.buttonSize, this.buttonSize));
    this.layout = new RelativeLayout(activity);
    this.layout.addView(this.button);
  }

  public static JPBadgeManager create(Activity activity)
  {
    // Each call replaces the previous instance, and the old layout is not removed from its parent
    // here.
    instance = new JPBadgeManager(activity);
    return instance;
  }

  public static JPBadgeManager init(Activity activity)
  {
    return create(activity);
  }

  public static JPBadgeManager getInstance()
  {
    if (instance == null)
      throw new RuntimeException();
    return instance;
  }

  public final int getVisibility()
  {
    // 4 is View.INVISIBLE
    return this.button != null ? this.button.getBadgeVisibility() : 4;
  }

  /**
   * Returns the same value as getVisibility.
   */
  public final int getCount()
  {
    return getVisibility();
  }

  public final void hideCommunityButton()
  {
    hide();
  }

  public final void updateBadge()
  {
    loadBadge();
  }

  public final void showCommunityButton(Activity activity, CommunityButton.Gravity gravity, String theme)
  {
    show(activity, gravity, theme);
  }

  public final void hide()
  {
    // The layout stays attached to its parent.
    this.button.setVisibility(View.INVISIBLE);
  }

  public final void loadBadge()
  {
    try
    {
      AsyncHttpClient client = new AsyncHttpClient();
      String host = ServerConfig.getInstance().getHost();
      String token = UserManager.getInstance().getSessionTokenValue();
      // Without a session token no request is sent and the badge is hidden.
      if ((token != null) && (token.length() != 0))
      {
        String path = "https://" + host + "/_get_community_button_badge";
        // Only packageName is URL-encoded; the token is appended as it is.
        String url = path + "?uid=" + token + "&pkg=" + URLEncoder.encode(this.packageName, "UTF-8");
        client.setBaseUrl(url);
        // Logs only the path, without the query that carries the token.
        Logger.debug(TAG, "loading url: " + path);
        // The request gets no settings here, because the full URL reaches the client through
        // setBaseUrl.
        HttpRequest request = new HttpRequest();
        Platform.getInstance();
        String userAgent = "NativeSDK-" + Platform.getSdkVersion() + " Android HttpClient";
        client.setUserAgent(userAgent);
        ResponseHandler handler = new ResponseHandler()
        {
          public final void onFailure(Throwable throwable)
          {
            Logger.warn(JPBadgeManager.TAG, "error" + throwable.toString());
          }

          public final void onSuccess(String response)
          {
            Logger.debug(JPBadgeManager.TAG, "response: " + response);
            try
            {
              // Expects {result: {badge: n}}. A missing key or a non-JSON body throws
              // JSONException, which is printed and leaves the badge as it was.
              JSONObject result = new JSONObject(response).getJSONObject("result");
              if (result.getInt("badge") > 0)
              {
                JPBadgeManager.this.button.showBadge();
                return;
              }
              JPBadgeManager.this.button.hideBadge();
              return;
            }
            catch (JSONException e)
            {
              e.printStackTrace();
            }
          }
        };
        client.sendRequest(request, handler);
        return;
      }
      this.button.hideBadge();
      return;
    }
    catch (SDKException e)
    {
      e.printStackTrace();
      return;
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
  }

  public final void show(Activity activity, CommunityButton.Gravity gravity, String theme)
  {
    this.button.setVisibility(View.VISIBLE);
    this.button.setGravity(gravity);
    this.button.setTheme(theme);
    ViewGroup parent = (ViewGroup)this.layout.getParent();
    // An Android view can have only one parent, so the layout is removed from any earlier parent
    // before it is added again. Without this, addContentView would throw IllegalStateException.
    if (parent != null)
      parent.removeView(this.layout);
    // -1 is MATCH_PARENT, so the layout covers the whole content area.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
    activity.addContentView(this.layout, params);
    loadBadge();
  }
}
