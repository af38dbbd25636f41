/*
 * Shows the print queue, one screen-wide page per queued photo with its state, a page counter and
 * a share button enabled only for printed photos. It registers itself in AppCore.printActivity and
 * with PrinterManager, and exposes startPrintQueue, finishedPrint, setCoolingStatus and
 * errorDialog for the print side. Nearly every path (resume, printer events, swipes, error
 * dialogs) ends in refreshQueue. refreshQueue copies PrinterManager's queue, rebuilds the pages
 * only when the photo list changed, then rewrites each state label and the selection. Cancel marks
 * the whole queue cancelled, wakes the waiting job and closes the screen.
 */
package com.sec.dsg.printer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.common.message.CMessage;
import com.sec.dsg.printer.common.message.CParam;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.dialog.MyErrorDialog;
import com.sec.dsg.printer.dialog.ShareToSNSDialog;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.nfc.NFCManager;
import com.sec.dsg.printer.util.NfcUtil;
import com.sec.dsg.printer.utils.AutoTimeOff;
import com.sec.dsg.printer.view.HorizontalPagingView;

import java.util.ArrayList;
import java.util.List;

/**
 * The print queue: one page per queued photo with its state, the cooling notice, the printer's
 * error dialogs, sharing of a printed photo, and the cancel that releases the queue.
 */
public class PrintActivity extends CActivity implements View.OnClickListener {

	private HorizontalPagingView pagingView;
	private LinearLayout queueLy;
	private TextView statusText;
	private TextView coolingText;
	private TextView pageText;
	private TextView shareBtn;

	/**
	 * The photos shown and their states. PrinterManager clears its queue (marking every photo
	 * cancelled) once all are printed; the last photos and states stay here.
	 */
	private List<Photo> mPhotos = new ArrayList<Photo>();
	/**
	 * Snapshot of each photo's status taken in refreshQueue, index for index with mPhotos;
	 * isPrinted and the labels read this copy, not the live photo.
	 */
	private List<Photo.PrintStatus> mStates = new ArrayList<Photo.PrintStatus>();
	private int mSelectedPos = 0;
	/**
	 * The screen width; every page is exactly this wide, so one page fills the strip and the
	 * paging view steps by it.
	 */
	private int mItemWidth;

	private MyErrorDialog mErrorDialog = null;
	private NFCManager nfcManager = null;
	private AutoTimeOff autoTimeOff = new AutoTimeOff();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print);

		// Both registrations are undone in onDestroy, but only while they still point at this
		// instance.
		AppCore.printActivity = this;
		PrinterManager.getInstance().attachPrintActivity(this);

		((TextView) findViewById(R.id.print_title_text)).setTypeface(AppFont.medium);
		statusText = (TextView) findViewById(R.id.print_status_text);
		statusText.setTypeface(AppFont.regular);
		coolingText = (TextView) findViewById(R.id.print_cooling_text);
		coolingText.setText(R.string.cooling_now);
		pageText = (TextView) findViewById(R.id.print_page_text);
		pagingView = (HorizontalPagingView) findViewById(R.id.print_queue_scroll);
		queueLy = (LinearLayout) findViewById(R.id.print_queue_ly);
		shareBtn = (TextView) findViewById(R.id.print_share_btn);
		shareBtn.setOnClickListener(this);
		findViewById(R.id.print_cancel_btn).setOnClickListener(this);

		mItemWidth = getResources().getDisplayMetrics().widthPixels;

		if (NfcUtil.isNfcSupport(this)) {
			nfcManager = new NFCManager(this);
		}

		refreshQueue();
		// After the first layout, so the strip can scroll to the photo being printed.
		pagingView.post(new Runnable() {
			@Override
			public void run() {
				// Selecting before layout would have no pages to scroll to, so the call waits for
				// the posted run.
				pagingView.setItem(PrinterManager.getInstance().getCurrentPrintQueuePos());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppCore.getInstance().setCurrentActivity(this);
		if (nfcManager != null) {
			nfcManager.enable();
		}
		autoTimeOff.autoTimeOn();
		// The queue and the cooling flag may have changed while the screen was away; both are
		// re-read here.
		refreshQueue();
		setCoolingStatus(AppCore.getInstance().device_status_cooling);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcManager != null) {
			nfcManager.disable();
		}
		autoTimeOff.autoTimeOff();
	}

	@Override
	protected void onDestroy() {
		// Stops the strip's pending drag work before the views are torn down.
		pagingView.dragTaskCancel();
		if (mErrorDialog != null && mErrorDialog.isShowing()) {
			mErrorDialog.dismiss();
		}
		// A newer print screen may already have taken both places.
		if (AppCore.printActivity == this) {
			AppCore.printActivity = null;
			PrinterManager.getInstance().dettachPrintActivity();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.print_share_btn:
			// Sharing needs a printed photo; isPrinted is also false for a position past the state
			// list, e.g. position 0 of an empty queue.
			if (isPrinted(mSelectedPos)) {
				new ShareToSNSDialog(this, mPhotos.get(mSelectedPos)).show();
			}
			break;
		case R.id.print_cancel_btn:
			cancelPrint();
			break;
		}
	}

	@Override
	protected boolean onMessage(int mid, CParam p) {
		// Only messages of the event type 12288 reach onEvent; all others are left unhandled.
		if (CMessage.getMessageType(mid) == 12288) {
			return onEvent(mid, p);
		}
		return false;
	}

	private boolean onEvent(int mid, CParam p) {
		// Returns false for every message, whether or not it acted on it.
		switch (mid) {
		case 12289:
			switch (p.P1) {
			// A new print screen is on its way.
			case 29:
				finish();
				break;
			// The strip settled after a swipe.
			case 24:
				refreshQueue();
				break;
			// The error dialog was closed by cancel or back.
			case 26:
			case 7:
				mErrorDialog = null;
				refreshQueue();
				break;
			}
			break;
		case 12290:
			switch (p.P1) {
			case 177: // print start
			case 178: // print end
			case 179: // linked
			case 180: // unlinked
				refreshQueue();
				break;
			}
			break;
		}
		return false;
	}

	public void startPrintQueue(Photo photo) {
		refreshQueue();
		// indexOf goes by Photo.equals; a photo not in the copied queue gives -1 and the strip
		// stays where it is.
		int pos = mPhotos.indexOf(photo);
		if (pos >= 0) {
			pagingView.setItem(pos);
		}
	}

	public void finishedPrint(Photo photo) {
		refreshQueue();
	}

	public void setCoolingStatus(boolean on) {
		coolingText.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	/**
	 * The strip shows another photo.
	 */
	public void selectedImage(int pos) {
		mSelectedPos = pos;
		// Position 2 of five photos reads "3 / 5"; an empty queue shows no counter.
		pageText.setText(mPhotos.isEmpty() ? "" : (pos + 1) + " / " + mPhotos.size());
		// Unprinted photos dim the share button to 40% but leave it clickable; onClick repeats the
		// check.
		shareBtn.setAlpha(isPrinted(pos) ? 1f : 0.4f);
	}

	private boolean isPrinted(int pos) {
		return pos < mStates.size() && mStates.get(pos) == Photo.PrintStatus.PRINTED;
	}

	/**
	 * The printer's error code (ConnectionService's error map). OK closes the dialog and the job
	 * waits for the printer; cancel cancels every print.
	 */
	public void errorDialog(int code) {
		int title;
		int des;
		switch (code) {
		case 1:
			title = R.string.print_error_title;
			des = R.string.print_error_busy;
			break;
		case 2:
			title = R.string.main_title_paper_jam;
			des = R.string.main_content_paper_jam;
			break;
		case 3:
			title = R.string.main_title_no_paper;
			des = R.string.the_paper_is_now;
			break;
		case 4:
			title = R.string.error_paper_mismatch;
			des = R.string.main_content_paper_missmatch;
			break;
		case 5:
			title = R.string.main_title_data_error;
			des = R.string.main_content_data_error;
			break;
		case 6:
			title = R.string.main_title_miss_feeding;
			des = R.string.main_content_miss_feeding;
			break;
		case 8:
			title = R.string.main_title_low_battery;
			des = R.string.main_content_low_battery;
			break;
		case 9:
			title = R.string.print_error_title;
			des = R.string.print_error_battery_fault;
			break;
		case 10:
			title = R.string.print_error_title;
			des = R.string.print_error_high_temperature;
			break;
		case 11:
			title = R.string.print_error_title;
			des = R.string.print_error_low_temperature;
			break;
		case 12:
			title = R.string.main_title_cooling;
			des = R.string.main_content_low_cooling;
			break;
		case 13:
			title = R.string.print_error_title;
			des = R.string.print_error_data_cancelled;
			break;
		case 50:
			title = R.string.main_title_disconnected;
			des = R.string.main_content_disconnected;
			break;
		default: // 7 and unknown codes
			title = R.string.print_error_title;
			des = R.string.print_error_system;
			break;
		}

		// Only one error dialog is kept: a new code replaces the one showing, and mErrorDialog
		// points at the newest.
		if (mErrorDialog != null && mErrorDialog.isShowing()) {
			mErrorDialog.dismiss();
		}
		final MyErrorDialog dialog = new MyErrorDialog(this);
		dialog.setTitleText(getString(title));
		dialog.setDesText(getString(des));
		dialog.setOkText(getString(R.string.ok));
		dialog.setDesTextUnderLineDelete();
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK closes the dialog without touching the queue, so the job keeps waiting for
				// the printer.
				dialog.dismiss();
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				cancelPrint();
			}
		});
		mErrorDialog = dialog;
		dialog.show();
		refreshQueue();
	}

	/**
	 * Cancels every print. The queue is marked cancelled first, so no waiting job starts; ALLCANCEL
	 * then wakes the job that waits for the printer.
	 */
	private void cancelPrint() {
		PrinterManager.getInstance().clearAll();
		PrinterManager.getInstance().allCancelFunc();
		goBack();
	}

	private void goBack() {
		// With no home screen running, one is started so closing this screen still leaves the app
		// open.
		if (AppCore.mainActivity == null) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Takes the live queue (while it holds photos) and shows each photo's state.
	 */
	private void refreshQueue() {
		List<Photo> queue = PrinterManager.getInstance().getPhotoQueue();
		boolean changed = false;
		// An empty live queue keeps the last photos and states, so finished prints stay visible
		// with their final states.
		if (!queue.isEmpty()) {
			// List.equals compares element by element in order; the same photos in the same order
			// skip the rebuild and only relabel.
			changed = !queue.equals(mPhotos);
			mPhotos = new ArrayList<Photo>(queue);
			mStates.clear();
			for (Photo photo : mPhotos) {
				mStates.add(photo.getPrintStatus());
			}
			String status = PrinterManager.getInstance().getPritingStatusText();
			// While printing the status gets the "printing" prefix; otherwise the manager's text
			// is shown alone.
			statusText.setText(PrinterManager.getInstance().status == PrinterManager.STATUS.PRINTING ? getString(R.string.printing_dot) + status : status);
		}

		if (changed) {
			queueLy.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(this);
			for (Photo photo : mPhotos) {
				View item = inflater.inflate(R.layout.item_print_queue, queueLy, false);
				item.setLayoutParams(new LinearLayout.LayoutParams(mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				Glide.with(this).load(photo.getImgUri()).into((ImageView) item.findViewById(R.id.print_item_img));
				queueLy.addView(item);
			}
			// The paging view is re-initialised with the new page count whenever pages are
			// rebuilt.
			pagingView.init(mItemWidth, this, mPhotos.size());
		}

		// Relies on queueLy holding one child per photo, which the rebuild above ensures whenever
		// mPhotos changed.
		for (int i = 0; i < mPhotos.size(); i++) {
			TextView state = (TextView) queueLy.getChildAt(i).findViewById(R.id.print_item_state);
			state.setText(getStateText(mStates.get(i)));
		}
		// A selection past the new end falls back to the first page, e.g. position 4 when only
		// three photos remain.
		if (mSelectedPos >= mPhotos.size()) {
			mSelectedPos = 0;
		}
		selectedImage(mSelectedPos);
	}

	private int getStateText(Photo.PrintStatus status) {
		// PRE_PRINTED reads as printing and ALLCANCEL as cancelled; any other status reads as
		// waiting.
		switch (status) {
		case PRINTING:
		case PRE_PRINTED:
			return R.string.print_state_printing;
		case PRINTED:
			return R.string.print_state_printed;
		case ERROR:
			return R.string.print_state_error;
		case CANCELED:
		case ALLCANCEL:
			return R.string.print_state_canceled;
		default:
			return R.string.print_state_waiting;
		}
	}
}
