package com.briravex.gmailnotifier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.briravex.utilities.ColorUtilities;
import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.StatusBarUtilities;

/**
 * Shows a page above an accept and an exit button. Accept stores the given key as true; exit may
 * close the whole application.
 */
public class HtmlActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String URL_EXTRA = "url";
	private static final String KEY_EXTRA = "key";
	private static final String ACCEPT_TEXT_EXTRA = "accept-text";
	private static final String EXIT_TEXT_EXTRA = "exit-text";
	private static final String EXIT_APPLICATION_EXTRA = "exit-application";

	public static void show(Activity activity, String url, String key, int accept_text, int exit_text, boolean exit_application) {
		activity.startActivity(new Intent(activity, HtmlActivity.class).putExtra(URL_EXTRA, url).putExtra(KEY_EXTRA, key)
				.putExtra(ACCEPT_TEXT_EXTRA, accept_text).putExtra(EXIT_TEXT_EXTRA, exit_text).putExtra(EXIT_APPLICATION_EXTRA, exit_application));
	}

	@Override
	protected void onCreate(Bundle saved_instance_state) {
		super.onCreate(saved_instance_state);
		setContentView(R.layout.html_activity);
		((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra(URL_EXTRA));
		((Button) findViewById(R.id.accept)).setText(getIntent().getIntExtra(ACCEPT_TEXT_EXTRA, R.string.accept_button));
		((Button) findViewById(R.id.exit)).setText(getIntent().getIntExtra(EXIT_TEXT_EXTRA, R.string.exit_button));
		findViewById(R.id.accept).setOnClickListener(this);
		findViewById(R.id.exit).setOnClickListener(this);
		StatusBarUtilities.setColor(this, ColorUtilities.getColorFromResource(this, R.color.red));
		LogUtilities.show(this, "Class created");
	}

	public void onClick(View view) {
		if (view.getId() == R.id.accept) {
			ApplicationPreferences.putBoolean(this, getIntent().getStringExtra(KEY_EXTRA), true);
			finish();
		} else if (getIntent().getBooleanExtra(EXIT_APPLICATION_EXTRA, false)) {
			finishAffinity();
		} else {
			finish();
		}
	}
}
