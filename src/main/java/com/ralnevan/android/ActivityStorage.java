/*
 * Tracks the lifecycle state of each Activity in a map keyed by the activity's hash code, checks
 * each reported move against a table of allowed predecessor states, and turns those moves into
 * listener callbacks. Each on* method is meant to be called from the matching Activity callback:
 * it first records the new state through changeState, then snapshots the listeners and dispatches
 * to them. App-level events come from scanning the whole map: coming on screen when no entry was
 * RESUMED before a resume, and app destruction when every entry is DESTROYED. One static instance
 * is built by createInstance or initialize, and getInstance returns it.
 */
package com.ralnevan.android;

import android.app.Activity;

import com.ralnevan.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ActivityStorage {
  /**
   * Maps an activity's hashCode (boxed Integer) to the last State recorded for it; onDestroy
   * removes the entry, so a destroyed activity reads as NULL again.
   */
  private HashMap           activityStates;
  /**
   * Maps a target State to the array of states it may be entered from; changeState reads it to
   * judge each move.
   */
  private HashMap           transitions;
  /**
   * Guarded by this object's monitor in addListener, removeListener and copyListeners.
   */
  private ArrayList         listeners;
  /**
   * Replaced by each createInstance call, which drops all recorded states and listeners.
   */
  private static ActivityStorage instance = null;
  private Activity          mainActivity;
  /**
   * When non-null, getActivity returns this in place of mainActivity.
   */
  private Activity          overrideActivity;
  /**
   * Last activity passed to onResume; onStop sets it back to null once no entry is still started,
   * so the next resume fires onAppFront again.
   */
  private Activity          frontActivity;

  /**
   * Builds the transition table. For example, RESUMED may follow only STARTED or PAUSED, so a
   * second onResume without an onPause in between logs an invalid change.
   */
  private ActivityStorage() {
    activityStates = new HashMap();
    HashSet nullState = new HashSet();
    nullState.add(State.CREATED);
    transitions = new HashMap();
    transitions
        .put(State.CREATED, new State[] {
            State.NULL, State.DESTROYED });
    transitions.put(State.STARTED, new State[] {
        State.CREATED, State.RESTARTED });
    transitions.put(State.RESUMED, new State[] {
        State.STARTED, State.PAUSED });
    transitions.put(State.PAUSED, new State[] { State.RESUMED });
    transitions.put(State.STOPPED, new State[] { State.PAUSED });
    transitions.put(State.RESTARTED, new State[] {
        State.STOPPED });
    transitions.put(State.DESTROYED, new State[] {
        State.STOPPED });
    listeners = new ArrayList();
    frontActivity = null;
  }

  /**
   * Each call makes a fresh instance, so states and listeners registered on an earlier one are no
   * longer reached through getInstance.
   */
  public static ActivityStorage createInstance() {
    instance = new ActivityStorage();
    return instance;
  }

  public static boolean isInstanceCreated() {
    return (instance != null);
  }

  public static ActivityStorage initialize() {
    return createInstance();
  }

  public static boolean isInitialized() {
    return isInstanceCreated();
  }

  public static boolean hasInstance() {
    return isInstanceCreated();
  }

  /**
   * Before createInstance this only logs a warning, with an exception attached for its stack
   * trace, and returns null.
   */
  public static ActivityStorage getInstance() {
    if (instance == null) {
      Logger.warn("ActivityStateManager", "ActivityStorage's instance is not created yet.",
          new IllegalStateException());
    }
    return instance;
  }

  /**
   * Returns a snapshot taken under the lock, so callers dispatch outside the lock and a listener
   * may add or remove listeners during a callback without disturbing the loop.
   */
  private synchronized List copyListeners() {
    ArrayList listeners = new ArrayList();
    listeners.addAll(ActivityStorage.this.listeners);
    return listeners;
  }

  /**
   * Never rejects a move: a wrong predecessor only logs, and the new state is stored anyway. For
   * example, an activity at RESUMED reported as stopped fails the check because STOPPED allows
   * only PAUSED, logs "RESUMED -> STOPPED", and the map then holds STOPPED.
   */
  private synchronized void changeState(Activity activity, State move) {
    // An activity absent from the map is treated as NULL, meaning Ralnevan.onCreate() was never
    // called for it.
    State state = (State) activityStates.get(activity.hashCode());
    if (state == null) {
      state = State.NULL;
    }
    if (move == State.CREATED) {
      if (state != State.NULL) {
        Logger.warn("ActivityStateManager", "This activity is already registered:" + activity
            + ":" + state.name());
      }
    } else {
      if (state == State.NULL) {
        Logger.warn("ActivityStateManager", "This activity is not registered yet:"
            + activity);
        Logger.error("ActivityStateManager",
            "PLEASE CALL Ralnevan.onCreate() at Activity.onCreate().");
      }
    }
    // Each State passed in by the on* methods has an entry in the table, so the lookup finds an
    // array for them.
    State[] states = (State[]) transitions.get(move);
    boolean correct = false;
    for (State candidate : states) {
      if (state == candidate) {
        correct = true;
        break;
      }
    }
    if (correct == false) {
      Logger.warn("ActivityStateManager", "Invalid state changing:" + activity + ":"
          + state.name() + " -> " + move.name());
    }
    activityStates.put(activity.hashCode(), move);
    Logger.verbose("ActivityStateManager", "Activity's state is changed:" + state.name()
        + " -> " + move.name());
  }

  public final void setMainActivity(Activity activity) {
    mainActivity = activity;
  }

  public final void setCurrent(Activity activity) {
    setMainActivity(activity);
  }

  public final void addCallback(ActivityStateListener listener) {
    addListener(listener);
  }

  public final void addLifecycleAdapter(ActivityStateListener listener) {
    addListener(listener);
  }

  /**
   * Duplicates are found with contains, that is, by equals; a second registration is logged and
   * ignored.
   */
  public final synchronized void addListener(ActivityStateListener listener) {
    if (listeners.contains(listener)) {
      Logger.warn("ActivityStateManager", "Ignoring duplicated listener registration.");
    } else {
      listeners.add(listener);
    }
  }

  public final void setOverrideActivity(Activity activity) {
    overrideActivity = activity;
  }

  public final void setCurrentActivity(Activity activity) {
    setOverrideActivity(activity);
  }

  /**
   * onUnregistered is called outside the lock, and only when the listener was actually in the
   * list.
   */
  public final void removeListener(ActivityStateListener listener) {
    boolean removed;
    synchronized (this) {
      removed = listeners.remove(listener);
    }
    if (removed) {
      listener.onUnregistered();
    }
  }

  public final void onCreate(Activity activity) {
    changeState(activity, State.CREATED);
    List<ActivityStateListener> listeners = copyListeners();
    for (ActivityStateListener listener : listeners) {
      listener.onActivityCreated(activity);
    }
  }

  public final Activity getMainActivity() {
    return mainActivity;
  }

  public final void onStart(Activity activity) {
    changeState(activity, State.STARTED);
    List<ActivityStateListener> listeners = copyListeners();
    for (ActivityStateListener listener : listeners) {
    }
  }

  public final Activity getActivity() {
    return (overrideActivity == null) ? mainActivity : overrideActivity;
  }

  public final Activity getCurrentActivity() {
    return getActivity();
  }

  public final Activity getCurrent() {
    return getActivity();
  }

  public final Activity getContext() {
    return getActivity();
  }

  public final Activity getForegroundActivity() {
    return frontActivity;
  }

  /**
   * isWakeup is read before changeState. Once this activity is RESUMED, isAnyoneOnScreen would
   * always report true.
   */
  public final void onResume(Activity activity) {
    boolean isWakeup = !isAnyoneOnScreen();
    changeState(activity, State.RESUMED);
    List<ActivityStateListener> listeners = copyListeners();
    if (isWakeup) {
      Logger.debug("ActivityStateManager", "The app is on screen now.");
      for (ActivityStateListener listener : listeners) {
        listener.onActivityChanged(activity);
      }
    }
    // Compared by reference. For example, going from activity A to activity B fires onAppFront(B),
    // and after onStop cleared the field, even A resuming again fires it.
    if (frontActivity != activity) {
      Logger.debug("ActivityStateManager", "The new app is front of screen now.");
      for (ActivityStateListener listener : listeners) {
        listener.onAppFront(activity);
      }
    }
    // Set before onActivityResumed runs, so listeners see the new front activity through
    // getForegroundActivity.
    frontActivity = activity;

    for (ActivityStateListener listener : listeners) {
      listener.onActivityResumed(activity);
    }
  }

  public final void onPause(Activity activity) {
    changeState(activity, State.PAUSED);
    List<ActivityStateListener> listeners = copyListeners();
    // Checked after changeState, so the activity being paused no longer counts as on screen.
    if (isAnyoneOnScreen() == false) {
      Logger.debug("ActivityStateManager", "The app is hide now.");
      for (ActivityStateListener listener : listeners) {
      }
    }
    for (ActivityStateListener listener : listeners) {
      listener.onActivityPaused(activity);
    }
  }

  /**
   * True as soon as any recorded entry is RESUMED; entries for destroyed activities are already
   * removed from the map.
   */
  public final boolean isAnyoneOnScreen() {
    boolean onScreen = false;
    Collection allCurrentActivityState = activityStates.values();
    for (Iterator it = allCurrentActivityState.iterator(); it.hasNext();) {
      State state = (State) it.next();
      if (state == State.RESUMED) {
        onScreen = true;
        break;
      }
    }
    Logger.verbose("ActivityStateManager", "isAnyoneOnScreen:" + onScreen);
    return onScreen;
  }

  public final boolean isResumed() {
    return isAnyoneOnScreen();
  }

  /**
   * Any entry that is neither STOPPED nor DESTROYED counts as still moving, including CREATED,
   * STARTED, PAUSED and RESTARTED. With two activities, one PAUSED and one just stopped, the app
   * is not treated as stopped.
   */
  public final void onStop(Activity activity) {
    changeState(activity, State.STOPPED);
    List<ActivityStateListener> listeners = copyListeners();
    Collection allCurrentActivityState = activityStates.values();
    boolean onInteractive = false;
    for (Iterator it = allCurrentActivityState.iterator(); it.hasNext();) {
      State state = (State) it.next();
      if ((state != State.STOPPED) && (state != State.DESTROYED)) {
        onInteractive = true;
        break;
      }
    }
    Logger.verbose("ActivityStateManager", "isAnyoneMoving:" + onInteractive);
    if (onInteractive == false) {
      Logger.debug("ActivityStateManager", "The app is stopped now.");
      for (ActivityStateListener listener : listeners) {
      }
      frontActivity = null;
    }
    for (ActivityStateListener listener : listeners) {
    }
  }

  public final void onRestart(Activity activity) {
    changeState(activity, State.RESTARTED);
    List<ActivityStateListener> listeners = copyListeners();
    if (isAnyoneOnScreen() == false) {
      Logger.debug("ActivityStateManager", "The app is restarted now.");
      for (ActivityStateListener listener : listeners) {
      }
    }
    for (ActivityStateListener listener : listeners) {
    }
  }

  /**
   * The destroyed activity's own entry reads DESTROYED here, because changeState ran first. The
   * app counts as destroyed only when no other entry is left at a different state.
   */
  public final void onDestroy(Activity activity) {
    changeState(activity, State.DESTROYED);
    List<ActivityStateListener> listeners = copyListeners();
    boolean isAlive = false;
    Collection allCurrentActivityState = activityStates.values();
    for (Iterator it = allCurrentActivityState.iterator(); it.hasNext();) {
      State state = (State) it.next();
      if (state != State.DESTROYED) {
        isAlive = true;
        break;
      }
    }
    Logger.verbose("ActivityStateManager", "isAnyoneAlive:" + isAlive);
    if (isAlive == false) {
      Logger.debug("ActivityStateManager", "The app is destroyed now.");
      for (ActivityStateListener listener : listeners) {
        listener.onAppDestroyed();
      }
    }
    for (ActivityStateListener listener : listeners) {
      listener.onActivityDestroyed(activity);
    }
    // Removed after the callbacks, so listeners still find the entry during dispatch, and a later
    // onCreate for an object with the same hash code starts from NULL.
    activityStates.remove(activity.hashCode());
  }

  /**
   * NULL is never passed as a move; it stands for an activity with no entry in the map.
   */
  public enum State {
    CREATED, STARTED, RESUMED, PAUSED, STOPPED, RESTARTED, DESTROYED, NULL
  }

  public interface ActivityStateListener {
    public void onActivityCreated(Activity activity);

    /**
     * Called with the resumed activity when the app comes back on screen.
     */
    public void onActivityChanged(Activity activity);

    public void onActivityResumed(Activity activity);

    public void onActivityPaused(Activity activity);

    public void onActivityDestroyed(Activity activity);

    public void onAppDestroyed();

    public void onAppFront(Activity activity);

    /**
     * Called after removeListener has dropped this listener.
     */
    public void onUnregistered();
  }

  public interface ActivityLifecycleListener extends ActivityStateListener {
  }

  /**
   * Empty implementations of every callback, so a subclass overrides only the ones it needs.
   */
  public static class ActivityStateAdapter implements ActivityStateListener {
    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityChanged(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onAppDestroyed() {
    }

    @Override
    public void onAppFront(Activity activity) {
    }

    @Override
    public void onUnregistered() {
    }
  }

  /**
   * Gives the empty callbacks of ActivityStateAdapter to the ActivityLifecycleListener type.
   */
  public static class ActivityLifecycleAdapter extends ActivityStateAdapter
      implements ActivityLifecycleListener {
  }
}
