/*
 * Checks the two services under Robolectric. MainService asks to be restarted, cannot be bound and
 * is declared in the manifest. The notification listener is declared with its bind permission and
 * starts MainService when the ActivityManager does not report it running. setUp resets
 * ServiceUtil's static instance and records the live threads; tearDown stops the Timer threads
 * started since then.
 */
package com.nornenor.chome.service;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.service.notification.NotificationListenerService;

import com.nornenor.chome.util.ServiceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import static com.nornenor.chome.SignInTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Set<Thread> threadsBefore;

    @Before
    public void setUp() throws Exception {
        // A snapshot, so threads started during the test can be told apart from ones already
        // running.
        threadsBefore = Thread.getAllStackTraces().keySet();
        // ServiceUtil keeps the first context it was given: let it take this test's application
        Field instance = ServiceUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Sets the static field to null, so the next call builds it again from this test's
        // application.
        instance.set(null, null);
    }

    @After
    @SuppressWarnings("removal")
    public void tearDown() {
        // The listener's last timer is never cancelled: stop it so it doesn't run on into later tests.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // "Timer-" is the default name prefix of java.util.Timer threads.
            if (!threadsBefore.contains(thread) && thread.getName().startsWith("Timer-")) {
                // The empty handler keeps the ThreadDeath thrown by stop() from being reported;
                // stop() is deprecated for removal, hence the suppression.
                thread.setUncaughtExceptionHandler((t, e) -> { });
                thread.stop();
            }
        }
    }

    @Test
    public void mainServiceIsStartedNotBound() throws Exception {
        MainService service = Robolectric.buildService(MainService.class).create().get();
        // START_STICKY asks the system to recreate the service after it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
        assertNull(service.onBind(new Intent()));
        // getServiceInfo throws if the service is not declared in the manifest, so this line acts
        // as an assertion.
        app.getPackageManager().getServiceInfo(new ComponentName(app, MainService.class), 0);
    }

    @Test
    public void notificationsStartMainServiceWhenItIsNotRunning() throws Exception {
        List<ResolveInfo> listeners = app.getPackageManager().queryIntentServices(
                new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0);
        assertEquals(MyNotificationService.class.getName(), listeners.get(0).serviceInfo.name);
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", listeners.get(0).serviceInfo.permission);

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MainService.class);
        ActivityManager activityManager = app.getSystemService(ActivityManager.class);
        // Makes the ActivityManager report MainService as running.
        shadowOf(activityManager).setServices(Collections.singletonList(running));
        // created: its first check comes a second later and finds MainService running
        MyNotificationService listener = Robolectric.buildService(MyNotificationService.class).create().get();
        // Waits past the first check, which comes about a second after creation.
        Thread.sleep(1300);
        assertNull(shadowOf(app).getNextStartedService());

        // An empty list means MainService is not running, so each event should start it.
        shadowOf(activityManager).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        listener.onNotificationPosted(null);
        assertEquals(MainService.class.getName(), nextStartedService().getComponent().getClassName());
        listener.onNotificationRemoved(null);
        assertEquals(MainService.class.getName(), nextStartedService().getComponent().getClassName());
        // each event starts the check again in place of the one before: one timer thread is left
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !threadsBefore.contains(t) && t.getName().startsWith("Timer-")).count() == 1);
    }

    /**
     * Polls up to 100 times at 30 ms intervals, about 3 s, and returns null if no service was
     * started.
     */
    private Intent nextStartedService() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(30);
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }
}
