/*
 * Opens the app's launcher activity the way a device would, checks that it is ListGroupsActivity,
 * and renders its whole window at 480×800 into a PNG file. It then walks the view tree for shown
 * text and asserts that the empty-groups message is among it.
 */
package com.belrorio.randomteamgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: the launcher activity, opened from the package manager's launch intent as
 * a device would. Saves target/screen.png and prints the visible text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensTheGroupsScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // If the manifest declares no launcher activity this intent is null, and the next line
        // fails with a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        // setup() drives the activity through create, start, resume and visible, so its layout is
        // attached before the window is drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(ListGroupsActivity.class, launcher);

        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs force the window to 480×800; measure and layout must come before draw, or
        // the views have no size and nothing is painted.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or this throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        List<String> texts = new ArrayList<>();
        collectVisibleText(screen, texts);
        System.out.println("Screen saved to target/screen.png; visible text: " + texts);
        assertTrue(texts.contains(context.getString(R.string.groups_empty)));
    }

    private static void collectVisibleText(View view, List<String> texts) {
        // A hidden group cuts off its whole subtree, even children that are themselves VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are skipped so blank labels don't appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectVisibleText(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
