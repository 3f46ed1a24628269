/*
 * Adapts a list of EnhancedListItem rows, where each item names its own layout resource and binds
 * its own view. An optional array of layout ids maps each layout to a view-type number, so the
 * list recycles a row view only into items of the same layout.
 */
package com.briravex.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class EnhancedArrayAdapter extends ArrayAdapter<EnhancedListItem> {
	/**
	 * Layout resource ids; an id's position in the array is its view type, and null means every
	 * row shares type 0.
	 */
	private int[] iLayoutViews;
	
	public EnhancedArrayAdapter(Context context, int[] layoutViews) {
		// Resource 0 is passed because getView does its own inflation from each item's layout.
		super(context, 0, new ArrayList<EnhancedListItem>());
		iLayoutViews = layoutViews;
	}
	
	public EnhancedArrayAdapter(Context context) { this(context, null); }
	
	@Override
	public void add(EnhancedListItem elemento) { super.add(elemento); }

	@Override
	public EnhancedListItem getItem(int position) {
		return super.getItem(position);
	}
	
	public List<EnhancedListItem> getItems() {
		List<EnhancedListItem> lista = new ArrayList<EnhancedListItem>();
		for (int i=0; i<getCount(); i++) lista.add(getItem(i));
		return lista;
	}
	
	public List<EnhancedListItem> getItems(int mLayout) {
		List<EnhancedListItem> lista = new ArrayList<EnhancedListItem>();
		for (int i=0; i<getCount(); i++) {
			EnhancedListItem item = getItem(i);
			if (item.getLayout() == mLayout) lista.add(item);
		}
		return lista;
	}
	
	@Override
	public boolean isEnabled(int position) { return getItem(position).isEnabled(); }
	
	public void addAll(List<? extends EnhancedListItem> elements) {
		if (elements != null)
			for(EnhancedListItem element : elements)
				add(element);
	}

	public void reload(List<? extends EnhancedListItem> elements) {
		clear();
		addAll(elements);
	}
	
	@Override
	public int getViewTypeCount() { return iLayoutViews == null?1:iLayoutViews.length; }
	
	@Override
	public int getItemViewType(int position) {
		if (iLayoutViews != null) {
			int layout = getItem(position).getLayout();
			for (int i=0; i<iLayoutViews.length; i++)
				if (iLayoutViews[i] == layout) return i;
		}
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EnhancedListItem item = getItem(position);
		
		// A recycled view is reused as given, so the view-type mapping is what keeps its layout
		// matching this item.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the layout's root layout parameters are not applied.
			convertView = inflater.inflate(item.getLayout(), null);
		}
		
		item.initializeView(getContext(), convertView, position);
		
		return convertView;
	}
}
