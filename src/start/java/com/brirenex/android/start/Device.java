package com.brirenex.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brirenex.stubs.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's part that Robolectric leaves to its caller: it starts the services and activities
 * that the app asks for, runs the main looper, and points the app's server hostnames at the
 * stand-in server on this machine.
 */
public final class Device {

    private static final Map<String, ServiceController<? extends Service>> sRunning =
            new HashMap<String, ServiceController<? extends Service>>();

    private Device() {
    }

    /** Starts the stand-in server and routes plain HTTP through it, whatever the host name. */
    public static StubServer startServers() throws IOException {
        StubServer server = StubServer.start(0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        return server;
    }

    /** Runs the started and stopped services and the main looper until nothing is pending. */
    public static void settle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent intent;
            while ((intent = app.getNextStartedService()) != null) {
                busy = true;
                startService(intent);
            }
            while ((intent = app.getNextStoppedService()) != null) {
                busy = true;
                ServiceController<? extends Service> controller = sRunning.remove(intent.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                }
            }
        }
    }

    /** Opens the manifest's launcher activity, as the device's launcher does. */
    public static Activity launchApp() {
        Context app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity that the app asked for last, or returns null when it asked for none. */
    public static Activity launchNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : launch(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
            if (IntentService.class.isAssignableFrom(type)) {
                // An IntentService handles each intent once and stops; here on the calling thread.
                Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent().destroy();
            } else {
                ServiceController<? extends Service> controller = sRunning.get(name);
                if (controller == null) {
                    controller = Robolectric.buildService(type, intent).create();
                    sRunning.put(name, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
