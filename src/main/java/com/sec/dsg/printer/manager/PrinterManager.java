/*
 * Queues photos for printing and runs them one at a time on a single background executor, turning
 * each printer command into a byte packet that is posted, on the main thread, to the connection
 * service's handler. Each queued photo becomes a job that marks itself printing, re-encodes the
 * image into one JPEG in app storage, posts a print command carrying the original file's length,
 * then blocks on a shared wait object until setPrinted or allCancelFunc wakes it. The queue, the
 * current position, the printer status and the attached activity are shared between the background
 * job, its main-thread callbacks and outside callers. Firmware, log, reset and cancel commands
 * reuse the same packet path without touching the queue.
 */
package com.sec.dsg.printer.manager;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.arasthel.asyncjob.AsyncJob;
import com.sec.dsg.printer.activity.PrintActivity;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.network.ConnectionService;
import com.sec.dsg.printer.printprotocol.PrintPacketProtocol;
import com.sec.dsg.printer.util.CommonUtils;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.utils.MessageRow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrinterManager {

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
	 */
	private static volatile PrinterManager ourInstance;
	/**
	 * Single-thread executor: jobs run in the order photos were added, and only one blocks at a
	 * time.
	 */
	private static ExecutorService executorService;
	private static List<Photo> photoQueue;
	/**
	 * Replaced by each job before it sends its command; wakePrintJob reads it to find the job now
	 * waiting.
	 */
	volatile WaitPrintThread statusThread = null;

	public int errorCode;
	/**
	 * Set by each job from indexOf on the shared queue, so it follows queue order, not job count.
	 */
	private int currentPrintQueuePos = 0;
	private PrintActivity printActivity;

	/**
	 * Jobs only move this between PRINTING and READY_TO_PRINT, and leave it alone while it is
	 * DISCONNECTED.
	 */
	public STATUS status = STATUS.DISCONNECTED;

	public enum STATUS {
		DISCONNECTED,
		READY_TO_PRINT,
		PRINTING,
		NO_PAPER,					//용지 없음
		LOW_BATTERY,				//배터리 모자람
		COOLING_MODE,				//인쇄 대기
		MISSFEEDING,				//용지걸림
		JAM,						//용지걸림
		DATA_ERROR,					//데이터 받기 에러
		MISMATCH					//지원하지 않는 용지
	}

	/**
	 * Returns an empty array, not null, when no option activity is attached.
	 */
	public byte[] getFwFileData() {
        byte[] returnByte = new byte[0];
		if(AppCore.optionActivity != null) {
            returnByte = AppCore.optionActivity.getFwFile();
		}
        return  returnByte;
	}

	public static PrinterManager getInstance() {
		if (ourInstance == null) {
			synchronized (PrinterManager.class) {
				if (ourInstance == null) {
					ourInstance = new PrinterManager();
				}
			}
		}
		return ourInstance;
	}

	/**
	 * Runs once through getInstance, and creates the static queue and executor the rest of the
	 * class relies on.
	 */
	private PrinterManager() {
		photoQueue = new CopyOnWriteArrayList<>();
		executorService = Executors.newSingleThreadExecutor();
	}

	/**
	 * Each photo is marked CANCELED before the list is cleared, because jobs still pending in the
	 * executor hold their photo and skip it when they see CANCELED.
	 */
	public void clearAll() {
		for (int i = 0; i < photoQueue.size(); i++) {
			photoQueue.get(i).setPrintStatus(Photo.PrintStatus.CANCELED);
		}
		photoQueue.clear();
	}

	/**
	 * The photo goes into the queue before its job is submitted, so the job's indexOf finds it.
	 */
	public void addPhotoToPrintQueue(Photo photo) {
		photoQueue.add(photo);
		PrintPhotoJob job = new PrintPhotoJob(photo);
		AsyncJob.doInBackground(job, executorService);
	}

	/**
	 * Null when there is no queue or the position is past its end, for example right after
	 * clearAll empties it.
	 */
	public Photo getPrintingPhoto() {
		return (photoQueue != null && photoQueue.size() > currentPrintQueuePos) ? photoQueue.get(currentPrintQueuePos) : null;
	}

	public class PrintPhotoJob implements AsyncJob.OnBackgroundJob {
		Photo photo;

		/**
		 * WAITING is set when the job is built, so a photo shows as waiting as soon as it is
		 * queued.
		 */
		public PrintPhotoJob(Photo photo) {
			photo.setPrintStatus(Photo.PrintStatus.WAITING);
			this.photo = photo;
		}

		@Override
		public void doOnBackground() {
			if (photo.getPrintStatus() != Photo.PrintStatus.CANCELED) {
				try {
					photo.setPrintStatus(Photo.PrintStatus.PRINTING);
					currentPrintQueuePos = photoQueue.indexOf(photo);
					final int finalPos = currentPrintQueuePos;
					// Posted without waiting, so this UI update can run while printReadyFunc is
					// already preparing the image.
					AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
						@Override
						public void doInUIThread() {
							if (status == STATUS.DISCONNECTED) {
								if (printActivity != null)
									printActivity.startPrintQueue(photo);
							} else {
								status = STATUS.PRINTING;
								if (printActivity != null)
									printActivity.startPrintQueue(photo);
								if (AppCore.getInstance().mainActivity != null) {
									AppCore.getInstance().mainActivity.printerStatusChanged();
									ConnectionService.getInstance().setNotiBackground();
								}
							}
						}
					});
					// Not started: only its monitor is used, and on the JVM a thread that ends
					// wakes whoever waits on it, which would end the job before PRINT_END.
					statusThread = new WaitPrintThread();
					// If the image cannot be read, printReadyFunc marks the photo CANCELED and
					// sends nothing, so the wait below ends at once.
					printReadyFunc(photo);
					// Block until the printer reports completion or the job is cancelled
					synchronized (statusThread) {
						try {
							while (!statusThread.finished
									&& photo.getPrintStatus() != Photo.PrintStatus.CANCELED) {
								statusThread.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							PLog.e(Log.getStackTraceString(new Throwable()));
						}
						// Whatever ended the wait, cancel included, the photo is now PRINTED,
						// which counts it as finished in isAllPrintFinished.
						photo.setPrintStatus(Photo.PrintStatus.PRINTED);
					}
					AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
						@Override
						public void doInUIThread() {
							// While disconnected only the activity is told; the status and the
							// main screen are left unchanged.
							if (status == STATUS.DISCONNECTED) {
								if (printActivity != null)
									printActivity.finishedPrint(photo);
								// 출력 완료 condition
								if (PrinterManager.getInstance().isAllPrintFinished()) {
									PrinterManager.getInstance().clearAll();
								}
							} else {
								status = STATUS.READY_TO_PRINT;
								if (photo.getPrintStatus() != Photo.PrintStatus.CANCELED)
									photo.setPrintStatus(Photo.PrintStatus.PRINTED);
								if (printActivity != null)
									printActivity.finishedPrint(photo);
								if (AppCore.getInstance().mainActivity != null) {
									AppCore.getInstance().mainActivity.printerStatusChanged();
									ConnectionService.getInstance().setNotiBackground();
								}
								if (PrinterManager.getInstance().isAllPrintFinished()) {
									PrinterManager.getInstance().clearAll();
								}
							}
						}
					});
					PLog.d("finished : " + finalPos);
				} catch (Exception e) {
					e.printStackTrace();
					PLog.e(Log.getStackTraceString(new Throwable()));
				}
			}
		}
	}

	private class WaitPrintThread extends Thread {
		boolean finished;

		@Override
		public void run() {
			synchronized (this) {
				return;
			}
		}

	}

	public void printReadyFunc(Photo photo) {
		OutputStream write = null;
		// One fixed file, overwritten by each call.
		File file = new File(ConnectionService.getInstance().getApplicationContext().getFilesDir() + File.separator + "DSG_print.jpg");
		Uri imgUri;
		File f = null;

		try {
			imgUri = Uri.fromFile(new File(photo.getImgUri()));
			f = new File(photo.getImgUri());
			file.createNewFile();

			Bitmap bmp = MediaStore.Images.Media.getBitmap(AppCore.getInstance().getContentResolver(), imgUri);
			// Images over 2560 pixels on either side are scaled down first; smaller ones are
			// written at their own size.
			if( bmp.getWidth() > 2560 || bmp.getHeight() > 2560 ) {
				bmp = resizeBitmapImage(bmp, 2560);
			}
			write = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, write);
			write.flush();
		} catch (IOException e) {
			e.printStackTrace();
			PLog.e(Log.getStackTraceString(new Throwable()));
			photo.setPrintStatus(Photo.PrintStatus.CANCELED);
			return;
		} finally {
			if (write != null) {
				try {
					write.close();
				} catch (IOException e) {
					e.printStackTrace();
					PLog.e(Log.getStackTraceString(new Throwable()));
				}
			}
		}
		// Each command in this class sets these static fields before building its packet;
		// allCancelFunc sets none and keeps what the last command left.
		PrintPacketProtocol.m_nCMD_ID = 0x1;
		PrintPacketProtocol.m_nSysStruct_Dat_Class = 0x0;
		// The builder's bytes are copied into a buffer of the fixed packet size; bytes past them
		// stay zero.
		final byte[] sendbyte = new byte[PrintPacketProtocol
				.m_nPacket_Size];
		final byte readbyte[] = PrintPacketProtocol
				.SEND_COMMAND_PRINT((int) f.length());

		for (int i = 0; i < readbyte.length; i++) {
			sendbyte[i] = readbyte[i];
		}

		AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
			@Override
			public void doInUIThread() {
				Message msg = ConnectionService.getInstance().getHandler().obtainMessage();
				msg.what = 1005;
				msg.obj = sendbyte;
				ConnectionService.getInstance().getHandler().sendMessage(msg);
			}
		});
	}

	/**
	 * Scales the longer side to maxResolution and keeps the aspect ratio: 4000x3000 with 2560
	 * gives rate 0.64, so 2560x1920; 3000x4000 gives 1920x2560. A square image takes the height
	 * branch. If neither side is larger, the copy keeps the source size.
	 */
	public Bitmap resizeBitmapImage(Bitmap source, int maxResolution) {
		int width = source.getWidth();
		int height = source.getHeight();
		int newWidth = width;
		int newHeight = height;
		float rate = 0.0f;

		CommonUtils.throwIfCannotDraw(source);

		if (width > height) {
			if (maxResolution < width) {
				rate = maxResolution / (float) width;
				newHeight = (int) (height * rate);
				newWidth = maxResolution;
			}
		} else {
			if (maxResolution < height) {
				rate = maxResolution / (float) height;
				newWidth = (int) (width * rate);
				newHeight = maxResolution;
			}
		}

		Bitmap result = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);

		CommonUtils.throwIfCannotDraw(result);
		return result;
	}

	/**
	 * Announces a firmware transfer by its data length only; the data itself is not sent here.
	 */
	public void updateReadyFunc(final byte[] fwData) {
		PrintPacketProtocol.m_nCMD_ID = 0x0B;
		PrintPacketProtocol.m_nSysStruct_Dat_Class = 0x02;
		final byte[] sendbyte = new byte[PrintPacketProtocol
				.m_nPacket_Size];
		final byte readbyte[] = PrintPacketProtocol
				.SEND_COMMAND_FW_READY(fwData.length);

		for (int i = 0; i < readbyte.length; i++) {
			sendbyte[i] = readbyte[i];
		}

		new MessageRow(AppCore.getInstance().mDeviceName, sendbyte, "FW_UPDATE");
		AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
			@Override
			public void doInUIThread() {
				Message msg = ConnectionService.getInstance().getHandler().obtainMessage();
				msg.what = 1005;
				msg.obj = sendbyte;
				msg.arg1 = 524289;
				ConnectionService.getInstance().getHandler().sendMessage(msg);
			}
		});
	}

	/**
	 * Same as updateReadyFunc except for the data class field, the log tag and arg1.
	 */
	public void updateTMDReadyFunc(final byte[] tmdData) {
		PrintPacketProtocol.m_nCMD_ID = 0x0B;
		PrintPacketProtocol.m_nSysStruct_Dat_Class = 0x01;
		final byte[] sendbyte = new byte[PrintPacketProtocol
				.m_nPacket_Size];
		final byte readbyte[] = PrintPacketProtocol
				.SEND_COMMAND_FW_READY(tmdData.length);

		for (int i = 0; i < readbyte.length; i++) {
			sendbyte[i] = readbyte[i];
		}

		new MessageRow(AppCore.getInstance().mDeviceName, sendbyte, "TMD_UPDATE");
		AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
			@Override
			public void doInUIThread() {
				Message msg = ConnectionService.getInstance().getHandler().obtainMessage();
				msg.what = 1005;
				msg.obj = sendbyte;
				msg.arg1 = 524290;
				ConnectionService.getInstance().getHandler().sendMessage(msg);
			}
		});
	}

	public void logReadyFunc() {
		PrintPacketProtocol.m_nCMD_ID = 0x0001;
		PrintPacketProtocol.m_nSysStruct_Dat_Class = 0x0000;
		final byte[] sendbyte = new byte[PrintPacketProtocol
				.m_nPacket_Size];
		final byte readbyte[] = PrintPacketProtocol
				.SEND_COMMAND_LOG();

		for (int i = 0; i < readbyte.length; i++) {
			sendbyte[i] = readbyte[i];
		}

		AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
			@Override
			public void doInUIThread() {
				Message msg = ConnectionService.getInstance().getHandler().obtainMessage();
				msg.what = 1005;
				msg.obj = sendbyte;
				ConnectionService.getInstance().getHandler().sendMessage(msg);
			}
		});
	}

	public void factoryReset() {
		PrintPacketProtocol.m_nCMD_ID = 0x0001;
		PrintPacketProtocol.m_nSysStruct_Dat_Class = 0x0000;
		final byte[] sendbyte = new byte[PrintPacketProtocol
				.m_nPacket_Size];
		final byte readbyte[] = PrintPacketProtocol
				.SEND_COMMAND_FACTORY_RESET();

		for (int i = 0; i < readbyte.length; i++) {
			sendbyte[i] = readbyte[i];
		}

		AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
			@Override
			public void doInUIThread() {
				Message msg = ConnectionService.getInstance().getHandler().obtainMessage();
				msg.what = 1005;
				msg.obj = sendbyte;
				ConnectionService.getInstance().getHandler().sendMessage(msg);
			}
		});
	}

	/**
	 * Sends the cancel packet, then wakes the job now waiting so the executor can move on.
	 */
	public void allCancelFunc() {
		final byte[] sendbyte = new byte[PrintPacketProtocol
				.m_nPacket_Size];
		final byte readbyte[] = PrintPacketProtocol
				.SEND_ALL_CANCEL();

		for (int i = 0; i < readbyte.length; i++) {
			sendbyte[i] = readbyte[i];
		}

		AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
			@Override
			public void doInUIThread() {
				Message msg = ConnectionService.getInstance().getHandler().obtainMessage();
				msg.what = 1005;
				msg.obj = sendbyte;
				ConnectionService.getInstance().getHandler().sendMessage(msg);
			}
		});
		wakePrintJob();
	}

	/**
	 * PRE_PRINTED marks the printer's report; the woken job then sets PRINTED itself.
	 */
	public void setPrinted() {
		if (getPrintingPhoto() != null) {
			getPrintingPhoto().setPrintStatus(Photo.PrintStatus.PRE_PRINTED);
			wakePrintJob();
		}
	}

	/**
	 * Marks the job waiting on statusThread finished and wakes it; a wake that comes before the
	 * job waits is kept in the flag.
	 */
	private void wakePrintJob() {
		// Read once into a local so the null check and the lock use the same object even if a new
		// job replaces the field.
		WaitPrintThread waitThread = statusThread;
		if (waitThread != null) {
			synchronized (waitThread) {
				waitThread.finished = true;
				waitThread.notify();
			}
		}
	}

	/**
	 * Counts every queued photo that is not CANCELED, whatever its other status.
	 */
	public int getActiviePrintCount() {
		int activeCnt = 0;
		for (Photo photo : photoQueue) {
			if (photo.getPrintStatus() != Photo.PrintStatus.CANCELED) {
				activeCnt++;
			}
		}
		return activeCnt;
	}

	/**
	 * PRINTING counts as done so the text shows the current photo's number: PRINTED, PRINTING and
	 * WAITING give "(2/3)".
	 */
	public String getPritingStatusText() {
		int finishedCnt = 0;
		int activeCnt = 0;
		for (Photo photo : photoQueue) {
			if (photo.getPrintStatus() != Photo.PrintStatus.CANCELED) {
				activeCnt++;
				if (photo.getPrintStatus() == Photo.PrintStatus.PRINTED ||
						photo.getPrintStatus() == Photo.PrintStatus.PRINTING) {
					finishedCnt++;
				}
			}
		}

		return "(" + finishedCnt + "/" + activeCnt + ")";
	}

	/**
	 * True on an empty queue or when every photo is CANCELED, since both counts are then 0.
	 */
	public boolean isAllPrintFinished() {
		int finishedCnt = 0;
		int activeCnt = 0;
		for (Photo photo : photoQueue) {
			if (photo.getPrintStatus() != Photo.PrintStatus.CANCELED) {
				activeCnt++;
				if (photo.getPrintStatus() == Photo.PrintStatus.PRINTED) {
					finishedCnt++;
				}
			}
		}

		return finishedCnt == activeCnt;
	}

	/**
	 * The activity is told when each job starts and ends; with none attached those calls are
	 * skipped.
	 */
	public void attachPrintActivity(PrintActivity printActivity) {
		this.printActivity = printActivity;
	}

	public void dettachPrintActivity() {
		printActivity = null;
	}

	public int getCurrentPrintQueuePos() {
		return currentPrintQueuePos;
	}

	/**
	 * Returns the live shared list, so callers see and can change the queue the jobs use.
	 */
	public List<Photo> getPhotoQueue() {
		return photoQueue;
	}

	/**
	 * Compares by identity, not equals, so only the very same Photo object matches.
	 */
	public boolean isEqualPhoto(Photo photo) {
		boolean bRtn = false;
		for (Photo qPhoto : photoQueue) {
			if (qPhoto == photo) {
				bRtn = true;
				break;
			}
		}
		return bRtn;
	}
}
