/*
 * Wraps the AndroidX activity-result permission request in an Observable that does nothing until
 * it is subscribed. Each subscription either answers at once from the current grant state, or
 * registers a one-off launcher, starts the system request and emits one boolean when the callback
 * returns. The emitter's cancellable unregisters that launcher when the stream completes or the
 * subscriber disposes it.
 */
package org.privevio.lib.permissions;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * Requests runtime permissions through the activity and reports the outcome as an Observable.
 */
public class RxPermissions {

    /**
     * Shared by all instances, so every registration gets a distinct key, such as RxPermissions#0
     * and then RxPermissions#1.
     */
    private static final AtomicInteger nextKey = new AtomicInteger();

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Emits true if every permission is granted, false otherwise, then completes. Permissions
     * already granted are reported at once; otherwise the system request is shown.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                // An empty permissions array passes this check, so it emits true without any
                // system request.
                if (isGranted(permissions)) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                // This form of register takes a key instead of a lifecycle owner, so it can run
                // after the activity has started. The caller must unregister it, which the
                // cancellable below does.
                final ActivityResultLauncher<String[]> launcher = activity.getActivityResultRegistry().register(
                        "RxPermissions#" + nextKey.getAndIncrement(),
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        new ActivityResultCallback<Map<String, Boolean>>() {
                            @Override
                            public void onActivityResult(Map<String, Boolean> result) {
                                boolean granted = true;
                                // A cancelled request returns no results, which counts as denied.
                                for (String permission : permissions) {
                                    // result.get returns null for a permission missing from the
                                    // map, so a missing entry fails just like an explicit false.
                                    // For example, asking for camera and storage and getting back
                                    // only {camera=true} emits false.
                                    if (!Boolean.TRUE.equals(result.get(permission))) {
                                        granted = false;
                                    }
                                }
                                emitter.onNext(granted);
                                emitter.onComplete();
                            }
                        });
                // Runs once the emitter completes or is disposed.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        launcher.unregister();
                    }
                });
                // The launch comes after setCancellable, so the launcher is already tied to the
                // emitter's disposal by the time a result can arrive.
                launcher.launch(permissions);
            }
        });
    }

    private boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
