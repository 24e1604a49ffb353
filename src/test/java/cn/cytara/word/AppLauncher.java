package cn.cytara.word;

import android.content.Intent;

import backend.StandInServer;

import cn.cytara.word.notes.ShadowJQApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): starts the stand-in server, points the app at it, starts the manifest's
 * launcher activity as Android does (or the activity -Drun.activity names), runs the main looper,
 * prints the activity in front and its views, and saves a screenshot. Run by RunApp, not by Surefire.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = ShadowJQApplication.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            AppTestBase.pointAt(RuntimeEnvironment.getApplication(), server.baseUrl);
            String activity = System.getProperty("run.activity", "");
            Host host = activity.isEmpty() ? Host.launch() : Host.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), activity));
            host.run(Long.getLong("run.millis", 3000));
            System.out.println("Activity in front: " + host.front().getClass().getName());
            System.out.print(Host.describe(host.front().getWindow().getDecorView(), 1));
            System.out.println("Requests to the stand-in server: " + server.requests);
            String shot = System.getProperty("run.screenshot", "target/start.png");
            host.screenshot(shot);
            System.out.println("Screenshot: " + shot);
        } finally {
            server.stop();
        }
    }
}
