/*
 * Feeds a spinner from a SparseArray of numeric id to title, where a position is an index in key
 * order and the item id is the key. The closed view shortens titles to 25 characters and the
 * drop-down to 40, both through StringUtilities.reduce. addItem tells every registered
 * DataSetObserver, and the list and array constructors use positions 0, 1, 2 and so on as ids.
 */
package com.briravex.utilities;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.briravex.gmailnotifier.R;

import java.util.ArrayList;
import java.util.List;

public class EnhancedSpinnerAdapter implements SpinnerAdapter {
	public static final int NO_ITEM = -1;
	private static final int MAX_SHORT_TITLE_LENGTH = 25;
	private static final int MAX_DROP_DOWN_TITLE_LENGTH = 40;

	private List<DataSetObserver> iObservers;
	/**
	 * SparseArray keeps keys sorted, so positions follow id order, not insertion order; putting 5
	 * then 2 places id 2 at position 0.
	 */
	private SparseArray<String> iItems;
	private Context iContext;
	
	public EnhancedSpinnerAdapter(Context context, SparseArray<String> items) {
		iContext = context;
		// Entries are copied, so later changes to the caller's array do not reach the adapter.
		iItems = new SparseArray<String>();
		if (items != null)
			for (int i=0; i<items.size(); i++)
				iItems.put(items.keyAt(i), items.valueAt(i));
		iObservers = new ArrayList<DataSetObserver>();
	}

    public EnhancedSpinnerAdapter(Context context, List<String> items) {
		this(context);
		if (items != null)
			for (int i=0; i<items.size(); i++)
				iItems.put(i, items.get(i));
	}

    public EnhancedSpinnerAdapter(Context context, String[] items) {
		this(context);
		if (items != null)
			for (int i=0; i<items.length; i++)
				iItems.put(i, items[i]);
	}
	
	EnhancedSpinnerAdapter(Context context) {
		this(context, (SparseArray<String>) null);
	}
	
	public int addItem(int id, String value) {
		iItems.put(id, value);
		notifyDataSetChanged();
		// Returns the last index, which is the new item's position only when its id is the largest
		// key; with keys {1, 3}, addItem(2, ...) returns 2 while the item sits at position 1. An
		// existing id has its value replaced and the size stays the same.
		return iItems.size() - 1;
	}
	
	/**
	 * Uses the current count as the id; if that id already exists, its title is replaced instead
	 * of a new entry being added.
	 */
	public void addItem(String value) { addItem(iItems.size(), value); }

	@Override
	public int getCount() { return iItems.size(); }

	@Override
	public Object getItem(int position) { return iItems.valueAt(position); }

	@Override
	public long getItemId(int position) { return iItems.keyAt(position); }

	public int getItemIndex(long id) {
		for (int i=0; i<iItems.size(); i++)
			if (iItems.keyAt(i) == id) return i;
		return NO_ITEM;
	}
	
	public int getItemIndex(String value) {
		for (int i=0; i<iItems.size(); i++)
			if (iItems.valueAt(i).equals(value)) return i;
		return NO_ITEM;
	}
	
	@Override
	public int getItemViewType(int position) { return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) iContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Inflates a new view on every call rather than reusing convertView.
    	View view = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
		TextView text = (TextView) view.findViewById(android.R.id.text1);
		text.setText(StringUtilities.reduce((String) getItem(position), MAX_SHORT_TITLE_LENGTH));
		return view;
	}

	@Override
	public int getViewTypeCount() { return 1; }

	@Override
	public boolean hasStableIds() { return false; }

	@Override
	public boolean isEmpty() { return getCount() == 0; }

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Locks the observer list so that registration and notification do not run at the same
		// time.
		synchronized (iObservers) {
			if (observer != null)
				if (! iObservers.contains(observer)) iObservers.add(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		synchronized (iObservers) {
			if (observer != null) iObservers.remove(observer);
		}
	}

	public void notifyDataSetChanged() {
		synchronized (iObservers) {
			// onChanged runs while the lock is held, so an observer that registers or unregisters
			// on another thread waits until dispatch ends.
			for (DataSetObserver dataSetObserver : iObservers) dataSetObserver.onChanged();
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) iContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Uses the app's own drop-down layout, which must contain a TextView with the id
    	// android.R.id.text1.
    	View view = inflater.inflate(R.layout.simple_spinner_dropdown_item, parent, false);
		TextView text = (TextView) view.findViewById(android.R.id.text1);
		text.setText(StringUtilities.reduce((String) getItem(position), MAX_DROP_DOWN_TITLE_LENGTH));
		return view;
	}
	
	/**
	 * Ids come out in ascending key order, matching positions.
	 */
	public List<Integer> getIdentifiers() {
		List<Integer> identifiers = new ArrayList<Integer>();
		for (int i=0; i<iItems.size(); i++) identifiers.add(iItems.keyAt(i));
		return identifiers;
	}
	
	public List<String> getValues() {
		List<String> values = new ArrayList<String>();
		for (int i=0; i<iItems.size(); i++) values.add(iItems.valueAt(i));
		return values;
	}
}
