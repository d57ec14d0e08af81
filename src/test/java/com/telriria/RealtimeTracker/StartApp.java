/*
 * Launches MainActivity with the real tab setup and checks the first and second tab activities.
 * After each check, the window is rendered to a PNG file and its visible texts are printed. show
 * renders the window, and collectTexts walks the view tree depth first. Both tabs are rendered
 * through the same decor view, so the second picture shows whatever setCurrentTab made current.
 */
package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the replacement server on 127.0.0.1, the app's server setting pointed at it, and
 * MainActivity launched from the manifest as Android launches it. Writes a PNG of the window with
 * each tab (target/start-map.png, target/start-messages.png) and the visible texts to standard output.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void startsWithMapAndMessagesTabs() throws Exception {
		// setup drives the activity through create, start and resume. The following idle then lets
		// the tab host's posted work run before the current tab is inspected.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertTrue(activity.getLocalActivityManager().getCurrentActivity() instanceof GenericMapActivity);
		show(activity, "target/start-map.png");
		// Index 1 is the second tab. The assertion below proves it holds ChatActivity, just as
		// index 0 held the map.
		activity.getTabHost().setCurrentTab(1);
		idle();
		assertTrue(activity.getLocalActivityManager().getCurrentActivity() instanceof ChatActivity);
		show(activity, "target/start-messages.png");
	}

	/** Writes a PNG of the window to file and its visible texts to standard output. */
	private static void show(MainActivity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The view is measured and laid out at exactly 480 by 800, matching the bitmap, so the
		// drawing fills the image with no clipping or blank margin.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// mkdirs creates the target directory on the first run, so FileOutputStream does not fail
		// on a missing parent.
		new File(file).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println(file + " shows: " + texts);
	}

	private static void collectTexts(View view, List<String> texts) {
		// An invisible view is skipped together with its whole subtree, so the texts of a hidden
		// tab or dialog part are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are left out, so the printed list holds only texts that can actually be
		// seen.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
