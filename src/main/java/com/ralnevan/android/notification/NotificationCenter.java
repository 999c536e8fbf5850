/*
 * Delivers integer notifications to registered observers through a single shared instance whose
 * Handler is bound to the main looper. Each public static call wraps its work in a Runnable and
 * posts it. Adding, removing and dispatching therefore all run on the main thread in the order
 * they were posted, and the observer list is touched only there. initialize must be called first;
 * before that, every other entry point logs an error and does nothing. Calling initialize again
 * posts a task that empties the list and cancels the most recently posted task of each kind.
 */
package com.ralnevan.android.notification;

import android.os.Handler;
import android.os.Looper;

import com.ralnevan.android.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class NotificationCenter {

    private static final String TAG = "NotificationCenter";

    static NotificationCenter instance = null;

    Handler handler = null;
    ArrayList observers = null;

    /**
     * These hold only the latest task of each kind so that ClearTask can cancel it; tasks posted
     * earlier are not tracked.
     */
    Runnable addObserverTask = null;
    Runnable removeObserverTask = null;
    Runnable notificationTask = null;

    private NotificationCenter() {
        observers = new ArrayList();
        handler = new Handler(Looper.getMainLooper());
    }

    static final class NotificationTask implements Runnable {
        final int notificationId;
        final Map data;

        NotificationTask(int notificationId) {
            this.notificationId = notificationId;
            // data is never set anywhere else, so every observer receives a null map.
            this.data = null;
        }

        public final void run() {
            // Add and remove are themselves posted, so an observer that calls removeObserver or
            // addObserver from onNotification changes the list only after this loop ends, not
            // during it.
            for (Iterator iterator = NotificationCenter.instance.observers.iterator();
                 iterator.hasNext(); ) {
                Observer observer = (Observer) iterator.next();
                observer.onNotification(this.notificationId, this.data);
            }
        }
    }

    static final class AddObserverTask implements Runnable {
        final Observer observer;

        AddObserverTask(Observer observer) {
            this.observer = observer;
        }

        public final void run() {
            // contains uses equals, so an observer equal to one already listed is logged and
            // dropped.
            if (NotificationCenter.instance.observers.contains(this.observer)) {
                Logger.d(NotificationCenter.TAG, "Cannot register the same object twice");
            } else {
                NotificationCenter.instance.observers.add(this.observer);
            }
        }
    }

    static final class RemoveObserverTask implements Runnable {
        final Observer observer;

        RemoveObserverTask(Observer observer) {
            this.observer = observer;
        }

        public final void run() {
            NotificationCenter.instance.observers.remove(this.observer);
        }
    }

    static final class ClearTask implements Runnable {
        public final void run() {
            NotificationCenter.instance.observers.clear();
            // Tasks queued before this one have already run on the same handler; these calls drop
            // only the three tracked tasks if they are still pending.
            NotificationCenter.instance.handler.removeCallbacks(NotificationCenter.instance.addObserverTask);
            NotificationCenter.instance.handler.removeCallbacks(NotificationCenter.instance.removeObserverTask);
            NotificationCenter.instance.handler.removeCallbacks(NotificationCenter.instance.notificationTask);
        }
    }

    public static void initialize() {
        if (instance == null) {
            instance = new NotificationCenter();
        } else {
            Logger.log(TAG, "Instance already exists. Initializing again.");
            instance.handler.post(new ClearTask());
        }
    }

    public static void postNotification(int notificationId) {
        if (instance == null) {
            Logger.e(TAG, "Ralnevan system is not initialized.");
        } else {
            instance.notificationTask = new NotificationTask(notificationId);
            instance.handler.post(instance.notificationTask);
        }
    }

    public static void addObserver(Observer observer) {
        if (instance == null) {
            Logger.e(TAG, "Ralnevan system is not initialized.");
        } else {
            instance.addObserverTask = new AddObserverTask(observer);
            instance.handler.post(instance.addObserverTask);
        }
    }

    public static void removeObserver(Observer observer) {
        if (instance == null) {
            Logger.e(TAG, "Ralnevan system is not initialized.");
        } else {
            instance.removeObserverTask = new RemoveObserverTask(observer);
            instance.handler.post(instance.removeObserverTask);
        }
    }
}
