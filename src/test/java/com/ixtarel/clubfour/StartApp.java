/*
 * A single test whose output is console text and an image rather than assertions. It waits for the
 * launcher to finish and starts the activity the launcher asked for. It then walks that window's
 * view tree and draws the tree into a bitmap.
 */
package com.ixtarel.clubfour;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtarel.clubfour.views.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start command: opens the launcher against the backend replacement, prints the screen's texts and writes a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ClubTestBase {

    @Test
    public void start() throws Exception {
        Activity main = launch(MainActivity.class);
        waitFor(main::isFinishing);
        Activity screen = follow(main);
        // A condition that is always true still idles the main looper once, so work the new screen
        // posted runs before it is read.
        waitFor(() -> true);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so a target directory must exist under the working directory; PNG
        // is lossless, so the quality argument of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all its children, so only shown text
        // is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
