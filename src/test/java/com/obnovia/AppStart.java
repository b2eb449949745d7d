/*
 * Renders the launcher screen once its categories have loaded and saves it as a PNG under target.
 * It starts ControlTabActivity and waits until the category list has an adapter and
 * Constants.list_state is filled. It then draws the window's decor view into a bitmap of the same
 * size. NATIVE graphics mode lets the Canvas draw real pixels.
 */
package com.obnovia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnovia.utils.Constants;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start: the app's launcher screen under Robolectric, against the backend stand-in,
 * drawn into target/screen.png. Not part of the test run (mvn -q test -Dtest=AppStart).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends BaseTest {

    @Test
    public void start() throws Exception {
        ControlTabActivity activity = startApp();
        final RecyclerView categories = (RecyclerView) activity.findViewById(R.id.rv_category);
        // Waiting on both conditions means the picture holds the category list and the loaded
        // states.
        waitFor(() -> categories.getAdapter() != null && !Constants.list_state.isEmpty());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }
}
