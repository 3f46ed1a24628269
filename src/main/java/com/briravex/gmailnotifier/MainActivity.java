/*
 * Lists the monitored accounts kept in ApplicationPreferences, lets the user add, edit, enable or
 * remove them, and switches the background MainService on or off. Each AccountData row holds only
 * its account index and reads that account's state from preferences every time it is asked.
 * Removal has two steps: setting the removed flag swaps the row to an undo view, and
 * removeDismissedAccounts later deletes flagged accounts from preferences and reloads the list.
 * initialize runs on every resume and enables the broadcast receiver that onPause disables.
 * iEditedAccountIndex joins the start of an account edit to its result in onActivityResult.
 */
package com.briravex.gmailnotifier;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.swipedismiss.SwipeDismissListViewTouchListener;
import com.google.android.gm.contentprovider.GmailContract;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.briravex.dialogs.ShowMessageDialog;
import com.briravex.utilities.ColorUtilities;
import com.briravex.utilities.EnhancedArrayAdapter;
import com.briravex.utilities.EnhancedBroadcastReceiver;
import com.briravex.utilities.EnhancedListItem;
import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.StatusBarUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, SwipeDismissListViewTouchListener.DismissCallbacks, ProfilePhotosDownloader.OnProfilePhotoLoadedListener {
	
	/**
	 * The request codes let onActivityResult tell the two preference screens apart; any other
	 * result is passed on to Main.
	 */
	private static final int APPLICATION_PREFERENCES_ACTIVITY_REQUEST_CODE = 101;
	private static final int ACCOUNT_PREFERENCES_ACTIVITY_REQUEST_CODE = 102;
	private static final String EDITED_ACCOUNT_INDEX_KEY = "edited_account_index";

	/**
	 * Static, so the reminder dialog shows at most once per process, even when the activity is
	 * recreated.
	 */
	private static boolean iServiceNotEnabledMessageShowed = false;
	/**
	 * Photo cache keyed by account address, shared by every instance; an entry with a null value
	 * still counts as present, so initializeView does not download that address again.
	 */
	private static Map<String,Drawable> iPhotos = new HashMap<String, Drawable>();
	
	/**
	 * Set before the rest of onDestroy so that removeDismissedAccounts there does not reload the
	 * list.
	 */
	private boolean iDestroyed = false;
    private EnhancedArrayAdapter iAdapter;
    /**
     * Account index handed to AccountPreferencesActivity; it is one past the last index when a new
     * account is being added.
     */
    private int iEditedAccountIndex;
    private MainActivityBroadcastReceiver iReceiver;
    /**
     * Account whose context menu is open; showContextMenu sets it before onCreateContextMenu and
     * onContextItemSelected read it.
     */
    private AccountData iActiveAccountData = null;
    private InterstitialAd iInterstitialAd = null;
    
    protected void onCreate (Bundle saved_instance_state) {
    	super.onCreate(saved_instance_state);
    	setContentView(R.layout.accounts_list);
    	// Restoring the index lets onActivityResult close the right edit session after the
    	// activity was recreated.
    	if (saved_instance_state != null) iEditedAccountIndex = saved_instance_state.getInt(EDITED_ACCOUNT_INDEX_KEY);

		iAdapter = new EnhancedArrayAdapter(this, new int[] { R.layout.account_item });
        ((ListView) findViewById(R.id.list)).setAdapter(iAdapter);
        // The swipe listener also supplies a scroll listener, which is attached below so that
        // scrolling and swiping work together.
        SwipeDismissListViewTouchListener touch_listener = new SwipeDismissListViewTouchListener(((ListView) findViewById(R.id.list)), this);
        findViewById(R.id.list).setOnTouchListener(touch_listener);
        ((ListView) findViewById(R.id.list)).setOnScrollListener(touch_listener.makeScrollListener());
        findViewById(R.id.add_account).setOnClickListener(this);
        iReceiver = new MainActivityBroadcastReceiver(this);
		StatusBarUtilities.setColor(this, ColorUtilities.getColorFromResource(this, R.color.red));
		LogUtilities.show(this, "Class created");
        if (ApplicationPreferences.getPreferences(this).getBoolean(ApplicationPreferences.SERVICE_ENABLED_KEY, false)) MainService.setState(this, true);
        iInterstitialAd = AdsUtilities.loadInterstitialAd(this, "ca-app-pub-0000000000000000/0000000000");
        // The service follows the stored flag, which defaults to off.
        MainService.setState(this, ApplicationPreferences.getBoolean(this, ApplicationPreferences.SERVICE_ENABLED_KEY, false));
    }
    
    protected void onDestroy () {
        iDestroyed = true;
    	super.onDestroy();
        AdsUtilities.destroyAds(this);
        // Index -1 deletes every account still flagged removed; iDestroyed is already true, so no
        // reload follows.
        removeDismissedAccounts(-1, null);
		LogUtilities.show(this, "Class destroyed");
    }
    
    protected void onResume () {
        super.onResume();
    	// Runs on every resume, so the receiver is enabled again and the list is reloaded after
    	// returning from the preference screens.
    	initialize();
    }
    
    protected void onPause () {
        // Pairs with iReceiver.enable() in initialize.
        iReceiver.disable();
    	super.onPause();
    }
	
	private MainActivity getActivity () { return this; }
	
	public void onRequestPermissionsResult (int request_code, String[] requested_permissions, int[] grant_results) {
		// The list is set up again only when Main's handler returns true.
		if (Main.getInstance().onRequestPermissionsResult(this, request_code, requested_permissions, grant_results)) {
			initialize();
		}
	}

    /**
     * Walks from the last account to the first, so deleting the account at i cannot shift
     * positions not yet checked. Index -1 matches every flagged account; any other value matches
     * only that position. Each entry in reindexed_positions above a deleted position is lowered by
     * one, so the caller's positions still point at the same accounts: with {5, 2}, deleting
     * account 2 turns the array into {4, 2}. The list is reloaded only when something was deleted
     * and the activity is still alive.
     */
    private void removeDismissedAccounts (int index, int[] reindexed_positions) {
    	boolean any_account_removed = false;
    	for (int i=iAdapter.getCount()-1; i>=0; i--) {
    		if (((AccountData) iAdapter.getItem(i)).isRemoved() && ((index == -1) || (index == i))) {
    			ApplicationPreferences.AccountPreferences.removeAccount(this, i);
    			if (reindexed_positions != null) {
    				for (int j=0; j<reindexed_positions.length; j++) if (i < reindexed_positions[j]) reindexed_positions[j] --;
    			}
    			any_account_removed = true;
    		}
    	}
		if (any_account_removed && !iDestroyed) loadAccounts();
    }
    
    public boolean canDismiss (int position) { return true; }
    
    /**
     * A first swipe flags the account as removed and shows its undo row. A swipe on a row already
     * flagged deletes that account. Before a new account is flagged, accounts flagged earlier are
     * deleted and the positions renumbered, so only the newest swiped row waits for undo.
     */
    public void onDismiss (ListView listView, int[] reverse_sorted_positions) {
    	boolean list_changed = false;
        for (int i=0; i<reverse_sorted_positions.length; i++) {
        	if (((AccountData) iAdapter.getItem(reverse_sorted_positions[i])).isRemoved()) {
                removeDismissedAccounts(reverse_sorted_positions[i], reverse_sorted_positions);
                list_changed = false;
        	} else {
                removeDismissedAccounts(-1, reverse_sorted_positions);
        		((AccountData) iAdapter.getItem(reverse_sorted_positions[i])).setRemoved(true);
        		list_changed = true;
        	}
        }
        if (list_changed) iAdapter.notifyDataSetChanged();
    }
    
	public void onClick(View view) {
		if (view.getId() == R.id.add_account) addMonitorizedAccount();
	}
	
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity, menu);
        setSwitchState((Switch) menu.findItem(R.id.switch_button).getActionView());
        // The buy item shows only when nothing has been paid and a purchase is currently possible.
        menu.findItem(R.id.buy_it).setVisible(!Main.getInstance().hasPayedFor() && Main.getInstance().canBuyProVersion());
        return true;
    }
    
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case R.id.preferences:
            	showPreferences();
                break;
            case R.id.buy_it:
            	buyProVersion();
                break;
        }
        return true;
    }
    
    /**
     * Registering only around showContextMenu means the menu opens from the row's menu button, and
     * a long press on the view does not open it.
     */
    private void showContextMenu (AccountData account_data, View view) {
    	iActiveAccountData = account_data;
		registerForContextMenu(view);
		view.showContextMenu();
		unregisterForContextMenu(view);
    }
    
    public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
    	getMenuInflater().inflate(R.menu.account_context_menu, menu);
    	// The first item's title offers the opposite of the account's current notification state.
    	menu.findItem(R.id.enable_or_disable).setTitle(iActiveAccountData.areNotificationsEnabled() ? R.string.disable : R.string.enable);
    }
    
    public boolean onContextItemSelected (MenuItem item) {
        switch (item.getItemId()) {
			case R.id.enable_or_disable:
				iActiveAccountData.setEnabled(!iActiveAccountData.areNotificationsEnabled());
				iAdapter.notifyDataSetChanged();
				break;
            case R.id.preferences:
            	// The adapter position equals the preference index, because loadAccounts adds the
            	// items in index order.
            	startMonitorizedAccountUpdatePreferencesActivity(iAdapter.getPosition(iActiveAccountData));
                break;
			case R.id.remove:
				iActiveAccountData.setRemoved(true);
				iAdapter.notifyDataSetChanged();
				break;
        }
        return true;
    }
    
    /**
     * Stores the flag that onCreate, setSwitchState and PackageReplaced read, then starts or stops
     * the service.
     */
    private void setServiceState (boolean active) {
        ApplicationPreferences.putBoolean(this, ApplicationPreferences.SERVICE_ENABLED_KEY, active);
    	MainService.setState(this, active);
    }
    
	/**
	 * Also fires when setSwitchState calls setChecked; the value then already matches the stored
	 * flag, so the same state is applied again.
	 */
	public synchronized void onCheckedChanged(CompoundButton button, boolean is_checked) {
    	setServiceState(is_checked);
	}
	
	private void setSwitchState (Switch switch_button) {
		boolean service_running = ApplicationPreferences.getBoolean(this, ApplicationPreferences.SERVICE_ENABLED_KEY, false);
		// Rebuilding the menu would otherwise restore the old switch's state over this one.
		switch_button.setSaveEnabled(false);
		switch_button.setOnCheckedChangeListener(this);
		// The switch is set only when it differs, so no extra onCheckedChanged call runs.
		if (switch_button.isChecked() != service_running) switch_button.setChecked(service_running);
    }
	
	/**
	 * Rebuilding the options menu runs setSwitchState, so the switch follows the service's start
	 * and stop broadcasts.
	 */
	private synchronized void serviceStateChanged () {
		invalidateOptionsMenu();
	}
	
	/**
	 * Caches the result under the address, null included, and redraws the rows so they pick it up.
	 */
	public void onProfilePhotoLoadedListener (String email, Drawable photo) {
		iPhotos.put(email, photo);
		iAdapter.notifyDataSetChanged();
	}
	
    private void buyProVersion () { Main.getInstance().buyProVersion(this); }
    
    /**
     * Without a purchase, a single account that is not flagged removed is enough to block the add.
     * A dialog explains why and offers a buy button only when a purchase is possible. Otherwise
     * flagged accounts are deleted first, so the account count, used as the new index, counts only
     * accounts that are kept. The new account gets the index one past the last, for example 0 when
     * the list is empty.
     */
    private void _addMonitorizedAccount () {
    	boolean can_add_account = true;
    	if (!Main.getInstance().hasPayedFor()) {
    		for (EnhancedListItem item : iAdapter.getItems()) {
    			if ((item instanceof AccountData) && !((AccountData) item).isRemoved()) {
    				ShowMessageDialog dialog = new ShowMessageDialog(this, getString(R.string.only_one_monitorized_account_in_the_free_version));
    				dialog.setTitle(R.string.error);
    				boolean can_buy_pro_version = Main.getInstance().canBuyProVersion();
    				if (can_buy_pro_version)  {
    					dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.buy_it), new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) { buyProVersion(); }
    					});
    				}
    				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(can_buy_pro_version ? R.string.cancel_button : R.string.accept_button), (DialogInterface.OnClickListener) null);
    				dialog.show();
    				can_add_account = false;
    				break;
    			}
    		}
    		if (can_add_account) removeDismissedAccounts(-1, null);
    	}
    	if (can_add_account) startMonitorizedAccountUpdatePreferencesActivity(ApplicationPreferences.AccountPreferences.getAccountsCount(getBaseContext()));
    }
    
    private void addMonitorizedAccount () {
    	// The add runs from the listener's onAdClosed, so it follows the interstitial ad.
    	AdsUtilities.showInterstitialAd(this, iInterstitialAd, new AdListener() {
    		public void onAdClosed () { _addMonitorizedAccount(); }
    	});
    }
    
    protected void onSaveInstanceState (Bundle state) {
    	super.onSaveInstanceState(state);
    	state.putInt(EDITED_ACCOUNT_INDEX_KEY, iEditedAccountIndex);
    }

    private void startMonitorizedAccountUpdatePreferencesActivity (int index) {
        // Kept, and saved with the instance state, because onActivityResult receives no index
        // back from AccountPreferencesActivity.
        iEditedAccountIndex = index;
        // Opens an edit session for this index; onActivityResult closes it with
        // endEditAccountPreferences.
        ApplicationPreferences.AccountPreferences.startEditAccountPreferences(this, iEditedAccountIndex);
    	startActivityForResult(new Intent(this, AccountPreferencesActivity.class), ACCOUNT_PREFERENCES_ACTIVITY_REQUEST_CODE);
    }
    
    private void undoRemovedAccount (int index) {
  		((AccountData) iAdapter.getItem(index)).setRemoved(false);
		iAdapter.notifyDataSetChanged();
    }
    
    private void showPreferences () { startActivityForResult(new Intent(this, PreferencesActivity.class), APPLICATION_PREFERENCES_ACTIVITY_REQUEST_CODE); }

    protected void onActivityResult (int request_code, int result_code, Intent intent) {
    	if (request_code == ACCOUNT_PREFERENCES_ACTIVITY_REQUEST_CODE) {
    		// A false result means no account was chosen, so only a toast is shown; otherwise the
    		// list is reloaded. In both cases the service is switched on.
    		if (!ApplicationPreferences.AccountPreferences.endEditAccountPreferences(this, iEditedAccountIndex)) Toast.makeText(this, R.string.account_has_not_been_selected, Toast.LENGTH_LONG).show();
    		else loadAccounts();
    		setServiceState(true);
    	} else Main.getInstance().onActivityResult(request_code, result_code, intent);
    }
    
	/**
	 * Does nothing until Main.checkRunnable passes. If the Gmail labels cannot be read, a dialog
	 * that cannot be cancelled closes the activity. Otherwise, when the service is off and the
	 * user has not hidden the reminder, the reminder shows once per process, and then the accounts
	 * are loaded.
	 */
	private void initialize () {
    	if (Main.getInstance().checkRunnable(this)) {
    		iReceiver.enable();
    		if (Main.getInstance().isRunnableChecked()) {
    			if (!GmailContract.canReadLabels(this)) {
    				ShowMessageDialog dialog = new ShowMessageDialog(this, getString(R.string.gmail_version_error));
    				dialog.setTitle(R.string.error);
    				dialog.setCancelable(false);
    				dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept_button), new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int index) { finish(); }
    				});
    				dialog.show();
    			} else {
    		    	if (!iServiceNotEnabledMessageShowed && !ApplicationPreferences.getPreferences(this).getBoolean(ApplicationPreferences.SERVICE_ENABLED_KEY, false) &&
    		    			!ApplicationPreferences.getPreferences(this).getBoolean(ApplicationPreferences.HIDE_SERVICE_NOT_INITIALIZED_DIALOG_KEY, false)) {
    		    		ShowMessageDialog dialog = new ShowMessageDialog(this, getString(R.string.remember_to_activate_application_message), false);
    		    		dialog.setTitle(R.string.information);
    		    		dialog.setCancelable(false);
    		    		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept_button), new DialogInterface.OnClickListener() {
    		    			public void onClick(DialogInterface dialog, int which) {
    		    				// Ticking the "don't show anymore" box stores the hide flag, so
    		    				// the reminder is never shown again.
    		    				if (((ShowMessageDialog) dialog).isNotShowAnymoreChecked()) ApplicationPreferences.putBoolean(getBaseContext(), ApplicationPreferences.HIDE_SERVICE_NOT_INITIALIZED_DIALOG_KEY, true);
    		    			}
    		    		});
    		    		dialog.show();
    			    	iServiceNotEnabledMessageShowed = true;
    			    }
    				loadAccounts();
    			}
    		}
    	}
    }
    
    /**
     * Builds one item per stored index from 0 to count − 1; with a count of 0 the adapter gets an
     * empty list.
     */
    private void loadAccounts () {
		List<AccountData> items = new ArrayList<AccountData>();
		int j = ApplicationPreferences.AccountPreferences.getAccountsCount(this);
		for (int i=0; i<j ; i++) items.add(new AccountData(iAdapter, i));
		iAdapter.reload(items);
    }
    
    /**
     * List row for one stored account; each read and write goes to preferences under keys built
     * from iIndex.
     */
    private class AccountData extends EnhancedListItem implements View.OnClickListener {
    	private int iIndex;
    	
        AccountData (EnhancedArrayAdapter adapter, int index) {
            super(adapter);
            iIndex = index;
        }

		public int getLayout() { return R.layout.account_item; }
		
		private void setEnabled (boolean enabled) {
			ApplicationPreferences.putBoolean(getBaseContext(), ApplicationPreferences.AccountPreferences.getAccountItemKey(ApplicationPreferences.ENABLE_ACCOUNT_MONITORIZATION_KEY, iIndex), enabled);
			// The broadcast carries the index, so receivers can refresh only the account that
			// changed.
			sendBroadcast(new Intent(ApplicationPreferences.ACCOUNT_PREFERENCES_CHANGED_ACTION).putExtra(ApplicationPreferences.ACCOUNT_PREFERENCES_CHANGED_INDEX, iIndex));
			iAdapter.notifyDataSetChanged();
		}
		
		public boolean areNotificationsEnabled () { return ApplicationPreferences.getBoolean(getBaseContext(), ApplicationPreferences.AccountPreferences.getAccountItemKey(ApplicationPreferences.ENABLE_ACCOUNT_MONITORIZATION_KEY, iIndex), ApplicationPreferences.ENABLE_ACCOUNT_MONITORIZATION_DEFAULT); }
		
		public void setRemoved (boolean removed) {
	    	ApplicationPreferences.putBoolean(getBaseContext(), ApplicationPreferences.AccountPreferences.getAccountItemKey(ApplicationPreferences.ACCOUNT_REMOVED_KEY, iIndex), removed);
		}
		
		public boolean isRemoved () { return ApplicationPreferences.getBoolean(getBaseContext(), ApplicationPreferences.AccountPreferences.getAccountItemKey(ApplicationPreferences.ACCOUNT_REMOVED_KEY, iIndex), false); }
		
		public void initializeView (Context context, View view, int position) {
			boolean is_removed = isRemoved();
			// The two overlapping layouts swap visibility; a flagged row shows only its undo view
			// and wires only the undo click.
			view.findViewById(R.id.account_not_removed_item).setVisibility(is_removed ? View.INVISIBLE : View.VISIBLE);
			view.findViewById(R.id.account_removed_item).setVisibility(is_removed ? View.VISIBLE : View.INVISIBLE);
			if (is_removed) {
				view.findViewById(R.id.undo_button_layout).setOnClickListener(this);
			} else {
                SharedPreferences preferences = ApplicationPreferences.getPreferences(getBaseContext());
                String account_name = preferences.getString(ApplicationPreferences.AccountPreferences.getAccountItemKey(ApplicationPreferences.MONITORIZED_ACCOUNT_KEY, iIndex), "");
                boolean enabled = preferences.getBoolean(ApplicationPreferences.AccountPreferences.getAccountItemKey(ApplicationPreferences.ENABLE_ACCOUNT_MONITORIZATION_KEY, iIndex), ApplicationPreferences.ENABLE_ACCOUNT_MONITORIZATION_DEFAULT);
                String repeats_count = preferences.getString(ApplicationPreferences.AccountPreferences.getAccountItemKey(ApplicationPreferences.REPEATS_COUNT_KEY, iIndex), ApplicationPreferences.REPEATS_COUNT_DEFAULT);
    			((TextView) view.findViewById(R.id.name)).setText(account_name);
    			view.findViewById(R.id.name).setEnabled(enabled);
    			// The "until all read" value picks a text without a count; any other value is put
    			// into the format string as the repeat count.
    			if (repeats_count.equals(ApplicationPreferences.REPEATS_UNTIL_ALL_READ_VALUE)) {
				    ((TextView) view.findViewById(R.id.info)).setText(preferences.getBoolean(ApplicationPreferences.AccountPreferences.getAccountItemKey(ApplicationPreferences.USE_PRIORITY_INBOX_KEY, iIndex), ApplicationPreferences.USE_PRIORITY_INBOX_DEFAULT) ? R.string.use_priority_inbox_on_extended_until_all_read : R.string.use_priority_inbox_off_extended_until_all_read);
                } else {
                    ((TextView) view.findViewById(R.id.info)).setText(getString(preferences.getBoolean(ApplicationPreferences.AccountPreferences.getAccountItemKey(ApplicationPreferences.USE_PRIORITY_INBOX_KEY, iIndex), ApplicationPreferences.USE_PRIORITY_INBOX_DEFAULT) ? R.string.use_priority_inbox_on_extended : R.string.use_priority_inbox_off_extended, repeats_count));
                }
                view.findViewById(R.id.info).setEnabled(enabled);
				view.findViewById(R.id.data_layout).setOnClickListener(this);
                // A missing entry starts a download that reports back through
                // onProfilePhotoLoadedListener; a cached null leaves the image as it is.
                if (iPhotos.containsKey(account_name)) {
					Drawable photo = iPhotos.get(account_name);
					if (photo != null) ((ImageView) view.findViewById(R.id.photo)).setImageDrawable(photo);
				} else ProfilePhotosDownloader.download(getBaseContext(), account_name, getActivity());
				view.findViewById(R.id.photo).setEnabled(enabled);
				view.findViewById(R.id.menu).setOnClickListener(this);
			}
		}
		
		public void onClick (View view) {
			switch (view.getId()) {
				case R.id.menu:
					showContextMenu(this, view);
					break;
				case R.id.data_layout:
                	startMonitorizedAccountUpdatePreferencesActivity(iIndex);
					break;
				case R.id.undo_button_layout:
					undoRemovedAccount(iIndex);
					break;
			}
		}
    }
    
    /**
     * Once an ad has loaded, AdsUtilities is told so it can react for this activity.
     */
    private class MainActivityAdListener extends AdListener {
        public void onAdLoaded () { AdsUtilities.onAdsLoaded(getActivity()); }
    }

    private class MainActivityBroadcastReceiver extends EnhancedBroadcastReceiver {
        public MainActivityBroadcastReceiver (Context context) { super(context); }
        
        public void onReceive (Context context, Intent intent) {
            String action = intent.getAction();
			LogUtilities.show(this, "Received event " + action);
        	// Service start and stop rebuild the menu so the switch matches the service.
        	if (action.equals(MainService.ACTION_SERVICE_STARTED) || action.equals(MainService.ACTION_SERVICE_STOPPED)) {
        		serviceStateChanged();
        	} else if (action.equals(InAppPurchaseObserver.ACTION_PRO_VERSION_STATE_CHANGED)) {
                // A change in pro status applies ad visibility again.
                AdsUtilities.setAdsVisibility(getActivity(), new MainActivityAdListener());
            } else if (action.equals(InAppPurchaseObserver.ACTION_BILLING_AVAILABILITY_STATE_CHANGED)) {
                // A change in billing availability rebuilds the menu, which shows or hides the buy
                // item.
                MainActivity.this.invalidateOptionsMenu();
            }
        }
        
        public void enable () {
            super.enable(new String[] {
            			MainService.ACTION_SERVICE_STARTED,
            			MainService.ACTION_SERVICE_STOPPED,
            			InAppPurchaseObserver.ACTION_PRO_VERSION_STATE_CHANGED,
            			InAppPurchaseObserver.ACTION_BILLING_AVAILABILITY_STATE_CHANGED,
            		}
            );
            // Broadcasts sent while paused are missed, so ad visibility and the menu are refreshed
            // each time the receiver is enabled.
            AdsUtilities.setAdsVisibility(getActivity(), new MainActivityAdListener());
            MainActivity.this.invalidateOptionsMenu();
        }
    }
}
