/*
 * Starts the app from the activity its manifest marks as the launcher and saves a picture of the
 * screen that activity opens. Each step relies on the one before: the manifest text gives the
 * launcher class, the looper clock passes the splash delay, the started intent gives the next
 * class, and that screen's window is drawn to a bitmap.
 */
package dorrirel.httpbeautyonclick.ae.beauty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.WebService;

/**
 * Starts the app as Android would, under Robolectric: the web service replacement up, the
 * launcher activity of the manifest started, its splash delay let pass, then the activity it
 * opens started and drawn to target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The returned service is not kept; only its running matters while the app makes its
        // calls.
        WebService.start();
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), StandardCharsets.UTF_8);
        // Matches the first activity declared with a relative name (".Name") whose intent filter
        // begins with the MAIN action; group 1 is the name without the dot. Attribute order and
        // spacing must match the manifest text exactly.
        Matcher launcher = Pattern.compile("<activity android:name=\"\\.(\\w+)\">\\s*<intent-filter>\\s*<action android:name=\"android.intent.action.MAIN\"").matcher(manifest);
        // The result is not checked; if nothing matched, group(1) below throws
        // IllegalStateException.
        launcher.find();
        // The dot-less name is appended to this test's package to form the class name.
        Class<? extends Activity> launcherClass = Class.forName(getClass().getPackage().getName() + "." + launcher.group(1)).asSubclass(Activity.class);

        Activity splash = Robolectric.buildActivity(launcherClass).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        // The opened class is read from the intent rather than fixed, and the intent is passed on
        // so its extras arrive.
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs what the new screen posted while starting, before it is drawn.
        ShadowLooper.idleMainLooper();

        View root = shown.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Native graphics mode makes the drawing
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcherClass.getSimpleName() + ", which opened " + shown.getClass().getSimpleName() + "; its screen is in target/start.png");
    }
}
