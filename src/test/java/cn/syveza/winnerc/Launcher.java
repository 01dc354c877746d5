package cn.syveza.winnerc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -q test-compile exec:java): Robolectric is the phone here, and
 * the backend replacement its server. It starts AppStart, lets the main looper run, prints what
 * each screen shows and writes a PNG of it to target/screens: the first start's guide pages, the
 * city choice, Home, Discover and My, then the splash of the next start.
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

	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = TestGeocoder.class)
	public static class Run extends BackendTest {
		@Test
		public void start() throws Exception {
			// The phone stands in Beijing.
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(39.91);
			here.setLongitude(116.40);
			shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
					.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

			// The first start of this version: the guide pages, paged to the last one and its button tapped.
			Activity start = Robolectric.buildActivity(AppStart.class).setup().get();
			show(start, 1);
			((ViewPager) start.findViewById(R.id.app_first_start)).setCurrentItem(2, false);
			shadowOf(Looper.getMainLooper()).idle();
			show(start, 2);
			start.findViewById(R.id.introduce_btn).performClick();

			// The city choice: the located city is picked.
			CityActivity city = open(start, CityActivity.class);
			TextView located = (TextView) city.findViewById(R.id.positioning_city);
			waitFor(() -> located.getText().toString().equals("北京")
					&& ((ListView) city.findViewById(R.id.city_lv)).getAdapter().getCount() > 1);
			show(city, 3);
			located.performClick();

			// The main screen: Home, Discover and My.
			NewMainActivity main = open(city, NewMainActivity.class);
			waitFor(() -> ((GridView) main.findViewById(R.id.btn_gridView)).getAdapter().getCount() > 0);
			waitForPictures(main);
			show(main, 4);
			main.RushClick(null);
			waitFor(() -> ((ListView) main.findViewById(R.id.discover_list_view)).getAdapter().getCount() > 0);
			waitForPictures(main);
			show(main, 5);
			main.MyClick(null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			show(main, 6);

			// The next start: the splash, then on after its pause.
			start = Robolectric.buildActivity(AppStart.class).setup().get();
			show(start, 7);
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

	/** Lets the main looper run until no picture on the screen is still loading. */
	static void waitForPictures(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		BackendTest.waitFor(() -> loading(activity.getWindow().getDecorView()) == 0);
	}

	private static int loading(View view) {
		int n = view instanceof ImageView && stillLoading((ImageView) view) ? 1 : 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				n += loading(((ViewGroup) view).getChildAt(i));
			}
		}
		return n;
	}

	/** A view shown a picture from the memory cache keeps its key, so it loads only while it shows another picture. */
	private static boolean stillLoading(ImageView view) {
		String key = ImageLoader.getInstance().getLoadingUriForView(view);
		if (key == null) {
			return false;
		}
		Bitmap cached = ImageLoader.getInstance().getMemoryCache().get(key);
		return cached == null || !(view.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) view.getDrawable()).getBitmap() != cached;
	}

	/** Prints the texts that a person would see: shown, not see-through, and on the screen. */
	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0 || !view.getGlobalVisibleRect(new Rect())) {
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
