package cn.syveza.winnerc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -q test-compile exec:java): Robolectric is the phone here. It
 * starts AppStart, lets the main looper run, prints what each screen shows, writes a PNG of it to
 * target/screens and names the screen that the app opens next.
 */
public class Launcher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Robolectric's main thread is not a daemon: leave by hand.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run {
		@Test
		public void start() throws Exception {
			// The first start of this version: the guide pages, paged to the last one and its button tapped.
			Activity start = Robolectric.buildActivity(AppStart.class).setup().get();
			show(start, 1);
			((ViewPager) start.findViewById(R.id.app_first_start)).setCurrentItem(2, false);
			shadowOf(Looper.getMainLooper()).idle();
			show(start, 2);
			start.findViewById(R.id.introduce_btn).performClick();
			System.out.println("(next: " + shadowOf(start).getNextStartedActivity().getComponent().getShortClassName() + ")");

			// The next start: the splash, then on after its pause.
			start = Robolectric.buildActivity(AppStart.class).setup().get();
			show(start, 3);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			System.out.println("(next: " + shadowOf(start).getNextStartedActivity().getComponent().getShortClassName() + ")");
		}
	}

	static void show(Activity activity, int screen) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + screen + ": " + activity.getClass().getSimpleName() + " ==");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(picture: " + file + ")");
	}

	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
