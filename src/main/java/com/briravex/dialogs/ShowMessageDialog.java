/*
 * Shows a text message in an alert dialog, optionally with a checkbox whose state the caller reads
 * back through isNotShowAnymoreChecked. The two-argument constructor hides the checkbox; the
 * three-argument one shows it preset.
 */
package com.briravex.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briravex.gmailnotifier.R;
import com.briravex.utilities.LogUtilities;

public class ShowMessageDialog extends AlertDialog {
	private CheckBox iCheckBox;
	
	public ShowMessageDialog (Context context, String message) {
		super(context);
		init(message, false, false);
		LogUtilities.show(this, "Class created");
	}
	
	public ShowMessageDialog (Context context, String message, boolean not_show_again_checked) {
		super(context);
		init(message, true, not_show_again_checked);
		LogUtilities.show(this, "Class created");
	}
	
	public void init(String message, boolean not_show_again_visible, boolean not_show_again_checked) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressWarnings("deprecation")
		View layout = inflater.inflate(R.layout.show_message_dialog, null, false);
		
    	TextView description_view = (TextView) layout.findViewById(R.id.description);
    	description_view.setText(message);
    	iCheckBox = (CheckBox) layout.findViewById(R.id.checkbox);
    	// GONE rather than INVISIBLE so the hidden checkbox takes no space in the layout.
    	iCheckBox.setVisibility(not_show_again_visible ? View.VISIBLE : View.GONE);
    	iCheckBox.setChecked(not_show_again_checked);
        
        setView(layout);
	}
	
	/**
	 * Valid only after init has run, which both constructors do.
	 */
	public boolean isNotShowAnymoreChecked() {
		return iCheckBox.isChecked();
	}
}
