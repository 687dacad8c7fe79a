/*
 * Starts the app the way a phone's launcher would and records what it shows. When the backend.data
 * system property names a folder, every regular file in it is served under its path relative to
 * that folder before the launch. The activity named by the package's launch intent is built, given
 * two seconds to run, then its visible texts are printed and its window is drawn to a PNG.
 */
package com.torbelor.njmotecpark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * The start (README): launches the manifest's launcher activity as a phone's launcher would, prints
 * the texts on the screen and writes target/screen.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        String given = System.getProperty("backend.data");
        if (given != null) {
            final Path from = Paths.get(given);
            try (Stream<Path> paths = Files.walk(from)) {
                // Stream has no for-each, so its iterator method is cast to Iterable; the try
                // closes the directory walk. A file at data/api/list.json under the folder data is
                // served as api/list.json.
                for (Path path : (Iterable<Path>) paths::iterator) {
                    if (Files.isRegularFile(path)) {
                        serve(from.relativize(path).toString(), Files.readAllBytes(path));
                    }
                }
            }
        }
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent carries the launcher activity's class name, loaded here by name so
        // that whichever activity the manifest marks as the launcher is built.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // waitFor is used as a pause: its condition only becomes true once two seconds have
        // passed, giving the launched activity's posted work time to run.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + launcher.getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
