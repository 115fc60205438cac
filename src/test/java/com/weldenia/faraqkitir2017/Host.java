/*
 * Plays the host's part in tests that need the app's services. The constructor mounts storage,
 * gives every media source a ten-second length, creates one AudioCacheService and one
 * AudioService, and registers their binders so binds resolve to these instances. run() then drains
 * every service start the app made: intents for the two bound services go to those same instances
 * through onStartCommand, and any other intent is run as an IntentService by handle. The main
 * looper is idled after each intent.
 */
package com.weldenia.faraqkitir2017;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the Android host's part for tests and the start example: mounted storage, the device's
 * decoder (every
 * track lasts ten seconds), binding the app's two bound services, and running the services that
 * the app starts.
 */
final class Host {
    final Application app = RuntimeEnvironment.getApplication();
    final AudioCacheService cache;
    final AudioService audio;

    Host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MediaInfo(10000, 0): every source lasts ten seconds and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // The cache's binder is registered before AudioService is created, so a bind to the cache
        // during that creation returns this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        audio = Robolectric.buildService(AudioService.class).create().get();
        // Screens that bind AudioService get this instance, the same one run() sends started
        // intents to, so state is shared between both paths.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
    }

    /** Runs what the app started and the main looper until both are quiet. */
    void run() throws Exception {
        // Runs work posted before run() so services it starts are already queued.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService is read again on every pass, so services started while handling an
        // intent are run in the same loop.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            Class<?> type = Class.forName(started.getComponent().getClassName());
            if (started.getAction() == null && type == AudioCacheService.class) {
                continue; // Robolectric lists bindService calls among the started services.
            } else if (type == AudioService.class) {
                audio.onStartCommand(started, 0, 1);
            } else if (type == AudioCacheService.class) {
                cache.onStartCommand(started, 0, 1);
            } else {
                handle(started);
            }
            // Handling may post work or start further services, so the looper is idled before the
            // next intent is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs an intent the app sent to one of its IntentServices, on this thread. */
    static void handle(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the component is not an IntentService; a new
        // instance is built for every intent, so nothing carries over between calls.
        Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
        handle(Robolectric.buildIntentService(type, intent).create().get(), intent);
    }

    /** Runs an intent on the given IntentService instance, on this thread. */
    static void handle(Service service, Intent intent) throws Exception {
        // onHandleIntent is protected, so it is reached by reflection; it runs on the calling
        // thread, and any exception it throws comes back wrapped in InvocationTargetException.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }
}
