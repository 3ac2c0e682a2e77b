package com.bumptech.glide.manager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

class a_2 implements Lifecycle {
    /**
     * The weak set drops listeners nothing else references, even without a call to a().
     */
    private final Set<LifecycleListener> a = Collections.newSetFromMap(new WeakHashMap<LifecycleListener,Boolean>());
    private boolean c;
    private boolean b;

    @Override
    public void removeListener(LifecycleListener listener) {
        a.remove(listener);
    }

    /**
     * A new listener at once gets the current state. Destroyed takes priority over started, and
     * the default is stopped.
     */
    @Override
    public void addListener(LifecycleListener listener) {
        a.add(listener);
        if (c) {
            listener.onDestroy();
        } else if (b) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    void c() {
        // Nothing in this class clears this flag.
        c = true;
        for (LifecycleListener listener : com.bumptech.glide.util.Util.getSnapshot(a)) {
            listener.onDestroy();
        }
    }

    void d() {
        b = true;
        for (LifecycleListener listener : com.bumptech.glide.util.Util.getSnapshot(a)) {
            listener.onStart();
        }
    }

    void e() {
        b = false;
        for (LifecycleListener listener : com.bumptech.glide.util.Util.getSnapshot(a)) {
            listener.onStop();
        }
    }
}
