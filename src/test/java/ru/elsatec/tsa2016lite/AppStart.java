/*
 * Starts the app the way the launcher would and returns the main screen, for the other test
 * classes to use. The launch intent comes from the package manager, the splash activity is built
 * from its component, and the activity the splash then starts is built in turn. The start test
 * prints the period button's text and the forecast. It then lays the decor view out at 480 by 800
 * pixels, draws it into a bitmap and writes it as target/main-screen.png.
 */
package ru.elsatec.tsa2016lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ru.elsatec.tsa2016lite.ui.activity.MainActivity;

/**
 * The app's start under Robolectric, its host (the README's start command runs it): the launcher
 * activity from the manifest's launcher intent, its one-second splash, then the main screen it
 * opens, printed and saved as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static MainActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class name is read from the intent rather than written here, so launch follows
		// whatever activity the manifest marks as the launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

		// The splash starts the main screen from its timer thread after a second.
		Intent next = null;
		// Polls up to 50 times at 100 ms, about five seconds; idling the looper lets the start
		// posted by the timer run. If nothing starts, next stays null and the class lookup below
		// fails.
		for (int wait = 0; next == null && wait < 50; wait++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			next = shadowOf(splash).getNextStartedActivity();
		}
		Class<? extends MainActivity> main = Class.forName(next.getComponent().getClassName()).asSubclass(MainActivity.class);
		return Robolectric.buildActivity(main, next).setup().get();
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = launch();
		System.out.println(((TextView) activity.findViewById(R.id.btn_calendar_period)).getText());
		System.out.println(MainScreen.forecast(activity));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// Measuring alone sets no position, so layout must run before draw or the views paint at
		// zero size.
		screen.layout(0, 0, 480, 800);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as target/main-screen.png");
	}
}
