/*
 * Shows a web page inside an alert dialog: the constructor inflates a layout holding a WebView,
 * points it at the given URL and sets that layout as the dialog's content.
 */
package com.briravex.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.briravex.gmailnotifier.R;
import com.briravex.utilities.LogUtilities;

public class HtmlViewerDialog extends AlertDialog {

	public HtmlViewerDialog (Context context, String url) {
		super(context);
		init(url);
		LogUtilities.show(this, "Class created");
	}
	
	public void init(String url) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressWarnings("deprecation")
		View layout = inflater.inflate(R.layout.html_viewer,null,false);
		
		WebView web_view = (WebView) layout.findViewById(R.id.web_view);
		web_view.loadUrl(url);
		
		// Inflated without a parent because setView attaches the layout to the dialog; loading
		// starts before the dialog is shown.
		setView(layout);		
	}
}
