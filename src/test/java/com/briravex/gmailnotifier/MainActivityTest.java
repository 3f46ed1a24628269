package com.briravex.gmailnotifier;

import static com.briravex.gmailnotifier.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.vending.billing.BillingService;
import com.briravex.dialogs.SelectTimeDialog;
import com.briravex.photos.PhotoEntryServer;
import com.briravex.dialogs.ShowMessageDialog;
import com.google.android.gm.contentprovider.GmailContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	private ListView list(Activity activity) { return (ListView) activity.findViewById(R.id.list); }

	@Test
	public void firstRunAsksConsentThenPermissionsThenShowsTheList() {
		registerGmail();
		storeAccount(0, "a@example.com");
		ApplicationPreferences.putBoolean(app(), ApplicationPreferences.HIDE_SERVICE_NOT_INITIALIZED_DIALOG_KEY, true);
		ActivityController<MainActivity> controller = start();
		MainActivity activity = controller.get();
		Intent consent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), consent.getComponent().getClassName());
		HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, consent).setup().get();
		html.findViewById(R.id.accept).performClick();
		assertTrue(html.isFinishing());
		assertTrue(AdsUtilities.isCookiesConsentObtained(app()));

		controller.pause().resume();
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertTrue(java.util.Arrays.asList(asked).contains(GmailContract.PERMISSION));
		int code = shadowOf(activity).getLastRequestedPermission().requestCode;
		activity.onRequestPermissionsResult(code, asked, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertEquals(0, list(activity).getAdapter().getCount());
		grantPermissions();
		activity.onRequestPermissionsResult(code, asked, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertEquals(1, list(activity).getAdapter().getCount());
	}

	@Test
	public void exitOnTheConsentPageClosesTheApp() {
		MainActivity activity = start().get();
		HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(app().getString(R.string.exit_button), ((TextView) html.findViewById(R.id.exit)).getText().toString());
		html.findViewById(R.id.exit).performClick();
		assertTrue(html.isFinishing());
		assertFalse(AdsUtilities.isCookiesConsentObtained(app()));
	}

	@Test
	public void unreadableGmailShowsAnErrorThatClosesTheActivity() {
		AdsUtilities.setCookiesConsentObtained(app());
		grantPermissions();
		MainActivity activity = start().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app().getString(R.string.gmail_version_error), ((TextView) dialog.findViewById(R.id.description)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theReminderIsNotShownAgainOnceItsBoxIsChecked() {
		AdsUtilities.setCookiesConsentObtained(app());
		grantPermissions();
		registerGmail();
		start();
		ShowMessageDialog dialog = (ShowMessageDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.checkbox).getVisibility());
		((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ApplicationPreferences.getBoolean(app(), ApplicationPreferences.HIDE_SERVICE_NOT_INITIALIZED_DIALOG_KEY, false));
	}

	private View row(Activity activity, int position) {
		idle();
		return list(activity).getChildAt(position);
	}

	private String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

	/** Opens the row's menu and picks an item of it; returns that item's title. */
	private String menu(MainActivity activity, int position, int item) {
		row(activity, position).findViewById(R.id.menu).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			MenuItem menu_item = (MenuItem) dialog.getListView().getAdapter().getItem(i);
			if (menu_item.getItemId() == item) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return menu_item.getTitle().toString();
			}
		}
		return null;
	}

	@Test
	public void accountRowsShowTheirSettingsAndFollowTheirMenu() {
		ready();
		storeAccount(0, "a@example.com");
		storeAccount(1, "b@example.com");
		ApplicationPreferences.putString(app(), "repeats_count_1", ApplicationPreferences.REPEATS_UNTIL_ALL_READ_VALUE);
		ApplicationPreferences.putBoolean(app(), "use_priority_inbox_1", true);
		MainActivity activity = start().get();
		assertEquals("a@example.com", text(row(activity, 0), R.id.name));
		assertEquals(app().getString(R.string.use_priority_inbox_off_extended, "3"), text(row(activity, 0), R.id.info));
		assertEquals(app().getString(R.string.use_priority_inbox_on_extended_until_all_read), text(row(activity, 1), R.id.info));
		assertEquals(app().getString(R.string.disable), menu(activity, 0, R.id.enable_or_disable));
		assertFalse(row(activity, 0).findViewById(R.id.name).isEnabled());
		assertEquals(app().getString(R.string.enable), menu(activity, 0, R.id.enable_or_disable));
		assertTrue(row(activity, 0).findViewById(R.id.photo).isEnabled());

		menu(activity, 1, R.id.remove);
		assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.account_removed_item).getVisibility());
		row(activity, 1).findViewById(R.id.undo_button_layout).performClick();
		assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.account_not_removed_item).getVisibility());
		assertEquals(2, ApplicationPreferences.AccountPreferences.getAccountsCount(app()));
	}

	private void swipe(ListView list, int position) {
		View row = list.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 2 + list.getWidth() * 0.75f, y, 0));
		idle();
	}

	@Test
	public void aSwipeMarksTheAccountRemovedAndASecondSwipeCommitsIt() {
		ready();
		storeAccount(0, "a@example.com");
		storeAccount(1, "b@example.com");
		MainActivity activity = start().get();
		swipe(list(activity), 0);
		assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.account_removed_item).getVisibility());
		assertEquals(2, ApplicationPreferences.AccountPreferences.getAccountsCount(app()));
		swipe(list(activity), 0);
		assertEquals(1, ApplicationPreferences.AccountPreferences.getAccountsCount(app()));
		assertEquals("b@example.com", text(row(activity, 0), R.id.name));
	}

	private Menu optionsMenu(Activity activity) {
		idle();
		return ((android.support.v7.widget.Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}

	private Switch serviceSwitch(Activity activity) { return (Switch) optionsMenu(activity).findItem(R.id.switch_button).getActionView(); }

	@Test
	public void theServiceSwitchFollowsTheServiceAndSwitchesIt() {
		ready();
		MainActivity activity = start().get();
		assertFalse(serviceSwitch(activity).isChecked());
		ApplicationPreferences.putBoolean(app(), ApplicationPreferences.SERVICE_ENABLED_KEY, true);
		Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		assertTrue(serviceSwitch(activity).isChecked());
		serviceSwitch(activity).setChecked(false);
		assertFalse(ApplicationPreferences.getBoolean(app(), ApplicationPreferences.SERVICE_ENABLED_KEY, true));
		serviceSwitch(activity).setChecked(true);
		assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void buyItShowsOnlyWhileBillingIsAvailable() {
		ready();
		MainActivity activity = start().get();
		assertFalse(optionsMenu(activity).findItem(R.id.buy_it).isVisible());
		try {
			BillingService.setState(true, false);
			assertTrue(optionsMenu(activity).findItem(R.id.buy_it).isVisible());
		} finally {
			BillingService.setState(false, false);
		}
	}

	/** The + button; returns the account screen that it opened, or null. */
	private AccountPreferencesActivity add(MainActivity activity) {
		activity.findViewById(R.id.add_account).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return (intent == null) ? null : Robolectric.buildActivity(AccountPreferencesActivity.class, intent).setup().get();
	}

	private Preference preference(AccountPreferencesActivity screen, String key) {
		return ((PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.list)).findPreference(key);
	}

	@Test
	public void addingAnAccountStoresItAndSwitchesTheServiceOn() {
		ready();
		addGoogleAccounts("a@example.com");
		MainActivity activity = start().get();
		AccountPreferencesActivity screen = add(activity);
		ListPreference accounts = (ListPreference) preference(screen, ApplicationPreferences.MONITORIZED_ACCOUNT_KEY);
		assertEquals("a@example.com", accounts.getEntries()[0]);
		accounts.setValue("a@example.com");
		screen.finish();
		shadowOf(activity).receiveResult(new Intent(activity, AccountPreferencesActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("a@example.com", text(row(activity, 0), R.id.name));
		assertEquals(app().getString(R.string.use_priority_inbox_off_extended, "3"), text(row(activity, 0), R.id.info));
		assertTrue(ApplicationPreferences.getBoolean(app(), ApplicationPreferences.SERVICE_ENABLED_KEY, false));
	}

	@Test
	public void addingWithNoAccountChosenStoresNothing() {
		ready();
		MainActivity activity = start().get();
		add(activity).finish();
		shadowOf(activity).receiveResult(new Intent(activity, AccountPreferencesActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals(app().getString(R.string.account_has_not_been_selected), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ApplicationPreferences.AccountPreferences.getAccountsCount(app()));
	}

	@Test
	public void theFreeVersionKeepsOneLiveAccount() {
		ready();
		storeAccount(0, "a@example.com");
		MainActivity activity = start().get();
		assertNull(add(activity));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app().getString(R.string.only_one_monitorized_account_in_the_free_version), ((TextView) dialog.findViewById(R.id.description)).getText().toString());
	}

	@Test
	public void editingAnAccountStoresItBackAndTellsTheService() {
		ready();
		storeAccount(0, "a@example.com");
		storeAccount(1, "b@example.com");
		ActivityController<MainActivity> controller = start();
		row(controller.get(), 1).findViewById(R.id.data_layout).performClick();
		AccountPreferencesActivity screen = Robolectric.buildActivity(AccountPreferencesActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
		// A rotation while the account screen is open recreates the list screen.
		MainActivity activity = controller.recreate().get();
		assertEquals("b@example.com", ((ListPreference) preference(screen, ApplicationPreferences.MONITORIZED_ACCOUNT_KEY)).getValue());
		((ListPreference) preference(screen, ApplicationPreferences.REPEATS_COUNT_KEY)).setValue("5");
		Preference begin = preference(screen, ApplicationPreferences.SILENT_HOURS_BEGIN_KEY);
		assertEquals("23:00", begin.getSummary());
		begin.getOnPreferenceClickListener().onPreferenceClick(begin);
		SelectTimeDialog dialog = (SelectTimeDialog) ShadowDialog.getLatestDialog();
		assertEquals("23:00", dialog.getTime());
		((TimePicker) dialog.findViewById(R.id.time)).setHour(22);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("22:00", begin.getSummary());
		screen.onOptionsItemSelected(null);
		assertTrue(screen.isFinishing());
		shadowOf(activity).receiveResult(new Intent(activity, AccountPreferencesActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("5", ApplicationPreferences.getPreferences(app()).getString("repeats_count_1", null));
		assertEquals("22:00", ApplicationPreferences.getPreferences(app()).getString("silent_hours_begin_1", null));
		assertEquals("3", ApplicationPreferences.getPreferences(app()).getString("repeats_count_0", null));
		Intent changed = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals(ApplicationPreferences.ACCOUNT_PREFERENCES_CHANGED_ACTION, changed.getAction());
		assertEquals(1, changed.getIntExtra(ApplicationPreferences.ACCOUNT_PREFERENCES_CHANGED_INDEX, -1));
	}

	@Test
	public void removingAnAccountKeepsTheNextOnesEnableFlag() {
		ready();
		storeAccount(0, "a@example.com");
		storeAccount(1, "b@example.com");
		ApplicationPreferences.putBoolean(app(), "enable_account_monitorization_1", false);
		ActivityController<MainActivity> controller = start();
		menu(controller.get(), 0, R.id.remove);
		controller.pause().stop().destroy();
		assertEquals("b@example.com", ApplicationPreferences.getPreferences(app()).getString("monitorized_account_0", null));
		assertFalse(ApplicationPreferences.getBoolean(app(), "enable_account_monitorization_0", true));
		assertFalse(ApplicationPreferences.getPreferences(app()).contains("enable_account_monitorization_1"));
	}

	@Test
	public void aGmailAccountsRowGetsItsPhotoAndOthersKeepTheDefault() throws Exception {
		PhotoEntryServer server = new PhotoEntryServer();
		try {
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
			server.putPhoto("alice", png.toByteArray());
			server.useAsProxy();
			ready();
			storeAccount(0, "alice@gmail.com");
			storeAccount(1, "unknown@gmail.com");
			storeAccount(2, "carol@example.com");
			MainActivity activity = start().get();
			for (int i = 0; (i < 100) && !(((ImageView) row(activity, 0).findViewById(R.id.photo)).getDrawable() instanceof BitmapDrawable); i++) Thread.sleep(50);
			assertTrue(((ImageView) row(activity, 0).findViewById(R.id.photo)).getDrawable() instanceof BitmapDrawable);
			assertTrue(new java.io.File(app().getFilesDir(), "photos/alice").length() > 0);
			assertTrue(((ImageView) row(activity, 1).findViewById(R.id.photo)).getDrawable() instanceof StateListDrawable);
			assertTrue(((ImageView) row(activity, 2).findViewById(R.id.photo)).getDrawable() instanceof StateListDrawable);
		} finally {
			server.stop();
			System.clearProperty("http.proxyHost");
		}
	}
}
