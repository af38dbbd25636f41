package com.sec.dsg.printer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.adapter.AbstractPhotoAdapterItem;
import com.sec.dsg.printer.adapter.TypeDef;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.dialog.MyAlertDialog;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.network.HttpGetPacket;
import com.sec.dsg.printer.printprotocol.PrintConnectMgr;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.view.FrameAnimationImageView;
import com.sec.dsg.printer.view.PhotoViewPager;
import com.sec.dsg.printer.view.PopupMenuView;

import java.io.File;
import java.util.List;
import java.util.Vector;
import net.glxn.qrgen.core.scheme.VCard;

public class TemplateActivity extends CActivity implements View.OnClickListener {

	/**
	 * Both modes start in Preview, and startPrintActivity returns them to Preview.
	 */
	private TypeDef.Mode mPreviousMode = TypeDef.Mode.Preview;
	private TypeDef.Mode mCurrentMode = TypeDef.Mode.Preview;

	private Vector<Dialog> dialogList = new Vector<Dialog>();
	private VCard mVCard = null;

	private ImageView qrImg;

	private Photo photo;
	/**
	 * -1 means no edit position was recorded. print() and printTagAndPrint reuse the photo
	 * unchanged only in that case.
	 */
	private int lastEditPos = -1;
	private int lastEditDone = -1;

	private ImageView sPenResultImageView;

	private SpenPageDoc mSpenPageDoc;
	private SpenSurfaceView mSpenSurfaceView;


	private TextView mUndoBtn;

	private int taggedOnce = 0;
	/**
	 * Holds the pen object count taken in doneEdit right after the history is cleared.
	 */
	private int oldPenHistory = 0;

	/**
	 * Commits the edit for the given mode, resets the stored last mode to 0, and switches the
	 * screen to Edited. It is synchronized so two calls cannot interleave their view and state
	 * changes.
	 */
	private synchronized void doneEdit(TypeDef.Mode mode) {
		setLastMode(0);
		photo.setIsChanged(true);
		if (mode == TypeDef.Mode.Pen) {
			// The volatile background is cleared before the view is captured into
			// sPenResultImageView.
			mSpenPageDoc.setVolatileBackgroundImage(null);
			if (null != mSpenSurfaceView) {
				try {
					sPenResultImageView.setImageBitmap(mSpenSurfaceView.captureCurrentView(false));
				} catch (IllegalStateException e) {
					e.printStackTrace();
					PLog.e(Log.getStackTraceString(new Throwable()));
				}
			}
			// History is cleared once the pen edit is committed. The object count taken right
			// after becomes the new baseline, and undo is disabled to match.
			mSpenPageDoc.clearHistory();
			mSpenPageDoc.clearRecordedObject();
			oldPenHistory = mSpenPageDoc.getObjectCount(true);
			setPhotoAdapterMode(TypeDef.Mode.Edited);
			mUndoBtn.setEnabled(false);
			closeSettingView();
		} else if (mode == TypeDef.Mode.Edit) {
			funcBtn.bringToFront();
			setPhotoAdapterMode(TypeDef.Mode.Edited);
			// The template page is recorded only when a vCard is attached.
			if (photo.getvCard() != null) {
				photo.setTemplateType(viewPager.getCurrentItem());
			}
		}

		if (spenViewContainer != null) {
			spenViewContainer.setVisibility(View.GONE);
		}

		// The previous mode must be saved before the current mode is overwritten.
		mPreviousMode = mCurrentMode;
		mCurrentMode = TypeDef.Mode.Edited;

		deleteQrBtn.setVisibility(View.GONE);
		// On page 2 the QR layout is always hidden, and mVCard keeps its old value.
		if (viewPager.getCurrentItem() == 2) {
			qrLy.setVisibility(View.GONE);
		} else {
			if (photo.getvCard() == null) {
				qrLy.setVisibility(View.GONE);
			} else {
				qrLy.setVisibility(View.VISIBLE);
			}
			mVCard = photo.getvCard();
		}

		sPenResultImageView.setVisibility(View.VISIBLE);
		sPenResultImageView.setImageAlpha(255);

		llResetBtn.setVisibility(View.VISIBLE);

		// The print list button stays visible only while PrinterManager reports unfinished prints.
		if (PrinterManager.getInstance().isAllPrintFinished()) {
			llPrintListBtn.setVisibility(View.GONE);
		} else {
			llPrintListBtn.setVisibility(View.VISIBLE);
		}
		llBottomBtnsLy.setVisibility(View.VISIBLE);

		dash_view.setVisibility(View.VISIBLE);
		doneBtn.setVisibility(View.GONE);
		funcBtn.setVisibility(View.GONE);

		popupMenu.setVisibility(View.GONE);
		// The page where editing finished is remembered, and paging is locked while in Edited
		// mode.
		lastEditDone = viewPager.getCurrentItem();
		viewPager.setEnabled(false);
	}

	private void setSPenSurface() {
		if (mSpenSurfaceView != null && mSpenPageDoc != null && mSpenPageDoc.isValid()) {
			mSpenPageDoc.setVolatileBackgroundImage(null);
			// The Handler binds to the calling thread's Looper, so update and capture run on a
			// later message of that thread.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mSpenSurfaceView.update();
					// Capturing is skipped until the surface has a nonzero size.
					if (mSpenSurfaceView.getWidth() > 0 && mSpenSurfaceView.getHeight() > 0) {
						try {
							Bitmap bm = mSpenSurfaceView.captureCurrentView(false);
							sPenResultImageView.setImageBitmap(bm);
						} catch (Exception e) {
							e.printStackTrace();
							PLog.e(Log.getStackTraceString(new Throwable()));
						}
					}
				}
			});
		}
	}

	private void resetEditDataAlertDialog() {
		final MyAlertDialog dialog = new MyAlertDialog(this);
		dialog.setTitleText("");
		String text = getString(R.string.template_reset_message);
		dialog.setDesText(text);
		text = getString(R.string.template_reset_btn_reset).toUpperCase();
		dialog.setOkBtnText(text);
		text = getString(R.string.cancel);
		dialog.setCancelBtnText(text);
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogList.remove(dialog);
				// The reset message carries the current mode's ordinal, so the mode must not
				// change before the user confirms.
				sendMessage(8193, 13, mCurrentMode.ordinal());
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogList.remove(dialog);
			}
		});
		// Every open dialog is tracked in dialogList, and each button removes its own dialog
		// again.
		dialogList.add(dialog);
		dialog.show();
		// The title is hidden after show(), following the setTitleText("") above.
		dialog.hideTitle();
	}

	private void checkEdit(final int current_item, final TypeDef.Mode edit) {

		final MyAlertDialog dialog = new MyAlertDialog(this);
		dialog.setTitleText("");
		String text = getString(R.string.content_that_was_previously);
		dialog.setDesText(text);
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogList.remove(dialog);
				// The current pager page is stored both in the field and persistently through
				// TypeDef.
				lastEditPos = viewPager.getCurrentItem();
				TypeDef.setLastTemplate(getApplicationContext(), lastEditPos);
				// Stored last-mode values are 1 for Edit, 2 for Pen, and 0 for anything else.
				// doneEdit also writes 0.
				if (edit == TypeDef.Mode.Edit) {
					setLastMode(1);
				} else if (edit == TypeDef.Mode.Pen) {
					setLastMode(2);
				} else {
					setLastMode(0);
				}
				sendMessage(8193, 3);
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogList.remove(dialog);
			}
		});
		dialogList.add(dialog);
		dialog.show();
		dialog.hideTitle();
	}

	private int getLastMode() {
		int lastMode = TypeDef.getLastMode(getApplicationContext());
		return lastMode;
	}

	private void setLastMode(int mode) {
		TypeDef.setLastMode(getApplicationContext(), mode);
	}

	private LinearLayout llBottomBtnsLy;
	private LinearLayout llPrintListBtn;
	private LinearLayout llResetBtn;

	private FrameLayout qrLy;

	private FrameAnimationImageView dash_view;

	private ImageButton deleteQrBtn;

	private TextView doneBtn; // done button.
	private TextView funcBtn;

	private FrameLayout spenViewContainer;


	private void print() {

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Check print firmware version.
				String deviceFwVersionStr = PrintConnectMgr.m_strFWVerion;
				String deviceTMDVersionStr = PrintConnectMgr.m_strTMDVerion;
				// Firmware strings look like "V1.0.5". Stripping the V and the dots leaves "105",
				// which parses to 105. Any other leftover character makes Integer.parseInt throw
				// NumberFormatException.
				int deviceFwVersion = Integer.parseInt(deviceFwVersionStr.replaceAll("V", "").replaceAll("[.]", ""));
				int deviceTMDVersion = Integer.parseInt(deviceTMDVersionStr);
				boolean checkTestFw = checkExternalFolder();
				// This runs on the worker thread started below. The flag is passed as 1 when
				// checkExternalFolder() returned true and 0 otherwise.
				int retval = HttpGetPacket.isUpdateFirmware(deviceFwVersion, 1,
						checkTestFw == true ? 1 : 0);
				// A nonzero result only shows a toast. The version comparison below still runs
				// against whatever HttpGetPacket currently holds.
				if (0 != retval) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AppCore.getInstance().showToast(TemplateActivity.this,
									getString(R.string.alert_fw_update_network_check));
						}
					});
				}
				// Version Popup
				if (HttpGetPacket.m_iFirmwareVersion > deviceFwVersion) {
					// The server firmware is newer. An urgent update opens the update popup;
					// otherwise printing goes ahead through printTagAndPrint.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							if (HttpGetPacket.m_iUrgent == 1) {
								urgentUpdtePopup(0);
							} else {
								printTagAndPrint();
							}
						}
					});
				} else if (HttpGetPacket.m_iFirmwareVersion == deviceFwVersion) {
					// Same firmware version, so the TMD version decides whether an update is
					// offered.
					if (HttpGetPacket.m_iTMDVersion > deviceTMDVersion) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								if (HttpGetPacket.m_iUrgent == 1) {
									urgentUpdtePopup(0);
								} else {
									printTagAndPrint();
								}
							}
						});
					} else {
						// Nothing newer is available, so the print steps run directly on the UI
						// thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Photo in Card.
								if (photo.getvCard() != null
										&& photo.getTemplateType() == viewPager.getCurrentItem()) {
									setQrCode();
									deleteQrBtn.setVisibility(View.GONE);
									if (viewPager.getCurrentItem() == 2) {
										qrLy.setVisibility(View.GONE);
									} else {
										qrLy.setVisibility(View.VISIBLE);
									}
								} else {
									qrImg.setVisibility(View.GONE);
									deleteQrBtn.setVisibility(View.GONE);
									qrLy.setVisibility(View.GONE);
								}
								if (mItemList != null && mItemList.size() > 0) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											setPhotoAdapterMode(TypeDef.Mode.Print);
										}
									}, 10);
								}

								if (AppCore.mainActivity != null && AppCore.mainActivity.clipboardUrlLy != null) {
									AppCore.mainActivity.clipboardUrlLy.setVisibility(View.GONE);
								}
								// Reuse the existing image only when it was already printed, has
								// not changed, and no edit position was recorded. Otherwise the
								// edited view is saved to a new file first.
								if (photo.isPrinted() && !photo.isChanged() && lastEditPos == -1) {
									// Add to printlist.
									if (!PrinterManager.getInstance().isEqualPhoto(photo)) {

										PrinterManager.getInstance().addPhotoToPrintQueue(photo);
									}
									// Go to Printlist.
									startPrintActivity();
									photo.setvCard(null);
									dismissProgressDialog();
								} else {
									new AsyncTask<Object, Object, Object>() {
										String saved_file;

										@Override
										protected void onPreExecute() {
											createProgressDialog(getString(R.string.processing));
											super.onPreExecute();
										}

										@Override
										protected Object doInBackground(Object[] params) {
											return null;
										}

										@Override
										protected void onPostExecute(Object o) {
											// saveFile runs in onPostExecute, on the UI thread.
											// When it returns null, nothing is queued and the
											// activity stays open.
											saved_file = saveFile();
											File files = saved_file != null ? new File(saved_file) : null;
											if (files != null && files.exists()) {
											}
											if (saved_file != null) {
												// Add to printlist.
												if (AppCore.mainActivity != null) {
													AppCore.mainActivity.refreshList();
												}
												// A new Photo is queued that points at the saved
												// file, with the source URI kept as orgUri. The
												// activity's own photo fields are left as they were.
												Photo saved_photo = new Photo(photo);
												saved_photo.setOrgUri(photo.getImgUri());
												saved_photo.setImgType(0);
												saved_photo.setImgUri(saved_file);
												saved_photo.setIsChanged(false);
												PhotoManager
														.getInstance()
														.setCurrentTargetPhoto(saved_photo);
												PrinterManager.getInstance().addPhotoToPrintQueue(saved_photo);
												// Go to Printlist.
												startPrintActivity();

												photo.setvCard(null);
												dismissProgressDialog();
											}
											super.onPostExecute(o);
										}
									}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
							}
						});
					}
				} else {
					// Photo in Card.
					if (photo.getvCard() != null && photo.getTemplateType() == viewPager.getCurrentItem()) {
						setQrCode();
						deleteQrBtn.setVisibility(View.GONE);
						if (viewPager.getCurrentItem() == 2) {
							qrLy.setVisibility(View.GONE);
						} else {
							qrLy.setVisibility(View.VISIBLE);
						}
					} else {
						qrImg.setVisibility(View.GONE);
						deleteQrBtn.setVisibility(View.GONE);
						qrLy.setVisibility(View.GONE);
					}
					if (mItemList != null && mItemList.size() > 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										setPhotoAdapterMode(TypeDef.Mode.Print);
									}
								}, 10);
							}
						});
					}

					if (AppCore.mainActivity != null && AppCore.mainActivity.clipboardUrlLy != null) {
						AppCore.mainActivity.clipboardUrlLy.setVisibility(View.GONE);
					}
					if (photo.isPrinted() && !photo.isChanged() && lastEditPos == -1) {
						// Add to printlist.
						if (!PrinterManager.getInstance().isEqualPhoto(photo)) {

							PrinterManager.getInstance().addPhotoToPrintQueue(photo);
						}
						// Go to Printlist.
						startPrintActivity();
						photo.setvCard(null);
						dismissProgressDialog();
					} else {
						new AsyncTask<Object, Object, Object>() {
							String saved_file;

							@Override
							protected void onPreExecute() {
								createProgressDialog(getString(R.string.processing));
								super.onPreExecute();
							}

							@Override
							protected Object doInBackground(Object[] params) {
								return null;
							}

							@Override
							protected void onPostExecute(Object o) {
								saved_file = saveFile();
								File files = saved_file != null ? new File(saved_file) : null;
								if (files != null && files.exists()) {
								}
								if (saved_file != null) {
									// Add to printlist.
									if (AppCore.mainActivity != null) {
										AppCore.mainActivity.refreshList();
									}
									Photo saved_photo = new Photo(photo);
									saved_photo.setOrgUri(photo.getImgUri());
									saved_photo.setImgType(0);
									saved_photo.setImgUri(saved_file);
									saved_photo.setIsChanged(false);
									PhotoManager.getInstance().setCurrentTargetPhoto(saved_photo);
									PrinterManager.getInstance().addPhotoToPrintQueue(saved_photo);
									// Go to Printlist.
									startPrintActivity();

									photo.setvCard(null);
									dismissProgressDialog();
								}
								super.onPostExecute(o);
							}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
		});
		t.start();

	}

	private void printTagAndPrint() {
		// Photo in Card.
		if (photo.getvCard() != null && photo.getTemplateType() == viewPager.getCurrentItem()) {
			setQrCode();
			deleteQrBtn.setVisibility(View.GONE);
			if (viewPager.getCurrentItem() == 2) {
				qrLy.setVisibility(View.GONE);
			} else {
				qrLy.setVisibility(View.VISIBLE);
			}
		} else {
			qrImg.setVisibility(View.GONE);
			deleteQrBtn.setVisibility(View.GONE);
			qrLy.setVisibility(View.GONE);
		}
		// Print mode is applied 10 ms later on a new message, after the QR visibility changes
		// above. It is skipped when there are no items.
		if (mItemList != null && mItemList.size() > 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setPhotoAdapterMode(TypeDef.Mode.Print);
				}
			}, 10);
		}

		if (AppCore.mainActivity != null && AppCore.mainActivity.clipboardUrlLy != null) {
			AppCore.mainActivity.clipboardUrlLy.setVisibility(View.GONE);
		}
		// The progress dialog is created before either branch. Both branches dismiss it only after
		// startPrintActivity.
		createProgressDialog(getString(R.string.processing));
		if (photo.isPrinted() && !photo.isChanged() && lastEditPos == -1) {
			// Add to printlist.
			if (!PrinterManager.getInstance().isEqualPhoto(photo)) {
				PrinterManager.getInstance().addPhotoToPrintQueue(photo);
			}
			// Go to Printlist.
			startPrintActivity();
			// The vCard is cleared after the photo has been queued and the next activity started.
			photo.setvCard(null);
			dismissProgressDialog();
		} else {
			new AsyncTask<Object, Object, Object>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Object doInBackground(Object[] params) {
					return null;
				}

				@Override
				protected void onPostExecute(Object o) {
					String savedFile = saveFile();
					File files = savedFile != null ? new File(savedFile) : null;
					if (files != null && files.exists()) {
					}
					if (savedFile != null) {
						// Add to printlist.
						if (AppCore.mainActivity != null) {
							AppCore.mainActivity.refreshList();
						}
						// Unlike print(), this path rewrites the activity's own photo to point at
						// the saved file before queuing it.
						photo.setOrgUri(photo.getImgUri());
						photo.setImgType(0);
						photo.setImgUri(savedFile);
						photo.setIsChanged(false);
						PrinterManager.getInstance().addPhotoToPrintQueue(photo);
						// Go to Printlist.
						startPrintActivity();

						photo.setvCard(null);
						dismissProgressDialog();
					}
					super.onPostExecute(o);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void startPrintActivity() {
		taggedOnce = 0;
		mPreviousMode = TypeDef.Mode.Preview;
		mCurrentMode = TypeDef.Mode.Preview;
		// Modes and the tag counter return to their start values before leaving. AppCore stops
		// referencing this activity.
		sendMessage(12289, 29);
		AppCore.templateActivity = null;
		AppCore.getInstance().orientationHold = 0;
		Intent intent = new Intent(this, PrintActivity.class);
		startActivity(intent);
		// Passing 0, 0 disables the transition animation. finish() then closes this activity once
		// PrintActivity starts.
		overridePendingTransition(0, 0);
		finish();
	}

	private PopupMenuView popupMenu = null;

	private PhotoViewPager viewPager = null;

	private List<AbstractPhotoAdapterItem> mItemList = null;
}
