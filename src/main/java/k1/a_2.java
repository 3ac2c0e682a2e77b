package k1;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

class a_2 implements h_2 {
    /**
     * The weak set drops listeners nothing else references, even without a call to a().
     */
    private final Set<i_2> a = Collections.newSetFromMap(new WeakHashMap<i_2,Boolean>());
    private boolean c;
    private boolean b;

    @Override
    public void a(i_2 listener) {
        a.remove(listener);
    }

    /**
     * A new listener at once gets the current state. Destroyed takes priority over started, and
     * the default is stopped.
     */
    @Override
    public void b(i_2 listener) {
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
        for (i_2 listener : r1.j_2.i(a)) {
            listener.onDestroy();
        }
    }

    void d() {
        b = true;
        for (i_2 listener : r1.j_2.i(a)) {
            listener.onStart();
        }
    }

    void e() {
        b = false;
        for (i_2 listener : r1.j_2.i(a)) {
            listener.onStop();
        }
    }
}
