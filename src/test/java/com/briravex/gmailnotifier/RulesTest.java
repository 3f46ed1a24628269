package com.briravex.gmailnotifier;

import static com.briravex.gmailnotifier.Host.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.briravex.dialogs.SelectTimeDialog;
import com.briravex.utilities.DrawableUtilities;
import com.briravex.utilities.EnhancedArrayAdapter;
import com.briravex.utilities.EnhancedListItem;
import com.briravex.utilities.EnhancedSpinnerAdapter;
import com.briravex.utilities.ListUtilities;
import com.briravex.utilities.NumberUtilities;
import com.briravex.utilities.PackageManagerUtilities;
import com.briravex.utilities.TimeUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private String get(String key) { return ApplicationPreferences.getPreferences(app()).getString(key, null); }

	private void initializeFromVersion(float version) {
		ApplicationPreferences.getPreferences(app()).edit().putFloat("version", version).commit();
		ApplicationPreferences.initialize(app());
	}

	@Test
	public void preferencesUpgradeOlderLayouts() {
		ApplicationPreferences.putString(app(), "monitorized_account", "old@example.com");
		ApplicationPreferences.putString(app(), "repeats_count", "until-screen-on");
		initializeFromVersion(1);
		assertEquals("old@example.com", get("monitorized_account_0"));
		assertEquals(ApplicationPreferences.REPEATS_COUNT_DEFAULT, get("repeats_count_0"));
		assertEquals(1, ApplicationPreferences.AccountPreferences.getAccountsCount(app()));

		ApplicationPreferences.putString(app(), "repeats_count_0", "until-device-unlocked");
		ApplicationPreferences.putString(app(), "monitorized_account", "other@example.com");
		initializeFromVersion(2);
		assertEquals(ApplicationPreferences.REPEATS_COUNT_DEFAULT, get("repeats_count_0"));
		assertEquals(1, ApplicationPreferences.AccountPreferences.getAccountsCount(app()));
	}

	@Test
	public void removingAnAccountShiftsTheLaterOnesAndStartPurgesRemovedOnes() {
		for (int i = 0; i < 4; i++) storeAccount(i, "a" + i + "@example.com");
		ApplicationPreferences.putString(app(), "repeats_count_3", "5");
		ApplicationPreferences.AccountPreferences.removeAccount(app(), 1);
		assertEquals(3, ApplicationPreferences.AccountPreferences.getAccountsCount(app()));
		assertEquals("a2@example.com", get("monitorized_account_1"));
		assertEquals("5", get("repeats_count_2"));
		assertNull(get("monitorized_account_3"));
		ApplicationPreferences.AccountPreferences.removeAccount(app(), 3);
		assertEquals(3, ApplicationPreferences.AccountPreferences.getAccountsCount(app()));

		ApplicationPreferences.putBoolean(app(), "account_removed_0", true);
		ApplicationPreferences.putBoolean(app(), "account_removed_2", true);
		ApplicationPreferences.initialize(app());
		assertEquals(1, ApplicationPreferences.AccountPreferences.getAccountsCount(app()));
		assertEquals("a2@example.com", get("monitorized_account_0"));
		assertEquals("ringtone_2", ApplicationPreferences.AccountPreferences.getAccountItemKey("ringtone", 2));
		assertEquals("ringtone", ApplicationPreferences.AccountPreferences.getAccountItemKey("ringtone", -1));
	}

	@Test
	public void selectTimeDialogReadsRangesAndTimes() {
		assertTrue(SelectTimeDialog.inRange("22:00", "6:00", "23:30"));
		assertTrue(SelectTimeDialog.inRange("22:00", "6:00", "5:00"));
		assertFalse(SelectTimeDialog.inRange("22:00", "6:00", "12:00"));
		assertTrue(SelectTimeDialog.inRange("8:00", "9:00", "9:00"));
		assertFalse(SelectTimeDialog.inRange("8:00", "9:00", "9:01"));
		assertTrue(SelectTimeDialog.inRange("5:00", "5:00", "5:00"));
		assertFalse(SelectTimeDialog.inRange("5:00", "5:00", "5:01"));
		assertFalse(SelectTimeDialog.inRange("5:00", "12:30:00", "6:00"));
		long now = System.currentTimeMillis();
		long next = SelectTimeDialog.getTimeFromString("0:00", true);
		assertTrue((next >= now) && (next <= now + 24 * 3600000L) && (next % 1000 == 0));
		assertTrue(SelectTimeDialog.getTimeFromString("0:00", false) <= now);
		Activity activity = Robolectric.setupActivity(Activity.class);
		assertEquals("09:05", new SelectTimeDialog(activity, "9:05").getTime());
		assertEquals("00:00", new SelectTimeDialog(activity, "bad").getTime());
	}

	@Test
	public void adaptersKeepIdsValuesAndViewTypes() {
		SparseArray<String> items = new SparseArray<String>();
		items.put(5, "a very long account name@example.com");
		items.put(2, "b");
		EnhancedSpinnerAdapter spinner = new EnhancedSpinnerAdapter(app(), items);
		assertEquals(2, spinner.getItemId(0));
		assertEquals(1, spinner.getItemIndex(5));
		assertEquals(EnhancedSpinnerAdapter.NO_ITEM, spinner.getItemIndex("c"));
		assertEquals(Arrays.asList("b", "a very long account name@example.com"), spinner.getValues());
		String title = ((TextView) spinner.getView(1, null, null).findViewById(android.R.id.text1)).getText().toString();
		assertEquals(25, title.length());
		assertTrue(title.startsWith("a very long account"));

		EnhancedArrayAdapter adapter = new EnhancedArrayAdapter(app(), new int[] { R.layout.account_item, R.layout.show_message_dialog });
		adapter.add(new Item(adapter, R.layout.show_message_dialog));
		adapter.add(new Item(adapter, R.layout.account_item));
		assertEquals(2, adapter.getViewTypeCount());
		assertEquals(1, adapter.getItemViewType(0));
		assertEquals(0, adapter.getItemViewType(1));
		assertEquals(1, adapter.getItems(R.layout.account_item).size());
	}

	private static class Item extends EnhancedListItem {
		private final int iLayout;

		Item(EnhancedArrayAdapter adapter, int layout) {
			super(adapter);
			iLayout = layout;
		}

		public int getLayout() { return iLayout; }

		public void initializeView(Context context, View view, int position) {
		}
	}

	@Test
	public void listsNumbersAndTimesConvert() {
		assertEquals("1, 2 and 3", NumberUtilities.join(Arrays.asList(1, 2, 3), ", ", " and "));
		assertEquals(1000, NumberUtilities.parseLong(" 1 000"));
		assertFalse(NumberUtilities.isNumeric("1.5"));
		assertEquals(93605000, NumberUtilities.parseTime("1 days, 02:00:05"));
		assertEquals(65000, NumberUtilities.parseTime("1:05"));
		assertEquals(Arrays.asList("a", "b"), ListUtilities.getStrings(ListUtilities.getString(Arrays.asList("a", "b"))));
		assertTrue(ListUtilities.getStrings("").isEmpty());
		assertEquals(Arrays.asList(3L, 1L), ListUtilities.getLongs("3\n1"));
		String parts = TimeUtilities.getTimeString(app(), R.string.use_priority_inbox_on_extended, 90061000, 0);
		assertEquals(app().getString(R.string.use_priority_inbox_on_extended, app().getString(R.string.days, 1) + " "), parts);
	}

	@Test
	public void drawablesBecomeBitmapsAndAssets() throws Exception {
		assertNull(DrawableUtilities.load(app(), null));
		assertNull(DrawableUtilities.load(app(), new File(app().getFilesDir(), "missing")));
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		assertSame(bitmap, DrawableUtilities.toBitmap(new BitmapDrawable(app().getResources(), bitmap)));
		assertNull(DrawableUtilities.toBitmap(new ColorDrawable(0xFF000000)));
		assertTrue(DrawableUtilities.createAssetFromBitmap(bitmap).getData().length > 0);
		assertNull(DrawableUtilities.createAssetFromBitmap(null));
		assertNull(PackageManagerUtilities.getSignature(app(), "no.such.package"));
	}
}
