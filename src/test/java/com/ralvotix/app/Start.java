/*
 * Runs the whole program once for a look at its first screen. It signs user 1 in by fetching a
 * token. It then resolves the launcher activity from the manifest with a main and launcher intent,
 * builds it, waits for the invite code the start screen loads and lets about two seconds of timers
 * run. It prints every visible text of the window and of each showing dialog. It then lays the
 * window out at 720 by 1280 and draws it into a PNG.
 */
package com.ralvotix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvotix.app.bean.UserToken;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program: the stub server over a copy of stubs/data.json, user 1 signed in, and the
 * manifest's launcher activity launched as Android would. Prints the texts on the screen and saves
 * its picture as target/start.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void start() throws Exception {
		Preferences.getInstance().setUserId(1);
		HttpRequest.getToken(new ResponseXListener<UserToken>() {
			public void onSuccess(UserToken t) {
				Preferences.getInstance().setToken(t.getToken());
			}

			public void onError(UserToken t) {
			}

			public void onFail(UserToken t) {
			}
		});
		// Only onSuccess stores the token. If the token call errors or fails, this wait ends in
		// the rule's timeout.
		ServerRule.await(() -> !Preferences.getInstance().getToken().isEmpty());

		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(BaseApp.getAppContext().getPackageName());
		ActivityInfo info = BaseApp.getAppContext().getPackageManager().resolveActivity(intent, 0).activityInfo;
		intent.setClassName(info.packageName, info.name);
		// asSubclass throws at once if the class the manifest names is not an Activity.
		Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
				.setup().get();
		ServerRule.await(() -> !Preferences.getInstance().getInviteCode().isEmpty());
		// Twenty rounds of 100 ms looper time, with 50 ms real sleeps, let about two seconds of
		// posted timers run and give network replies time to land.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}

		System.out.println("== " + info.name);
		View root = activity.getWindow().getDecorView();
		print(root);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("== dialog");
				print(dialog.getWindow().getDecorView());
			}
		}
		// 720 by 1280 pixels matches the configured 360 by 640 dp at xhdpi, whose scale is 2.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== picture: " + file.getAbsolutePath());
	}

	private static void print(View view) {
		// isShown is false when the view or any ancestor is hidden, so a hidden branch is skipped
		// whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
