package cn.cytara.word;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.message.MessageSnapshotFlow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's part of running the app under Robolectric, as Android does it: the Application from
 * the manifest is already created; this starts the manifest's launcher activity, runs the main
 * looper, creates each activity the app starts and destroys each one that finishes.
 */
public class Host {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Every activity the app asked to start, in order. */
    public final List<Intent> started = new ArrayList<>();

    public static Host launch() {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts this activity instead of the launcher one. */
    public static Host launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        createProviders(app);
        bindServices(app);
        Host host = new Host();
        host.start(intent);
        return host;
    }

    /** Creates each content provider the manifest declares, as Android does when the app starts. */
    @SuppressWarnings("unchecked")
    public static void createProviders(Application app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo p : info.providers == null ? new ProviderInfo[0] : info.providers) {
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(p.name)).create(p);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates each service the manifest declares and answers binds to it with its binder. */
    @SuppressWarnings("unchecked")
    public static void bindServices(Application app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo s : info.services == null ? new ServiceInfo[0] : info.services) {
                ComponentName component = new ComponentName(app.getPackageName(), s.name);
                Intent intent = new Intent().setComponent(component);
                Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(s.name), intent).create().get();
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
            }
            // FileDownloader's service and the app's side share this JVM: a created service takes
            // over the message flow that the app's side reads through MessageSnapshotGate.
            Constructor<?> gate = Class.forName("com.liulishuo.filedownloader.MessageSnapshotGate").getDeclaredConstructor();
            gate.setAccessible(true);
            MessageSnapshotFlow.getImpl().setReceiver((MessageSnapshotFlow.MessageReceiver) gate.newInstance());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps the "paused" flag of the ActivityThread's activity records as Android sets it (true on
     * pause, false on resume), which Robolectric leaves as it was; code that looks for the activity
     * in front through those records (ActivityUtils.getCurrentActivity) then finds it.
     */
    public static void trackPausedRecords(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                setPaused(activity, false);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                setPaused(activity, true);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    static void setPaused(Activity activity, boolean paused) {
        try {
            Class<?> thread = Class.forName("android.app.ActivityThread");
            Field records = thread.getDeclaredField("mActivities");
            records.setAccessible(true);
            for (Object record : ((Map<?, ?>) records.get(thread.getMethod("currentActivityThread").invoke(null))).values()) {
                Field a = record.getClass().getDeclaredField("activity");
                a.setAccessible(true);
                if (a.get(record) == activity) {
                    Field p = record.getClass().getDeclaredField("paused");
                    p.setAccessible(true);
                    p.setBoolean(record, paused);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's active network is up and validated (what NetworkUtils.hasInternetConnection asks). */
    public static void online() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
    }

    /**
     * The user leaves the app (the home button): the front activity pauses and every activity
     * stops, as those under it already are on a device.
     */
    public void leave() {
        stack.get(stack.size() - 1).pause();
        stack.forEach(ActivityController::stop);
    }

    /** Runs the main looper for this much app time, giving network threads real time to answer. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            follow();
        }
    }

    /** Starts what the app asked for and destroys finished activities. */
    public void follow() {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(next);
            start(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> c = stack.remove(i);
                c.pause().stop().destroy();
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).resume();
                }
            }
        }
    }

    /**
     * Plays the outside app (a file picker, say) that the front activity has just started for a
     * result: takes that request before follow() would start it, and hands the front activity
     * this result, as Android does when the picked app finishes.
     */
    public Intent answerOutside(int resultCode, Intent data) {
        Intent request = takeOutside();
        shadowOf(front()).receiveResult(request, resultCode, data);
        return request;
    }

    /**
     * Takes the intent the app has just sent to an outside app (a browser, the store), before
     * follow() would start it, as that app would receive it.
     */
    public Intent takeOutside() {
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        started.add(request);
        return request;
    }

    /** Draws the front activity's window into a PNG file. */
    public void screenshot(String path) throws Exception {
        View decor = front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The visible views with an id or a text, one per line, indented by depth. */
    public static String describe(View view, int depth) {
        StringBuilder b = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String id = "";
        try {
            id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (Exception ignore) {
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            b.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(' ').append(id)
                    .append(text.isEmpty() ? "" : " \"" + (text.length() > 40 ? text.substring(0, 40) + "…" : text) + "\"").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(describe(((ViewGroup) view).getChildAt(i), depth + 1));
            }
        }
        return b.toString();
    }
}
