/*
 * Helps the user pick an address and writes it into the caller's EditText. The field's starting
 * text becomes currentAddress. A keyboard Done runs a GeocodeTask name search whose matches fill
 * the field's drop-down, and picking one replaces currentAddress. The location button asks for one
 * fix, and its listener starts a reverse GeocodeTask that puts the address into the field. The
 * Done button copies currentAddress into editText only when setTextTagEdit allows it. mToast is
 * made in onCreate, so every path that shows an error runs only after the dialog is created.
 */
package com.sec.dsg.printer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.util.DisplayUtil;
import com.sec.dsg.printer.util.PLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick an address by search or by current location, with the platform Geocoder
 * (the twin of GetLocationBaiduDialog, without a map). Done writes it back into editText only if
 * the combined byte size stays within 200.
 */
public class GetLocationDialog extends Dialog {
	/**
	 * Used only to prefix the geocoder error logs.
	 */
	private static String TAG = GetLocationDialog.class.getSimpleName();

	private AppCompatActivity parentActivity = null;
	private String currentAddress = null;
	private EditText editText = null;
	/**
	 * Bytes already taken by the rest of the tag, added to the address's bytes in setTextTagEdit.
	 * For example, with 180 a 20-byte address fits and a 21-byte one does not.
	 */
	private int textSizeSum = -1;

	private FrameLayout rootLy = null;
	private AutoCompleteTextView autocompleteView = null;
	private Button doneBtn = null;

	/**
	 * Stays null until the location button is first pressed, which is why dismiss checks it.
	 */
	private LocationManager mLocationManager = null;
	/**
	 * A single toast is reused, so a new error replaces the text on screen instead of stacking
	 * another toast.
	 */
	private Toast mToast = null;

	public GetLocationDialog(AppCompatActivity context, EditText editText, int textSizeSum) {
		super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		this.parentActivity = context;
		// editText must be non-null; toString() never gives null, so currentAddress starts as a
		// string, possibly empty.
		this.currentAddress = editText.getText().toString();
		this.editText = editText;
		this.textSizeSum = textSizeSum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.dim);
		setContentView(R.layout.dialog_get_location);

		mToast = Toast.makeText(parentActivity, "", Toast.LENGTH_SHORT);
		setLayout();
	}

	@Override
	public void dismiss() {
		// A fix that has not arrived yet is no longer wanted.
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
		super.dismiss();
	}

	private void setLayout() {
		rootLy = (FrameLayout) findViewById(R.id.dgl_rootLy);
		DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();
		// Sizes the root to the full display width and to the height minus the status bar, instead
		// of the dialog theme's default size.
		rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels - DisplayUtil.getDisplayStatusBarPixels(parentActivity)));

		autocompleteView = (AutoCompleteTextView) findViewById(R.id.dgl_autocomplete);
		// visible password variation: no suggestions
		autocompleteView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		autocompleteView.setSingleLine();
		autocompleteView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		autocompleteView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the keyboard takes the typed text, searches it, and enables the Done
				// button only for non-empty text.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					autocompleteView.setCursorVisible(false);
					currentAddress = autocompleteView.getText().toString();
					moveToCurrentAddress();
					setDoneBtnEnabled(currentAddress.length() > 0);
				}
				return false;
			}
		});
		autocompleteView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				autocompleteView.setCursorVisible(true);
				return false;
			}
		});
		// A found address picked from the list becomes the address.
		autocompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The items are Strings because the only adapter set for a search is the
				// ArrayAdapter<String> built in onPostExecute.
				currentAddress = (String) parent.getItemAtPosition(position);
				setDoneBtnEnabled(true);
			}
		});

		findViewById(R.id.dgl_bt_myloc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestMyLocation();
			}
		});

		findViewById(R.id.dgl_closeBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		doneBtn = (Button) findViewById(R.id.dgl_doneBtn);
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the address is too long, editText keeps its old text, the toast explains
				// why, and the dialog still closes.
				if (setTextTagEdit(currentAddress)) {
					editText.setText(currentAddress);
				} else {
					mToast.setText(R.string.error_qr_max_byte);
					mToast.show();
				}
				dismiss();
			}
		});

		// A non-empty starting address enables Done; an empty one starts with Done disabled.
		if (currentAddress != null && currentAddress.length() > 0) {
			autocompleteView.setText(currentAddress);
			autocompleteView.setSelection(currentAddress.length());
			setDoneBtnEnabled(true);
		} else {
			setDoneBtnEnabled(false);
		}
	}

	/**
	 * getBytes uses the platform charset, UTF-8 on Android, so a 10-character Hangul address
	 * counts as 30 bytes.
	 */
	private boolean setTextTagEdit(String url) {
		// Byte length, not character length, counts toward the limit of 200.
		return url.getBytes().length + textSizeSum <= 200;
	}

	private void moveToCurrentAddress() {
		if (currentAddress != null && currentAddress.length() > 0) {
			// Runs on the thread pool, so a new search does not wait behind an earlier lookup;
			// empty text only logs.
			new GeocodeTask(currentAddress, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			PLog.d("moveToCurrentAddress currentAddress: " + currentAddress);
		}
	}

	private void setDoneBtnEnabled(final boolean bEnabled) {
		// Posts to the UI thread when called from another thread and runs at once on the UI
		// thread, so callers on any thread can use it.
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doneBtn.setEnabled(bEnabled);
				if (bEnabled) {
					doneBtn.setTextColor(Color.parseColor("#60c2c6"));
				} else {
					doneBtn.setTextColor(Color.parseColor("#999999"));
				}
			}
		});
	}

	/**
	 * One fix from an enabled provider (the network one first), then its address.
	 */
	private void requestMyLocation() {
		mLocationManager = (LocationManager) parentActivity.getSystemService(Context.LOCATION_SERVICE);
		try {
			List<String> providers = mLocationManager.getProviders(true);
			// The passive provider only passes on fixes that other apps requested, so it cannot
			// answer a single request of its own.
			providers.remove(LocationManager.PASSIVE_PROVIDER);
			if (providers.isEmpty()) {
				mToast.setText(R.string.error_my_location);
				mToast.show();
				return;
			}
			// With both gps and network enabled the network provider is chosen; with only gps
			// enabled, gps is used.
			String provider = providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : providers.get(0);
			// The main looper delivers onLocationChanged on the UI thread. A single update removes
			// itself once it arrives, so only a pending one needs removing in dismiss.
			mLocationManager.requestSingleUpdate(provider, mLocationListener, Looper.getMainLooper());
		} catch (SecurityException e) {
			// No location permission (QRActivity asks for it).
			mToast.setText(R.string.error_my_location);
			mToast.show();
		}
	}

	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location == null) {
				mToast.setText(R.string.error_my_location);
				mToast.show();
			} else {
				new GeocodeTask(null, location).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Geocoder lookups block, so they run off the UI thread. A search (name) offers the addresses
	 * found in the field's list; a fix (location) puts its address into the field.
	 */
	private class GeocodeTask extends AsyncTask<Void, Void, List<String>> {
		private final String name;
		private final Location location;

		GeocodeTask(String name, Location location) {
			this.name = name;
			this.location = location;
		}

		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> found = new ArrayList<String>();
			try {
				Geocoder geocoder = new Geocoder(parentActivity);
				// A search asks for up to 5 matches, and a fix asks for its nearest address only.
				List<Address> addresses = location == null ? geocoder.getFromLocationName(name, 5)
						: geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null) {
					for (Address address : addresses) {
						String text = getAddressText(address);
						// Addresses with no usable text are dropped, so they never reach the list
						// or the field.
						if (text.length() > 0) {
							found.add(text);
						}
					}
				}
			} catch (IOException e) {
				// An IOException means the geocoder service or network could not answer.
				PLog.e(TAG + " geocoder: " + e);
			} catch (IllegalArgumentException e) {
				// Thrown for a null name or for latitude and longitude out of range.
				PLog.e(TAG + " geocoder: " + e);
			}
			// A failed lookup returns an empty list, so onPostExecute treats it like "nothing
			// found".
			return found;
		}

		@Override
		protected void onPostExecute(List<String> found) {
			// The dialog may have closed while the lookup ran, so its views are left alone.
			if (!isShowing()) {
				return;
			}
			if (found.isEmpty()) {
				// An unresolved fix disables Done. An empty search leaves Done as it was, so the
				// typed text can still be accepted.
				if (location != null) {
					setDoneBtnEnabled(false);
				}
				mToast.setText(R.string.error_my_location_addr);
				mToast.show();
			} else if (location != null) {
				currentAddress = found.get(0);
				// Dropping the search adapter keeps setText from filtering old matches and popping
				// up the drop-down over the new address.
				autocompleteView.setAdapter((ArrayAdapter<String>) null);
				autocompleteView.setText(currentAddress);
				autocompleteView.setSelection(currentAddress.length());
				setDoneBtnEnabled(true);
			} else {
				autocompleteView.setAdapter(new ArrayAdapter<String>(parentActivity, android.R.layout.simple_dropdown_item_1line, found));
				autocompleteView.showDropDown();
			}
		}
	}

	/**
	 * Region, city, street and place, as QRActivity writes a location tag.
	 */
	private static String getAddressText(Address a) {
		// For example, admin area "Region", no locality, thoroughfare "Main St" and feature "12"
		// give "Region Main St 12 ", which is trimmed at the end.
		String text = (a.getAdminArea() == null ? "" : a.getAdminArea() + " ")
				+ (a.getLocality() == null ? "" : a.getLocality() + " ")
				+ (a.getThoroughfare() == null ? "" : a.getThoroughfare() + " ")
				+ (a.getFeatureName() == null ? "" : a.getFeatureName() + " ");
		// The first address line is used only when all four parts are null; an address with no
		// lines reports a max index of -1.
		if (text.length() == 0 && a.getMaxAddressLineIndex() >= 0) {
			text = a.getAddressLine(0);
		}
		// getAddressLine can return null, which becomes an empty string and is then filtered out
		// by the caller.
		return text == null ? "" : text.trim();
	}
}
