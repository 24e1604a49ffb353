/*
 * Finds the foreground activity by reading, through reflection, the activity records held by the
 * process's ActivityThread and returning the first one not marked paused.
 */
package cc.norsavio.utilslib.utils;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.Map;

public class ActivityUtils {
    public static Activity getCurrentActivity() {
        try {
            Class<?> ActivityThread = Class.forName("android.app.ActivityThread");
            Object currentActivityThreadMethod = ActivityThread.getMethod("currentActivityThread").invoke(null);
            Field mActivityListField = ActivityThread.getDeclaredField("mActivities");
            mActivityListField.setAccessible(true);
            Map activities = (Map) mActivityListField.get(currentActivityThreadMethod);
            // The first record whose paused flag is false wins; if several are unpaused, the map's
            // iteration order decides which one comes back.
            for (Object next : activities.values()) {
                Class<?> activityRecordClass = next.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(next)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(next);
                }
            }
        } catch (Exception e) {
            // Any reflective failure, such as a missing field, is printed and falls through to
            // null, the same result as when every record is paused.
            e.printStackTrace();
        }
        return null;
    }
}
