/*
 * Lets the user pick an address for an EditText on a Baidu map, either by typing it and geocoding
 * it or by taking it from the device's current location. setLayout wires the map view, a
 * LocationClient and a GeoCoder to the two listener fields at the end of the class. Those
 * listeners move the map and update the shared currentAddress and the done button's state. The
 * done button writes currentAddress back into the EditText only if its byte count plus textSizeSum
 * stays within 200, and dismiss releases the icon, geocoder, location client and map.
 */
package com.sec.dsg.printer.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.util.DisplayUtil;
import com.sec.dsg.printer.util.PLog;

public class GetLocationBaiduDialog extends Dialog {
	private static String TAG = GetLocationDialog.class.getSimpleName();

	private AppCompatActivity parentActivity = null;
	/**
	 * Shared state: written by the keyboard done action and the location listener, and read by the
	 * done button.
	 */
	private String currentAddress = null;
	private EditText editText = null;
	/**
	 * Added to the address's byte count in setTextTagEdit before it is compared with the 200-byte
	 * limit.
	 */
	private int textSizeSum = -1;

	private FrameLayout rootLy = null;
	private AutoCompleteTextView autocompleteView = null;
	private Button doneBtn = null;

	private BaiduMap mBaiduMap = null;

	private LocationClient mLocClient = null;
	private GeoCoder mSearch = null;
	private BitmapDescriptor mBitIcon = null;
	private Toast mToast = null;

	/**
	 * The EditText's current text becomes the starting address, which setLayout pre-fills and
	 * geocodes.
	 */
	public GetLocationBaiduDialog(AppCompatActivity context, EditText editText, int textSizeSum) {
		super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		this.parentActivity = context;
		this.currentAddress = editText.getText().toString();
		this.editText = editText;
		this.textSizeSum = textSizeSum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.dim);
		/** layout **/
		setContentView(R.layout.dialog_get_location_baidu);

		// toast can update context, one instance to use everywhere.
		mToast = Toast.makeText(parentActivity, "", Toast.LENGTH_SHORT);
		setLayout();
	}

	/**
	 * Frees what setLayout created, so it relies on onCreate having run. The listener is
	 * unregistered before the client is stopped.
	 */
	@Override
	public void dismiss() {
		PLog.d("dismiss map fragment free");
		mBitIcon.recycle();
		mSearch.destroy();
		mLocClient.unRegisterLocationListener(mMyLocationListener);
		mLocClient.stop();

		// A map fragment in the activity's fragment manager is removed there. If none is found,
		// the map view inside the dialog is destroyed.
		FragmentManager fm = parentActivity.getSupportFragmentManager();
		Fragment f = fm.findFragmentById(R.id.dglb_map);
		if (f == null) {
			PLog.d("mapFragment: " + f);
			((MapView) findViewById(R.id.dglb_map)).onDestroy();
		} else {
			fm.beginTransaction().remove(f).commit();
		}
		super.dismiss();
	}

	private void setLayout() {
		// Fills the screen below the status bar.
		rootLy = (FrameLayout) findViewById(R.id.dglb_rootLy); {
			DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();
			rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels - DisplayUtil.getDisplayStatusBarPixels(parentActivity)));
		}

		/**
		 * map view
		 */
		MapView mMapView = (MapView) findViewById(R.id.dglb_map);
		mBaiduMap = mMapView.getMap();
		// Required for the location data set in the location listener to be drawn on the map.
		mBaiduMap.setMyLocationEnabled(true);

		mLocClient = new LocationClient(parentActivity);
		mLocClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); //enable gps
		option.setCoorType("bd09ll"); //set location type
		// Requests repeat every 3000 ms, and the location listener stops the client once it gets a
		// usable fix.
		option.setScanSpan(3000);
		// Without this, location.getAddress() carries no address text to copy into the search
		// field.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(mSearchListener);
		// The marker icon is scaled to 22 by 31 dp and wrapped in a descriptor, after which both
		// bitmaps are recycled. The descriptor itself is recycled in dismiss.
		Bitmap b = BitmapFactory.decodeResource(parentActivity.getResources(), R.drawable.map_search);
		Bitmap b1 = Bitmap.createScaledBitmap(b, DisplayUtil.dip2px(parentActivity, 22), DisplayUtil.dip2px(parentActivity, 31), true);
		mBitIcon = BitmapDescriptorFactory.fromBitmap(b1);
		b.recycle();
		b1.recycle();

		/**
		 * enter keyword to search
		 */
		autocompleteView = (AutoCompleteTextView) findViewById(R.id.dglb_autocomplete);
		// visible password variation: no suggestions
		autocompleteView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		if (currentAddress != null && currentAddress.length() > 0) {
			autocompleteView.setText(currentAddress);
			autocompleteView.setSelection(currentAddress.length());
		}

		autocompleteView.setSingleLine();
		autocompleteView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		autocompleteView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Takes the typed text as the address and geocodes it, enabling the done button
				// only when the text is non-empty. Returning false leaves the default handling of
				// the action in place.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					autocompleteView.setCursorVisible(false);
					currentAddress = autocompleteView.getText().toString();
					moveToCurrentAddress();
					if (currentAddress != null && currentAddress.length() > 0) {
						setDoneBtnEnabled(true);
					} else {
						setDoneBtnEnabled(false);
					}
				}
				return false;
			}
		});
		autocompleteView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Restores the cursor that the done action hid. It returns false so the touch is
				// still processed normally.
				autocompleteView.setCursorVisible(true);
				return false;
			}
		});

		/**
		 * buttons
		 */
		// button, my location
		findViewById(R.id.dglb_bt_myloc).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Starts location requests, and results arrive in mMyLocationListener.
						mLocClient.start();
					}
				}
		);

		findViewById(R.id.dglb_closeBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				}
		);

		doneBtn = (Button) findViewById(R.id.dglb_doneBtn);
		doneBtn.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The address is written only within the byte limit, otherwise a toast is
						// shown. The dialog closes in both cases.
						if (setTextTagEdit(currentAddress)) {
							editText.setText(currentAddress);
						} else {
							mToast.setText(R.string.error_qr_max_byte);
							mToast.show();
						}
						dismiss();
					}
				}
		);

		// Sets the done button's initial state and geocodes the starting address so the map opens
		// on it.
		if (currentAddress != null && currentAddress.length() > 0) {
			autocompleteView.setText(currentAddress);
			autocompleteView.setSelection(currentAddress.length());
			setDoneBtnEnabled(true);
			moveToCurrentAddress();
		} else {
			setDoneBtnEnabled(false);
		}
		mToast = Toast.makeText(parentActivity, "", Toast.LENGTH_SHORT);
	}

	/**
	 * Example: an address of "abc" gives 3 bytes in the platform default charset, and with
	 * textSizeSum 190 the total is 193, which is at most 200, so the method returns true. With
	 * textSizeSum 198 the total is 201, so it returns false.
	 */
	private boolean setTextTagEdit(String url) {
		boolean isReturn = false;
		int limitCount = 0;

		byte[] bytesText = url.getBytes();
		limitCount = bytesText.length + textSizeSum;

		if (limitCount <= 200) {
			isReturn = true;
		}
		return isReturn;
	}

	private void moveToCurrentAddress() {
		if (currentAddress != null && currentAddress.length() > 0) {
			// Geocoding is asynchronous, with an empty city, and the result arrives in
			// mSearchListener.
			mSearch.geocode(new GeoCodeOption().city("").address(currentAddress));
		} else {
			PLog.d("moveToCurrentAddress currentAddress: " + currentAddress);
		}
	}

	private void setDoneBtnEnabled(final boolean bEnabled) {
		// Posted to the UI thread because it is also called from the location callback.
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
	 * MyLocationListener
	 */
	private BDLocationListener mMyLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// On a fix, this shows the location marker and animates to zoom 17. It then stops the
			// client so the periodic scan does not keep moving the map.
			if (location == null) {
				mToast.setText(R.string.error_my_location);
				mToast.show();
			} else {
				MyLocationData locData = new MyLocationData.Builder()
						//accuracy, 
						.accuracy(location.getRadius())
						.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				if (locData == null) {
					mToast.setText(R.string.error_my_location);
					mToast.show();
				} else {
					//user location
					mBaiduMap.setMyLocationData(locData);
					LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
					MapStatus.Builder builder = new MapStatus.Builder();
					builder.target(ll).zoom(17.0f);
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					// 关闭定位SDK 
					mLocClient.stop();

					// Only a non-empty address replaces currentAddress and the field text.
					// Otherwise done is disabled and an error toast is shown.
					if (location.getAddress() != null && location.getAddress().address != null && location.getAddress().address.length() > 0) {
						//add locData to autoComp
						currentAddress = location.getAddress().address;
						setDoneBtnEnabled(true);
						// The field update is posted to the UI thread for the same reason as
						// setDoneBtnEnabled.
						parentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								autocompleteView.setText(currentAddress);
								autocompleteView.setSelection(currentAddress.length());
							}
						});
					} else {
						setDoneBtnEnabled(false);
						mToast.setText(R.string.error_my_location_addr);
						mToast.show();
					}
				}
			}

		}
		@Override
		public void onConnectHotSpotMessage(String string, int arg1) {
		}
	};

	/**
	 * searchListener
	 */
	private OnGetGeoCoderResultListener mSearchListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
			// On success, the earlier overlays are cleared so only one marker remains. The marker
			// is then placed, and the map is centred on it and animated to zoom 17.
			if ((geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR)) {
				mBaiduMap.clear();
				//add icon
				mBaiduMap.addOverlay(new MarkerOptions().position(geoCodeResult.getLocation()).icon(mBitIcon));
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(geoCodeResult.getLocation()));
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(geoCodeResult.getLocation()).zoom(17.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

				// Coordinates were found but no address text came back, so the same error toast as
				// a failed search is shown.
				if (geoCodeResult.getAddress() == null || geoCodeResult.getAddress().length() <= 0) {
					mToast.setText(R.string.error_my_location_addr);
					mToast.show();
				}
			} else {
				mToast.setText(R.string.error_my_location_addr);
				mToast.show();
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		}
	};

}
