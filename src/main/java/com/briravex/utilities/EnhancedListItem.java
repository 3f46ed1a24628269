/*
 * Base for rows shown by EnhancedArrayAdapter: subclasses give a layout id and fill either a new
 * or a recycled view of it, while the context and refresh requests go through the adapter passed
 * to the constructor.
 */
package com.briravex.utilities;

import android.content.Context;
import android.view.View;

public abstract class EnhancedListItem {
	protected EnhancedArrayAdapter iAdapter;
	
	protected EnhancedListItem(EnhancedArrayAdapter adapter) { iAdapter = adapter; }
	
	protected Context getContext() { return iAdapter.getContext(); }
	
	public abstract int getLayout();
	
	public abstract void initializeView(Context contexto, View vistaElemento, int position);
	
	public boolean isEnabled() { return true; }
	
	protected void notifyDataSetChanged() { iAdapter.notifyDataSetChanged(); }
}
