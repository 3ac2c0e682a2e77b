/*
 * Tests two things under Robolectric: how ListenerLifecycle replays its state to new listeners and
 * passes on later changes, and how PermissionConnectivityMonitorFactory picks a monitor. The
 * lifecycle test mixes adds, one removal and state changes. Each recorder's call list then shows
 * the state it got on being added and every change it saw afterwards. The factory test denies and
 * then grants ACCESS_NETWORK_STATE on the Robolectric application, building a monitor after each.
 */
package com.bumptech.glide.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The lifecycle reaches every listener; the monitor factory works with and without the permission. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleAndMonitorTest {
    /**
     * Stores each callback as a plain string in arrival order, so a listener's whole history is
     * checked with one list equality.
     */
    static class Recorder implements LifecycleListener {
        final List<String> calls = new ArrayList<>();

        @Override public void onStart() { calls.add("start"); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void onDestroy() { calls.add("destroy"); }
    }

    @Test
    public void listenersGetTheStateAndEveryChange() {
        ListenerLifecycle lifecycle = new ListenerLifecycle();
        Recorder first = new Recorder();
        lifecycle.addListener(first);
        lifecycle.onStart();
        Recorder second = new Recorder();
        lifecycle.addListener(second);
        lifecycle.onStop();
        Recorder removed = new Recorder();
        lifecycle.addListener(removed);
        lifecycle.removeListener(removed);
        lifecycle.onDestroy();
        lifecycle.onStart();
        Recorder late = new Recorder();
        lifecycle.addListener(late);
        // first is added before any change and gets stop at once, so the starting state replays as
        // stopped. The onStart after onDestroy still reaches it.
        assertEquals(List.of("stop", "start", "stop", "destroy", "start"), first.calls);
        assertEquals(List.of("start", "stop", "destroy", "start"), second.calls);
        // removed only got the stop replayed when it was added. Removing it before onDestroy kept
        // every later change from reaching it.
        assertEquals(List.of("stop"), removed.calls);
        // destroyed wins over started
        assertEquals(List.of("destroy"), late.calls);
    }

    @Test
    public void factoryBuildsAMonitorWithAndWithoutThePermission() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityMonitor.ConnectivityListener listener = connected -> { };
        // With the permission denied the factory must return NullConnectivityMonitor; once it is
        // granted, a second build returns DefaultConnectivityMonitor.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertTrue(new PermissionConnectivityMonitorFactory().build(app, listener) instanceof NullConnectivityMonitor);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertTrue(new PermissionConnectivityMonitorFactory().build(app, listener) instanceof DefaultConnectivityMonitor);
    }
}
