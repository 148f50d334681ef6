/*
 * A single Robolectric test that walks the launch path a user sees: SplashActivity with its
 * privacy dialog, then the MainActivity it starts, each drawn to a PNG by show. It reuses
 * AppTest's helpers for pressing buttons, idling the looper and waiting. It waits on
 * MainActivity.isOk before the second capture so the server list has loaded.
 */
package com.tencent.tmgp.avg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import gameserver.GameServer;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

// The start: Robolectric hosts the app as Android would. It starts the stand-in game server, launches
// SplashActivity as the launcher does, runs the main looper on, starts each activity asked for, and each
// time prints what is up and saves what shows under target/. Between the two, the user agrees to privacy.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        GameServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        show(splash, "target/start-1.png");
        System.out.println("user: agrees to privacy");
        AppTest.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // 3 s covers both the start of MainActivity and the splash finishing, matching the timings
        // AppTest checks.
        AppTest.idleFor(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // getNextStartedActivity only holds the intent SplashActivity sent, so the activity is
        // built here from that intent.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return MainActivity.isOk;
            }
        });
        show(main, "target/start-2.png");
    }

    /**
     * Draws the window and, if the latest dialog is showing, that dialog on top. It then prints
     * the activity, whether it is finishing and the dialog title, and writes the PNG.
     */
    static void show(Activity activity, String png) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out, which setup does, or the bitmap has no size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String up = "none";
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Shifts the canvas by half the size difference so the dialog is drawn centred, as a
            // dialog window appears. Integer division rounds any odd pixel down.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2, (screen.getHeight() - window.getHeight()) / 2);
            window.draw(canvas);
            up = String.valueOf(shadowOf(dialog).getTitle());
        }
        System.out.println("up: " + activity.getClass().getSimpleName() + ", finishing " + activity.isFinishing()
                + "; dialog: " + up + "; screen: " + png);
        // Quality 100 has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
    }
}
