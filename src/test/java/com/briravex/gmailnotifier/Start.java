/*
 * Seeds the host through Host's static helpers before MainActivity is built, so the app finds
 * Gmail, the accounts and their labels at its first start. It then lets the main looper settle,
 * answers one permission request with a grant, and follows the chain of activities the app starts,
 * dumping each one. The only state kept between steps is the screen counter, which numbers every
 * PNG written across all activities and dialogs.
 */
package com.briravex.gmailnotifier;

import static com.briravex.gmailnotifier.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the app as Android would, with Robolectric as the host, and shows each screen as text and
 * as target/start-N.png. The host's part only: the device's Google accounts (-Daccounts=a,b),
 * Gmail's labels for them, granting the permissions asked for, handing on each activity that the
 * app starts. -Dconsent=true starts past the cookie consent given on an earlier run. Taps nothing.
 * Not a test: run with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * Shared by every png call, so names keep rising across screens and dialogs: the first
	 * activity is start-1.png, a dialog shown over it start-2.png, and the next activity
	 * start-3.png.
	 */
	private int iScreens = 0;

	@Test
	public void start() throws Exception {
		registerGmail();
		// With no property the default "" splits into one empty string, which the next line skips,
		// so no accounts are added; "a,,b" also yields an empty middle entry that is skipped.
		for (String account : System.getProperty("accounts", "").split(",")) {
			if (account.isEmpty()) continue;
			addGoogleAccounts(account);
			// GmailContract names these two canonical names as the inbox and the priority inbox.
			addLabel(account, "^i", 0);
			addLabel(account, "^iim", 0);
		}
		// Boolean.getBoolean is true only when the system property is "true", ignoring case, and
		// this must run before MainActivity is built so the first screen already sees the consent.
		if (Boolean.getBoolean("consent")) AdsUtilities.setCookiesConsentObtained(app());
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// Only the last recorded request is answered.
		if (shadowOf(activity).getLastRequestedPermission() != null) {
			String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
			System.out.println("Host: granting " + Arrays.toString(permissions));
			// The shadow application gets the grant before the callback, so permission checks made
			// inside onRequestPermissionsResult already pass.
			shadowOf(app()).grantPermissions(permissions);
			int[] results = new int[permissions.length];
			Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
			activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, permissions, results);
			idle();
		}
		// Activities are never finished here; the loop ends when the current one started nothing
		// with an explicit component.
		while (activity != null) {
			show(activity);
			Intent next = shadowOf(activity).getNextStartedActivity();
			while ((next != null) && (next.getComponent() == null)) next = shadowOf(activity).getNextStartedActivity();
			// The intent is passed to the controller so the new activity sees its extras, and
			// setup runs create, start and resume.
			activity = (next == null) ? null : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			idle();
		}
	}

	private void show(Activity activity) throws Exception {
		System.out.println("\n== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		View decor = activity.getWindow().getDecorView();
		print(decor, "  ");
		View bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
		if (bar != null) {
			// Throws ClassCastException if the view with that id is not an appcompat Toolbar.
			Menu menu = ((android.support.v7.widget.Toolbar) bar).getMenu();
			for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) System.out.println("  menu item: " + menu.getItem(i).getTitle());
		}
		png(decor);
		// The shadow keeps every dialog ever shown, so ones already dismissed are skipped below.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!dialog.isShowing()) continue;
			System.out.println("  dialog:");
			print(dialog.getWindow().getDecorView(), "    ");
			png(dialog.getWindow().getDecorView());
		}
	}

	/** The visible texts and pages of a view tree. */
	private void print(View view, String indent) {
		// Returning here drops the whole subtree of an INVISIBLE or GONE view, not just the view
		// itself.
		if (view.getVisibility() != View.VISIBLE) return;
		if ((view instanceof TextView) && (((TextView) view).getText().length() > 0)) System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof WebView) System.out.println(indent + "page: " + shadowOf((WebView) view).getLastLoadedUrl());
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
	}

	private void png(View view) throws Exception {
		// A view that has not been laid out (width or height 0) is drawn at 480 by 800 instead, so
		// the bitmap is never zero-sized.
		int width = (view.getWidth() > 0) ? view.getWidth() : 480, height = (view.getHeight() > 0) ? view.getHeight() : 800;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		String name = "target/start-" + (++iScreens) + ".png";
		// PNG is lossless, so the quality of 100 is ignored; FileOutputStream throws if target/
		// does not exist.
		try (FileOutputStream stream = new FileOutputStream(name)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream); }
		System.out.println("  (" + name + ")");
	}
}
