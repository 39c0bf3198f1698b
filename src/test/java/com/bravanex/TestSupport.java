package com.bravanex;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bravanex.model.Model;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a new start of the app, and the platform's part in running services. */
public class TestSupport {
    public static final long DAY = ApplicationConstants.MILLIS_PER_DAY;

    /** Drops the Model singleton, as a new process would, and loads a new one from its file. */
    public static Model freshModel() throws Exception {
        // Every test that needs a fresh start depends on the field name "instance".
        Field instance = Model.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so no object is passed and null becomes the new value.
        instance.set(null, null);
        return Model.getModel(RuntimeEnvironment.getApplication());
    }

    /** Runs each queued service intent through its real IntentService, as the platform would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void runQueuedServices() throws Exception {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        // onHandleIntent is protected; calling it directly runs the work at once on the test
        // thread.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // The queue is read again after each service, so services started while one is handled
        // also run in this call.
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            // Each queued intent must name an IntentService subclass, or invoke throws.
            Class service = Class.forName(intent.getComponent().getClassName());
            handle.invoke(Robolectric.buildService(service, intent).create().get(), intent);
        }
    }

    public static void idle() {
        // Runs everything already posted to the main looper, such as broadcasts and AsyncTask
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static Date daysAgo(int days) {
        // days is widened to long because DAY is long, so 1600 days does not overflow int; the
        // current time of day is kept.
        return new Date(System.currentTimeMillis() - days * DAY);
    }
}
