/*
 * Provides a developer screen for switching the API base URL and clearing the image cache.
 * onCreate inflates the layout, then initViews sets up the toolbar, fills the text field and a
 * spinner of preset URLs from Const, and attaches the button listeners. Picking a preset only
 * copies it into the field. The change takes effect when update writes the field into the shared
 * static Const.SELECTED_BASE_URL, saves it to preferences and calls ApiManager.
 */
package it.selnebex.selnebex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.omashano.generalutils.Prefs;
import com.squareup.picasso.PCClear;
import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.helpers.ApiManager;

import java.util.Arrays;

public class DevSettings extends FActivity {

	/**
	 * Anchor view for both Snackbar confirmations.
	 */
	private LinearLayout root;
	private Toolbar toolbar;
	private TextView currentUrl;
	private EditText baseurl;
	private Spinner baseurlSpinner;
	private Button update, clearImageCache;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_settings);

		initViews();
	}

	private void initViews() {
		root = findViewById(R.id.devop_root);
		toolbar = findViewById(R.id.devop_toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
		// The toolbar must be installed as the action bar before getSupportActionBar is queried,
		// so that the up arrow's taps reach onOptionsItemSelected as android.R.id.home.
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			supportInvalidateOptionsMenu();
		}

		currentUrl = findViewById(R.id.devop_current_url);
		baseurl = findViewById(R.id.devop_baseurl);
		baseurlSpinner = findViewById(R.id.devop_baseurl_spinner);
		update = findViewById(R.id.devop_update);
		clearImageCache = findViewById(R.id.devop_clear_image_cache);

		currentUrl.setText(Const.SELECTED_BASE_URL);
		baseurl.setText(Const.SELECTED_BASE_URL);

		// The adapter keeps the order of Const.BASE_URLS, so the listener can index the array
		// directly with the spinner position.
		ArrayAdapter<String> urlAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item);
		urlAdapter.addAll(Const.BASE_URLS);
		baseurlSpinner.setAdapter(urlAdapter);
		// The spinner is only moved when the current URL is one of the presets; otherwise it stays
		// on the first entry, selected without a callback so the field keeps the current URL.
		if (Arrays.asList(Const.BASE_URLS).contains(Const.SELECTED_BASE_URL)) {
			baseurlSpinner.setSelection(Arrays.asList(Const.BASE_URLS).indexOf(Const.SELECTED_BASE_URL));
		} else {
			baseurlSpinner.setSelection(0, false);
		}
		baseurlSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// This replaces any hand-typed text, but the field stays editable, so a custom URL
				// can still be entered after choosing a preset.
				baseurl.setText(Const.BASE_URLS[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		update.setOnClickListener(view -> {
			boolean changed = false;
			// If the field equals the live value, for example when update is pressed right after
			// the screen opens, nothing is stored and no Snackbar appears.
			if (!Const.SELECTED_BASE_URL.equals(baseurl.getText().toString())) {
				// The static value is assigned before ApiManager.updateBaseUrl runs, and apply
				// writes the preference asynchronously under the key base_url.
				Const.SELECTED_BASE_URL = baseurl.getText().toString();
				Prefs.getInstance().edit().putString("base_url", Const.SELECTED_BASE_URL).apply();
				ApiManager.updateBaseUrl();
				changed = true;
				currentUrl.setText(Const.SELECTED_BASE_URL);
			}
			if (changed) {
				Snackbar.make(root, "Settings updated", Snackbar.LENGTH_SHORT).show();
			}
		});

		clearImageCache.setOnClickListener(view -> {
			// This clears the cache of Picasso's shared instance and always shows a confirmation.
			PCClear.clearCache(Picasso.get());
			Snackbar.make(root, "Image cache cleared", Snackbar.LENGTH_SHORT).show();
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow behaves like the back button, and other items fall through to the
		// superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
