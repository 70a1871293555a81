/*
 * Walks the app from its launcher activity the way the system would, starting each activity it
 * launches in turn, with the local servers answering from the stubs/data files. For each screen it
 * prints the visible texts and saves a PNG of its window; dialogs that appear while an activity is
 * waiting are captured as screens of their own. The screens field numbers every capture across the
 * walk, and that number appears both in the printed heading and in the file name.
 */
package mobile.football.plus.guide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServers;

/**
 * The README's start command (not part of the test run): starts the stand-in servers with the data
 * of stubs/data, launches the manifest's launcher activity under Robolectric, follows the
 * activities it starts as the system would, and prints what each screen shows, saving a PNG of
 * each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Incremented by show before use, so the first screen is numbered 1.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        StandIns.start();
        StandInServers.serveDefaults(Paths.get("stubs", "data"));
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so the walk starts where a user's tap
        // would.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // At most six activities are followed; the walk ends early once an activity starts no
        // other.
        for (int i = 0; next != null && i < 6; i++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            Dialog shown = null;
            // Up to 100 rounds of 100 ms, about 10 seconds, waiting for the activity to start
            // another; each newly shown dialog is captured once.
            for (int wait = 0; wait < 100 && shadowOf(app).peekNextStartedActivity() == null; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing() && dialog != shown) {
                    shown = dialog;
                    show(type.getSimpleName() + " dialog", dialog.getWindow().getDecorView());
                }
                Thread.sleep(100);
            }
            // The activity itself is captured after its wait, with any dialog it showed during
            // that time.
            show(type.getSimpleName() + " \"" + activity.getTitle() + "\"", activity.getWindow().getDecorView());
            // Consumes the recorded start; null ends the walk.
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    private void show(String name, View root) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== screen " + (++screens) + ": " + name + texts);
        // Views not yet laid out have zero size, so they are printed but not drawn.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // For example, the third capture named "Main dialog" is saved as
            // target/screens/3-Main.png.
            File file = new File("target/screens/" + screens + "-" + name.split(" ")[0] + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // Invisible or gone views are skipped with their whole subtree, so only on-screen text is
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
