package com.ixreren.zcfoul;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreren.zcfoul.activity.GuideActivity;
import com.ixreren.zcfoul.activity.MainActivity;
import com.ixreren.zcfoul.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import stub.backend.BackendServer;

/**
 * The start command (mvn -B test -Dtest=StartApp; left out of the normal test run): the backend stand-in on
 * 127.0.0.1, then the app from MyApplication and SplashActivity through the first start's guide (a tap) to
 * MainActivity; prints the texts the main screen shows and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = TestSupport.backend();
        System.out.println("backend stand-in on " + backend.url() + "/");
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the splash to write "need_up" to the "config" preferences, then gives the
        // looper a further second so work it posted with a delay can run.
        TestSupport.idleUntil(() -> app.getSharedPreferences("config", Context.MODE_PRIVATE).contains("need_up"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric does not start activities on its own, so the intent the splash fired is
        // taken from its shadow and built by hand.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        System.out.println("screen: " + guide.getClass().getName() + " (first start), tapped");
        // The tap on content_tv is what makes the guide start the next screen, which is then built
        // as MainActivity.
        guide.findViewById(R.id.content_tv).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(guide).getNextStartedActivity())
                .setup().get();
        System.out.println("screen: " + main.getClass().getName());
        TestSupport.idleUntil(() -> {
            ListView feed = main.findViewById(R.id.home_lv);
            return feed != null && feed.getAdapter() != null;
        });
        // About two seconds more, in 50 ms looper steps with real sleeps in between, so late
        // replies from background threads land before the capture.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        View decor = main.getWindow().getDecorView();
        print(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path can be set with -Dzcfoul.screenshot, and the parent folders are created so the
        // default target path also works.
        File png = new File(System.getProperty("zcfoul.screenshot", "target/start-screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    /** The texts on screen, top to bottom as the views are laid out. */
    private static void print(View v) {
        // Skips hidden views and views wholly off the window, together with their children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  | " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
