package cn.cytara.word;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/** Finds views in the front window by their text, the newest popup first, and taps them as a user would. */
public final class Taps {
    private Taps() {
    }

    /** The shown view with exactly this text, searching the views added last first; null if none. */
    public static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? (TextView) view : null;
    }

    /** The last shown text field in the front window (the newest popup's), or null. */
    public static EditText field(Activity activity) {
        return field(activity.getWindow().getDecorView());
    }

    static EditText field(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return view instanceof EditText ? (EditText) view : null;
    }

    /** Clicks the view with this text, or the nearest clickable view holding it. */
    public static void tap(Activity activity, String text) {
        View view = find(activity, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        tap(view);
    }

    /** Clicks this view (an icon, say), or the nearest clickable view holding it, as a finger on it would. */
    public static void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Clicks the view with this id inside the nearest row (ancestor) that also shows this text. */
    public static void tapInRow(Activity activity, String text, int id) {
        View view = find(activity, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        while (view.getParent() instanceof View && ((View) view.getParent()).findViewById(id) == null) {
            view = (View) view.getParent();
        }
        ((View) view.getParent()).findViewById(id).performClick();
    }
}
