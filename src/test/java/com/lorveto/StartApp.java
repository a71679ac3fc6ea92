/*
 * Runs once under Robolectric with native graphics, so drawing the decor view gives real pixels
 * for the saved picture. The stub server is stopped in finally, even when launching, printing or
 * writing fails. The screen's texts are printed by a depth-first walk of the view tree.
 */
package com.lorveto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorveto.stub.ShopServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Dtest=StartApp): the host's part only. Starts the shop's stub
 * server, points the app at it, launches the manifest's launcher activity, prints the screen and
 * writes its picture to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShopServer server = new ShopServer(0);
		server.start();
		try {
			new Util().setSrvpath(server.url());
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// The launcher activity is found by name from the manifest's launch intent, so
			// whichever activity is declared as launcher is started.
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			// setup runs create, start and resume. visible attaches the window so the views get
			// measured and laid out, which gives the decor view the width and height the bitmap
			// below needs.
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

			View screen = activity.getWindow().getDecorView();
			System.out.println("Screen: " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
			printTexts(screen);

			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: target/start-screen.png");
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// isShown skips views that are hidden or sit under a hidden parent.
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			// An empty field prints its hint in brackets, so blank inputs still show what they ask
			// for.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			System.out.println("  " + shown);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
