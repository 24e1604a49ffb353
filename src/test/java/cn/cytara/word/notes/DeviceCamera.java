package cn.cytara.word.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import cn.cytara.word.Host;

import java.io.OutputStream;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Plays the device's camera app for the tests: installed, and taking the picture the app asks for. */
final class DeviceCamera {
    private DeviceCamera() {
    }

    /** A camera app on the device that answers MediaStore.ACTION_IMAGE_CAPTURE. */
    static void install(Application app) {
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, capture);
    }

    /**
     * Runs the app as Host.run does, starting the app's own screens, until it asks the camera for
     * a picture; returns that request.
     */
    static Intent awaitCapture(Host host) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())) {
                    return next;
                }
                host.started.add(next);
                host.start(next);
            }
            host.follow();
        }
        throw new AssertionError("the camera was not asked");
    }

    /** Takes the picture: writes it where the request says, and answers the activity that asked. */
    static void shoot(Activity asker, Intent request, Bitmap picture) throws Exception {
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = asker.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(asker).receiveResult(request, Activity.RESULT_OK, new Intent());
    }
}
