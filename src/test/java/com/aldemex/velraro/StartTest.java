/*
 * Starts the program through MenuRun and checks that the main layout is shown, then clicks play
 * and waits for the stage layout, saving a PNG of the window after each step. Native graphics mode
 * makes the drawing produce real pixels. The fixed 800x480 landscape qualifiers fix the size of
 * the pictures.
 */
package com.aldemex.velraro;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start, as a device starts it: the main menu, then the stage screen, each saved as
 * a picture under target/ (main-menu.png, stage-select.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {
    /**
     * Draws the window's decor view at its current size into an ARGB_8888 bitmap and writes it as
     * PNG, where the quality value has no effect. The target directory must already exist, or
     * FileOutputStream throws.
     */
    private static void save(MenuRun run, String name) throws Exception {
        View screen = run.main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        MenuRun run = new MenuRun();
        assertTrue(run.view(R.id.mainLayout).isShown());
        save(run, "main-menu.png");
        run.click(R.id.play_main);
        // the book opens, and the worlds show 1.5 s later
        run.worlds();
        assertTrue(run.view(R.id.stageLayout).isShown());
        save(run, "stage-select.png");
        run.close();
    }
}
