package cn.torrofen.actapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.torrofen.actapp.server.ActServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

/**
 * Starts the app the way a launcher would, inside Robolectric: resolves the MAIN/LAUNCHER activity
 * from the manifest, starts it, lets its animations/timers run, follows every activity it starts
 * (up to a few hops) and writes a PNG of each screen to target/appstart/. It launches twice: the first
 * run shows the guide, a later run goes on to the login screen. Not a test of the job: its
 * name does not match Surefire's default includes, so plain {@code mvn test} skips it.
 *
 * <pre>
 *   mvn -q test-compile exec:exec@app-start          (console output, exit code of the run)
 *   mvn -q test -Dtest=AppStart                       (same, output in target/surefire-reports)
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private static final int MAX_SCREENS = Integer.getInteger("appstart.screens", 5);
    private static final long SCREEN_MILLIS = Long.getLong("appstart.millis", 3000);

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out; // the app's android.util.Log output
        File outDir = new File("target/appstart");
        outDir.mkdirs();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        launch.setComponent(new ComponentName(launchers.get(0).activityInfo.packageName,
                launchers.get(0).activityInfo.name));
        log("application " + RuntimeEnvironment.getApplication().getClass().getName());

        ActServer server = ActServer.start(); // the server's replacement, in-process
        try {
            for (int run = 1; run <= 2; run++) {
                log("launch " + run);
                follow(launch, outDir, run);
            }
        } finally {
            server.stop();
        }
    }

    private void follow(Intent launch, File outDir, int run) throws Exception {
        Intent next = launch;
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            Class<? extends Activity> cls =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            log("screen " + screen + ": starting " + cls.getName());
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            File png = new File(outDir, String.format("%d-%02d-%s.png", run, screen, cls.getSimpleName()));
            Screenshots.capture(activity, png);
            log("  texts: " + texts(activity.getWindow().getDecorView(), new StringBuilder()));
            log("  screenshot: " + png.getPath());
            // Let timers / animations of this screen run for a while (fake clock).
            Loopers.idleInFrames(SCREEN_MILLIS);
            next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                log("  started a non-explicit intent " + next + "; stopping here");
                next = null;
            }
            log("  finishing=" + activity.isFinishing() + (next == null ? ", no further activity started" : ""));
        }
    }

    private static StringBuilder texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown()) {
            sb.append('[').append(((TextView) v).getText()).append("] ");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
        return sb;
    }

    private static void log(String s) {
        System.out.println("[AppStart] " + s);
    }
}
