/*
 * Counts the app's activities that are started and not yet stopped, using the application's
 * lifecycle callbacks. When the count goes from zero to one, every listener is told the app is in
 * the foreground. When it goes from one to zero, every listener is told it is in the background.
 * The other callbacks do nothing, and nothing is counted until init has registered the instance
 * with the Application.
 */
package com.lordalio.datahub.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether any activity of the app is visible, and tells its listeners when the app comes
 * to the foreground or goes to the background.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Copy-on-write, so a listener added while a loop is notifying does not break that loop and is
     * not seen by it.
     */
    private final List<Listener> _listeners = new CopyOnWriteArrayList<>();
    /**
     * Started minus stopped activities; for example, two starts and one stop leave 1, which still
     * counts as foreground.
     */
    private int _startedCount;

    public static Foreground init(Application application) {
        Foreground foreground = new Foreground();
        application.registerActivityLifecycleCallbacks(foreground);
        return foreground;
    }

    public boolean isForeground() {
        return _startedCount > 0;
    }

    public void addListener(Listener listener) {
        _listeners.add(listener);
    }

    /**
     * Matches by class and its subclasses, so a caller can avoid adding a second listener of the
     * same kind.
     */
    public boolean containsForegroundListener(Class<?> listenerClass) {
        for (Listener listener : _listeners) {
            if (listenerClass.isInstance(listener))
                return true;
        }
        return false;
    }

    // The next activity starts before the previous one stops, so moving between screens of the
    // app keeps the count above zero and tells nobody.
    @Override
    public void onActivityStarted(Activity activity) {
        if (_startedCount++ == 0) {
            for (Listener listener : _listeners)
                listener.onBecameForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decrements first and then compares, so only the stop that takes the count from one to
        // zero notifies.
        if (--_startedCount == 0) {
            for (Listener listener : _listeners)
                listener.onBecameBackground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
