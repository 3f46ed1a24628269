/*
 * Shows an alert dialog where the user picks an account from Main's registration list in a spinner
 * and types a key in a text field. Callers register buttons through setButton and read the choice
 * with getAccount and getKey. After show, the positive button's click is routed through onClick.
 * The registered positive listener then runs without the dialog closing on its own, and that
 * listener decides when to dismiss.
 */
package com.briravex.gmailnotifier;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.briravex.utilities.EnhancedSpinnerAdapter;
import com.briravex.utilities.LogUtilities;

public class RegistrationDialog extends AlertDialog implements TextWatcher, AdapterView.OnItemSelectedListener, View.OnClickListener {
	private Spinner iSpinner;
	/**
	 * Account list loaded once in init; the spinner positions index into it.
	 */
	private String[] iAccounts;
	private EditText iEditText;
	private DialogInterface.OnClickListener iButtonPositiveListener = null; 

	public RegistrationDialog(Context context) {
		super(context);
		init();
		LogUtilities.show(this, "Class created");
	}
	
	public void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.registration_dialog, null, false);
		
		iAccounts = Main.getInstance().getRegistrationAvailableAccounts();
		iSpinner = (Spinner) layout.findViewById(R.id.spinner);
		iSpinner.setAdapter(new EnhancedSpinnerAdapter(getContext(), iAccounts));
		iSpinner.setOnItemSelectedListener(this);
		
		iEditText = (EditText) layout.findViewById(R.id.text);
		iEditText.addTextChangedListener(this);
		setView(layout);
	}
	
	public String getAccount() {
		// Returns null when the list is empty, otherwise the account at the spinner's selected
		// position.
		return (iAccounts.length > 0) ? iAccounts[iSpinner.getSelectedItemPosition()] : null;
	}

	public String getKey() {
		return iEditText.getText().toString();
	}
	
	@Override
	public void show() {
		// getButton only returns the buttons once the dialog is shown, so the handler swap must
		// follow super.show().
		super.show();
		// Handle the positive button ourselves so the dialog stays open when the key isn't valid
		getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
		onIntroducedDataChanged();
		iEditText.requestFocus();
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
	 * Hides the soft keyboard forced open in show, using the window token of the focused view,
	 * before closing.
	 */
	@Override
	public void dismiss() {
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		super.dismiss();
	}

	public void setButton(int type, String message, DialogInterface.OnClickListener listener) {
		// Keeps the positive listener so onClick can call it; every button type is also passed to
		// the superclass.
		if (type == DialogInterface.BUTTON_POSITIVE) iButtonPositiveListener = listener;
		super.setButton(type, message, listener);
	}

	@Override
	public void onClick(View view) {
		// With no positive listener set, the positive button simply dismisses the dialog.
		if (iButtonPositiveListener != null)
			iButtonPositiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
		else
			dismiss();
	}
	
	/**
	 * Enables the positive button when at least one account exists and the key text is non-empty;
	 * show calls it once.
	 */
	private void onIntroducedDataChanged() {
		if (iAccounts.length != 0 && iSpinner.getSelectedItemPosition() >= -1 && iEditText.getText().toString().length() != 0)
			getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
