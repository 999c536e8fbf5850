/*
 * Connects the SDK to an optional KR purchase implementation, loaded by reflection through the
 * current activity's class loader. getInstance lazily builds one shared controller. Its
 * constructor resolves the implementation class and gets its object from a static getInstance. If
 * any step fails, that object stays null: the forwarding methods then only log, and purchaseItem
 * also reports a 503 error to its callback. initialize, onRestart, onStop and purchaseItem look up
 * the same-named public method on every call and invoke it, while the static helpers delegate to
 * the SDK's logger, callback registry, activity storage, string table and server config.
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

public class KROllehController implements Plugin {
    private static String logTag = "KROllehController";
    private static KROllehController sharedInstance = null;
    /**
     * Object returned by the implementation's static getInstance; null means there is no usable
     * implementation, and that is the only thing hasImpl checks.
     */
    private Object implObject = null;
    /**
     * Set only when loadClass succeeds, so it can be non-null while implObject stays null if
     * getInstance cannot be found or invoked.
     */
    private Class implClass = null;

    /**
     * ActivityStorage must already hold a current activity when getInstance first runs, because
     * its class loader is read outside any try block; a null activity makes construction itself
     * fail.
     */
    private KROllehController(){
        // The implementation is optional and is looked up by reflection.
        ClassLoader loader = ActivityStorage.getInstance().getCurrentActivity().getClassLoader();
        try {
            implClass = loader.loadClass("com.ralnevan.android.kr.KROllehControllerImpl");
        } catch ( ClassNotFoundException e) {
            Logger.error(logTag, "Implementation class is not found.", e);
        }

        if (implClass != null) {
            Method m = null;
            try {
                m = implClass.getMethod("getInstance");
            } catch (Exception e) {
                Logger.error(logTag, "cannot get \"getInstance\" method.", e);
                // Returning here leaves implObject null, so every later call takes the no-impl
                // branch.
                return;
            }

            try {
                // Invoked with a null receiver, so the implementation's getInstance has to be
                // static; otherwise invoke fails, this is logged, and implObject stays null.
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

    public static KROllehController getInstance() {
        // Created on the first call and reused afterwards; a failed implementation lookup is never
        // retried, because the instance is kept even when hasImpl is false.
        if (sharedInstance == null) {
            sharedInstance = new KROllehController();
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
                // An exception thrown inside the implementation's initialize arrives wrapped by
                // invoke and is only logged, so the caller never sees it.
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
     * Each failure path (no implementation, no matching public method, or a failed invoke,
     * including an exception from the implementation itself) logs and, when callback is non-null,
     * sends Error(503, "service unavailable") to onError; reporting success is left to the
     * implementation.
     */
    public void purchaseItem(String productId, String title, String type, String productKind, final OnPurchaseComplete callback) {
        if (false == hasImpl()) {
            Logger.error(logTag, "There is no impl at purchaseItem()");
            if(callback != null) {
                callback.onError(new com.ralnevan.android.Error(503, "service unavailable"));
            }
        } else {
            Method m = null;
            try {
                // Parameter types are matched exactly, so the implementation must take four
                // Strings and this class's own nested OnPurchaseComplete type.
                m = implClass.getMethod("purchaseItem", String.class, String.class, String.class, String.class, OnPurchaseComplete.class);
            } catch (Exception e) {
                Logger.error(logTag, "cannot get \"purchaseItem\" method.", e);
                if(callback != null) {
                    callback.onError(new com.ralnevan.android.Error(503, "service unavailable"));
                }
                return;
            }

            try {
                m.invoke(implObject, productId, title, type, productKind, callback);
            } catch (Exception e) {
                Logger.error(logTag, "cannot invoke \"purchaseItem\" method.", e);
                if(callback != null) {
                    callback.onError(new com.ralnevan.android.Error(503, "service unavailable"));
                }
            }
        }
    }

    /**
     * Listener passed through to the implementation; onError also receives the 503 errors this
     * controller builds itself.
     */
    public interface OnPurchaseComplete {
        void onError(com.ralnevan.android.Error e);
        void onSuccess(int paid);
    }
}
