package com.galmeren.eas.mobcon.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeren.eas.TestAccount;

import easserver.EasServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the app as Android would, from the manifest's launcher
 * intent, with Robolectric as the host. Prints the texts of the visible views and writes a PNG of
 * the screen to target/. -Dpress=id1,id2 clicks those views in turn, following each screen that a
 * click starts. -Daccount=EMAIL first starts the server stand-in on 127.0.0.1 with that user (password
 * "secret"), saves the account as setup leaves it, so the start opens the main menu, and points the operator
 * lookup's setting (preference SERVER of EAS_LOOKUP) at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Builds the activity that the manifest names for MAIN/LAUNCHER. */
	public static Activity launch() throws Exception {
		final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		final List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		final String name = found.get(0).activityInfo.name;
		return open(main.setClassName(RuntimeEnvironment.getApplication(), name));
	}

	/** Builds and shows the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static Activity open(final Intent intent) throws Exception {
		final Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	/** Clicks the view with that id name; returns the screen it starts, or the same one. */
	public static Activity press(final Activity activity, final String idName) throws Exception {
		final int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		activity.findViewById(id).performClick();
		final Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? activity : open(next);
	}

	/** The texts of the visible views, in layout order. */
	public static String texts(final View view) {
		final StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	static void show(final Activity activity, final File png) throws Exception {
		final View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (picture: " + png + ")");
		System.out.print(texts(root));
	}

	@Test
	public void run() throws Exception {
		final String email = System.getProperty("account", "");
		if (!email.isEmpty()) {
			final EasServer server = EasServer.start();
			server.addUser(email, email.substring(0, email.indexOf('@')), "secret");
			TestAccount.save(RuntimeEnvironment.getApplication(), server, email, email.substring(0, email.indexOf('@')), "secret", 13);
			// the operator lookup (SyncHelper.queryAccount) asks the stand-in's /lookup
			RuntimeEnvironment.getApplication().getSharedPreferences("EAS_LOOKUP", Context.MODE_PRIVATE).edit()
					.putString("SERVER", "http://127.0.0.1:" + server.port()).commit();
		}
		Activity screen = launch();
		final Intent started = shadowOf(screen).getNextStartedActivity();
		if (started != null)
			screen = open(started);
		int n = 0;
		show(screen, new File("target/start-" + n + ".png"));
		for (final String id : System.getProperty("press", "").split(",")) {
			if (id.isEmpty())
				continue;
			screen = press(screen, id);
			show(screen, new File("target/start-" + ++n + ".png"));
		}
	}
}
