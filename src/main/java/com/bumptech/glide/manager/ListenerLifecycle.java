/*
 * Keeps a weakly held set of lifecycle listeners and sends start, stop and destroy callbacks to
 * each of them. It also replays the current state to every listener as it is added. The
 * package-private onStart, onStop and onDestroy set the flags first and then notify through
 * Util.getSnapshot of the set, so addListener sees the new state at once.
 */
package com.bumptech.glide.manager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

class ListenerLifecycle implements Lifecycle {
    /**
     * The weak set drops listeners nothing else references, even without a call to removeListener().
     */
    private final Set<LifecycleListener> lifecycleListeners = Collections.newSetFromMap(new WeakHashMap<LifecycleListener,Boolean>());
    /**
     * Once set, every later addListener call delivers onDestroy instead of the start or stop
     * state.
     */
    private boolean isDestroyed;
    /**
     * Toggled by onStart and onStop, and read by addListener only when isDestroyed is false.
     */
    private boolean isStarted;

    @Override
    public void removeListener(LifecycleListener listener) {
        // Removing a listener that was never added, or that the weak map has already dropped,
        // leaves the set unchanged.
        lifecycleListeners.remove(listener);
    }

    /**
     * A new listener at once gets the current state. Destroyed takes priority over started, and
     * the default is stopped.
     */
    @Override
    public void addListener(LifecycleListener listener) {
        // Adding the same listener twice keeps one entry, but the current state is delivered to it
        // again.
        lifecycleListeners.add(listener);
        if (isDestroyed) {
            listener.onDestroy();
        } else if (isStarted) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    void onDestroy() {
        // Nothing in this class clears this flag.
        isDestroyed = true;
        for (LifecycleListener listener : com.bumptech.glide.util.Util.getSnapshot(lifecycleListeners)) {
            listener.onDestroy();
        }
    }

    void onStart() {
        isStarted = true;
        for (LifecycleListener listener : com.bumptech.glide.util.Util.getSnapshot(lifecycleListeners)) {
            listener.onStart();
        }
    }

    void onStop() {
        // Stopping after destroy still sends onStop to every listener and leaves isDestroyed set.
        isStarted = false;
        for (LifecycleListener listener : com.bumptech.glide.util.Util.getSnapshot(lifecycleListeners)) {
            listener.onStop();
        }
    }
}
