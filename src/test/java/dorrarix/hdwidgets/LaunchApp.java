/*
 * Builds the app's launcher activity under Robolectric, forces its window to a real size, and
 * draws it into a bitmap that is saved as a PNG. It then walks the same view tree for visible
 * text. Every step sits inside one try, so any failure, including one thrown while creating the
 * application or activity, turns into a stack trace in the text file. The text file is always
 * written at the end, and its contents are printed to standard output.
 */
package dorrarix.hdwidgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start command (see README): Robolectric plays the device. It creates the application named
 * in the manifest, launches the manifest's launcher activity, and saves what the screen shows as
 * target/screen.png and its visible text as target/screen.txt. It is not run by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Relative paths, so both files land under the directory the test runner was started from,
        // and each run overwrites them.
        File png = new File("target/screen.png");
        File txt = new File("target/screen.txt");
        StringBuilder text = new StringBuilder();
        // Throwable rather than Exception, so errors such as a missing class or a failed assertion
        // also end up in screen.txt.
        try {
            Context app = RuntimeEnvironment.getApplication();
            // An installed apk is always signed: give it a (debug) signature, as a device would.
            Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .signatures = new Signature[] {new Signature("0a0b0c0d")};
            // Resolved from the manifest's launcher entry; if the app has none this is null, and
            // the NullPointerException on the next line is reported as a failed start.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start, resume and visible, as a device
            // launch would.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView().getRootView();
            // A window that has not been laid out reports 0, so a phone-sized 1080 by 1920 is used
            // instead and draw has a non-empty target.
            int width = root.getWidth() > 0 ? root.getWidth() : 1080;
            int height = root.getHeight() > 0 ? root.getHeight() : 1920;
            // Measuring with EXACTLY and then laying out gives every child a size; otherwise draw
            // would paint nothing for views that were never laid out.
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The first line names the activity that actually came up, followed by the texts in
            // tree order.
            text.append(activity.getClass().getName()).append('\n');
            collectText(root, text);
        } catch (Throwable e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            text.append("The app did not start:\n").append(trace);
        }
        Files.write(txt.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println(text);
    }

    /**
     * Depth-first, parent before children. isShown is false for any view under a hidden ancestor,
     * so a whole hidden subtree is skipped at its root.
     */
    private static void collectText(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence s = ((TextView) view).getText();
            // Text that is blank after trimming is left out, so empty labels add no blank lines.
            if (s != null && s.toString().trim().length() > 0) {
                out.append(s.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
