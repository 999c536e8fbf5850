/*
 * Connects the SDK to an optional KR store purchase implementation, loaded by reflection through
 * the current activity's class loader. getInstance lazily creates one shared controller. Its
 * constructor loads the implementation class and stores the object that class's static getInstance
 * returns. When that lookup fails the object stays null, so lifecycle forwarding only logs and
 * purchaseItem answers the callback with a 503 error. Otherwise initialize, onRestart, onStop and
 * purchaseItem look up the same-named public method on each call and invoke it. The static helpers
 * just delegate to SDK logging, callback registry, activity storage, text and server config
 * utilities.
 */
package com.ralnevan.android.kr;

import android.app.Activity;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.Plugin;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.StringUtils;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class KRTStoreController implements Plugin {
    private static String logTag = "KRTStoreController";
    private static KRTStoreController sharedInstance = null;
    /**
     * Result of the implementation's static getInstance; hasImpl tests only this field, so a null
     * here routes every call to the no-impl branch.
     */
    private Object implObject = null;
    /**
     * Non-null once loadClass succeeds, even if getInstance later fails, so it is never used
     * unless implObject is also set.
     */
    private Class implClass = null;

    /**
     * The first getInstance call needs ActivityStorage to hold a current activity, because its
     * class loader is read before any try block; a null activity makes construction fail outright.
     */
    private KRTStoreController(){
        // The implementation is optional and is looked up by reflection.
        ClassLoader loader = ActivityStorage.getInstance().getCurrentActivity().getClassLoader();
        try {
            implClass = loader.loadClass("com.ralnevan.android.kr.KRTStoreControllerImpl");
        } catch ( ClassNotFoundException e) {
            Logger.error(logTag, "Implementation class is not found.", e);
        }

        if (implClass != null) {
            Method m = null;
            try {
                m = implClass.getMethod("getInstance");
            } catch (Exception e) {
                Logger.error(logTag, "cannot get \"getInstance\" method.", e);
                // Leaving here keeps implObject null, so later calls only log.
                return;
            }

            try {
                // The null receiver requires getInstance to be static on the implementation; a
                // non-static one fails here and is logged, leaving implObject null.
                implObject = m.invoke(null);
            } catch (Exception e) {
                Logger.error(logTag, "cannot invoke \"getInstance\" method.", e);
            }
        }
    }

    private boolean hasImpl() {
        return (implObject != null);
    }

    public static Object getCallback(String token) {
        return CallbackRegistry.getInstance().get(token);
    }

    public static Activity getCurrentActivity() {
        return ActivityStorage.getInstance().getCurrentActivity();
    }

    public static Activity getForegroundActivity() {
        return ActivityStorage.getInstance().getForegroundActivity();
    }

    public static String getIabApiUrl() throws SDKException {
        return ServerConfig.getInstance().getIapApiUrl();
    }

    public static KRTStoreController getInstance() {
        // Built once and then kept; if the implementation lookup failed, the stored instance has
        // no implementation for the rest of the process.
        if (sharedInstance == null) {
            sharedInstance = new KRTStoreController();
        }
        return sharedInstance;
    }

    public static String getText(String keyword) {
        return StringUtils.getText(keyword);
    }

    public static JSONObject loadDevelopmentConfig() {
        return Ralnevan.loadDevelopmentConfig();
    }

    public static void logd(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void loge(String tag, String msg) {
        Logger.error(tag, msg);
    }

    public static void loge(String tag, String msg, Exception e) {
        Logger.error(tag, msg, e);
    }

    public static void logi(String tag, String msg) {
        Logger.info(tag, msg);
    }

    public static void logv(String tag, String msg) {
        Logger.verbose(tag, msg);
    }

    public static void logw(String tag, String msg) {
        Logger.warn(tag, msg);
    }

    public static void logw(String tag, String msg, Exception e) {
        Logger.warn(tag, msg, e);
    }

    public static Object popCallback(String token) {
        return CallbackRegistry.getInstance().pop(token);
    }

    public static int pushCallback(OnPurchaseComplete callback) {
        return CallbackRegistry.getInstance().push(callback);
    }

    @Override
    public void initialize(Activity a) {
        if (false == hasImpl()) {
            Logger.error(logTag, "There is no impl at initialize()");
        } else {
            Method m = null;
            try {
                m = implClass.getMethod("initialize", Activity.class);
            } catch (Exception e) {
                Logger.error(logTag, "cannot get \"initialize\" method.", e);
                return;
            }

            try {
                // invoke wraps any exception thrown inside the implementation's initialize, and it
                // is only logged here, never passed to the caller.
                m.invoke(implObject, a);
            } catch (Exception e) {
                Logger.error(logTag, "cannot invoke \"initialize\" method.", e);
            }
        }
    }

    public void onRestart() {
        if (false == hasImpl()) {
            Logger.error(logTag, "There is no impl at onRestart()");
        } else {
            Method m = null;
            try {
                m = implClass.getMethod("onRestart");
            } catch (Exception e) {
                Logger.error(logTag, "cannot get \"onRestart\" method.", e);
                return;
            }

            try {
                m.invoke(implObject);
            } catch (Exception e) {
                Logger.error(logTag, "cannot invoke \"onRestart\" method.", e);
            }
        }
    }

    public void onStop() {
        if (false == hasImpl()) {
            Logger.error(logTag, "There is no impl at onStop()");
        } else {
            Method m = null;
            try {
                m = implClass.getMethod("onStop");
            } catch (Exception e) {
                Logger.error(logTag, "cannot get \"onStop\" method.", e);
                return;
            }

            try {
                m.invoke(implObject);
            } catch (Exception e) {
                Logger.error(logTag, "cannot invoke \"onStop\" method.", e);
            }
        }
    }

    /**
     * Every failure (no implementation, no matching method, or an invoke failure, including an
     * exception from the implementation) logs and, if callback is non-null, calls onError with
     * Error(503, "service unavailable"); success is reported only by the implementation.
     */
    public void purchaseItem(String itemId, String itemName, String itemType, String thumbnailUrl, String iapParameter, int productDbIndex, final OnPurchaseComplete callback) {
        if (false == hasImpl()) {
            Logger.error(logTag, "There is no impl at purchaseItem()");
            if(callback != null) {
                callback.onError(new com.ralnevan.android.Error(503, "service unavailable"));
            }
        } else {
            Method m = null;
            try {
                // The exact signature is required: five Strings, a primitive int (a method taking
                // Integer would not match and ends in the 503 path), then this class's nested
                // OnPurchaseComplete.
                m = implClass.getMethod("purchaseItem", String.class, String.class, String.class, String.class, String.class, int.class, OnPurchaseComplete.class);
            } catch (Exception e) {
                Logger.error(logTag, "cannot get \"purchaseItem\" method.", e);
                if(callback != null) {
                    callback.onError(new com.ralnevan.android.Error(503, "service unavailable"));
                }
                return;
            }

            try {
                // productDbIndex is boxed to Integer in the varargs array and unboxed by invoke to
                // match the int parameter.
                m.invoke(implObject, itemId, itemName, itemType, thumbnailUrl, iapParameter, productDbIndex, callback);
            } catch (Exception e) {
                Logger.error(logTag, "cannot invoke \"purchaseItem\" method.", e);
                if(callback != null) {
                    callback.onError(new com.ralnevan.android.Error(503, "service unavailable"));
                }
            }
        }
    }

    /**
     * Listener handed to the implementation; onError also receives the 503 errors created by this
     * controller.
     */
    public interface OnPurchaseComplete {
        void onError(com.ralnevan.android.Error e);
        void onSuccess(int paid);
    }
}
