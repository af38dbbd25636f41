/*
 * Shows a full-screen help dialog that plays one of several bundled tutorial videos, picked by an
 * action code, with subtitles timed against playback. onCreate must call setLayout before
 * showVideo, because showVideo and the subtitle code use the views that setLayout looks up.
 * startVideo starts a background poller that posts a message every 300 ms to myHandler on the main
 * thread. myHandler maps the current playback position through the SMI_DATA row picked by
 * mSmiIndex. The shared volatile flag exitSmiPlay ends polling: it is set once playback passes the
 * last cue or when the dialog is dismissed.
 */
package com.sec.dsg.printer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.nfc.NFCManager;
import com.sec.dsg.printer.util.DisplayUtil;
import com.sec.dsg.printer.util.NfcUtil;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.SecLogger;

public class HelpDialog extends Dialog{
	static final String TAG = HelpDialog.class.getName();

	/**
	 * Action codes that showVideo compares against helpAction; HELP_ACTION and TAG_PRINTING_ACTION
	 * play the same video and subtitle row.
	 */
	public final static int HELP_ACTION = 0;
	public final static int TAG_PRINTING_ACTION = 1;
	public final static int QR_PLAY_ACTION = 2;
	public final static int PREVIEW_USE_ACTION = 3;
	public final static int PEN_DRWAING_ACTION = 4;

	public HelpDialog hDialog;

	Activity parentActivity;
	int helpAction;
	NFCManager nfcManager;

	FrameLayout rootLy;
	TextView titleText;
	TextView textView2;
	TextView functionBtn;
	TextView closeBtn;

	VideoView videoView;

	/**
	 * Only stores the activity and action; views are not built until onCreate, so nothing here
	 * touches the layout.
	 */
	public HelpDialog(Activity parentActivity, int helpAction) {
		super(parentActivity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		this.parentActivity = parentActivity;
		this.helpAction = helpAction;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.drawable.dim);

		setContentView(R.layout.dialog_help);

		setLayout();

		showVideo();

		// The NFC manager is created only when NfcUtil reports NFC support, so nfcManager stays
		// null on other devices.
		if(NfcUtil.isNfcSupport(parentActivity)){
			nfcManager =  new NFCManager(parentActivity);
		}
	}

	/************************************************************************
	 * @brief smi related code - start
	 ************************************************************************/

	private final float VIDEO_WIDTH = 1312;
	/**
	 * Source video size in pixels, used only for its aspect ratio when setLayout sizes the video
	 * and replay views.
	 */
	private final float VIDEO_HEIGHT = 738;

	/**
	 * Row of SMI_DATA used for subtitles; showVideo sets it per action, and getSyncIndexResID
	 * stops polling if it falls outside the table.
	 */
	private int mSmiIndex = 0;

	/**
	 * Volatile because the poller thread reads it while the main thread and myHandler write it.
	 */
	private volatile boolean exitSmiPlay = false;

	/**
	 * Identifies the current poller; a poller whose thread no longer matches this field leaves its
	 * loop, so replaying retires the previous one.
	 */
	private volatile Thread mSmiThread = null;

	private FrameLayout mFLReplay = null;
	private ImageView mIVReplay = null;

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			// After a stop, a message that is still queued blanks the subtitle instead of looking
			// one up.
			if (exitSmiPlay) {
				textView2.setText("");
				return;
			}

			// getCurrentPosition is in milliseconds, the same unit as the cue times; -1 means no
			// cue covers this moment, so the text is cleared.
			int iResID = getSyncIndexResID(videoView.getCurrentPosition());
			if (iResID > -1) {
				textView2.setText(iResID);
			} else {
				textView2.setText("");
			}
		}
	};

	/**
	 * One subtitle cue: an inclusive start and end time in playback milliseconds, and the string
	 * resource to show.
	 */
	static class smiData {
		long time_start;
		long time_end;
		int resid;

		smiData(long value1, long value2, int value3)
		{
			time_start = value1;
			time_end = value2;
			resid = value3;
		}

		public long getTimeStart() {
			return time_start;
		}

		public long getTimeEnd() {
			return time_end;
		}

		public int getResID() {
			return resid;
		}
	};

	/**
	 * One row per subtitle set, in ascending time order. getSyncIndexResID reads the first and
	 * last cue of a row as its earliest and latest, so every row must be non-empty and sorted.
	 */
	private final smiData[][] SMI_DATA = {
			{ 		new smiData( 500,  3000, R.string.smi_tag_print_guide_01), 
				new smiData( 3400,  5500, R.string.smi_tag_print_guide_02), 
				new smiData( 6100,  9300, R.string.smi_tag_print_guide_03),
				new smiData( 9800,  16000, R.string.smi_tag_print_guide_04)},
			{		new smiData( 900,  4000, R.string.smi_qr_play_01), 
				new smiData( 5800,  9300, R.string.smi_qr_play_02), 
				new smiData( 9800,  14900, R.string.smi_qr_play_03)},	
			{		new smiData( 500,  4000, R.string.smi_templates_01), 
				new smiData( 5300,  15000, R.string.smi_templates_02)},
			{		new smiData( 500,  3000, R.string.smi_pen_drawing_01), 
				new smiData( 4000,  8800, R.string.smi_pen_drawing_02), 
				new smiData( 9500,  20900, R.string.smi_pen_drawing_03)}
	};

	/**
	 * Returns the string resource of the first cue in the current row that contains playTime, or
	 * -1 for none, and updates the replay overlay and exitSmiPlay as side effects. Example, row 1
	 * at 6000 ms: the cue 5800–9300 matches. The overlay is hidden because 6000 > 900, it is not
	 * shown again because 6000 is not past 9800, and polling continues.
	 */
	private int getSyncIndexResID(long playTime)
	{
		int iResult = -1;     

		if (mSmiIndex < 0 || mSmiIndex >= SMI_DATA.length) {
			exitSmiPlay = true;
			PLog.d("[ERROR] - mSmiIndex: " + mSmiIndex);
			return iResult;
		}

		int iSmiLength = SMI_DATA[mSmiIndex].length;
		for (int i = 0; i < iSmiLength; i++) {
			long lTimeStart = SMI_DATA[mSmiIndex][i].getTimeStart();
			long lTimeEnd = SMI_DATA[mSmiIndex][i].getTimeEnd();

			// Both ends are inclusive, so a gap between cues such as 4001–5799 in row 1 returns -1
			// and blanks the text.
			if ((lTimeStart <= playTime) && (playTime <= lTimeEnd)) {
				iResult =  SMI_DATA[mSmiIndex][i].getResID();
				break;
			}
		}

		// hide replay button once playback has started
		if (playTime > SMI_DATA[mSmiIndex][0].getTimeStart()) {
			mFLReplay.setVisibility(View.INVISIBLE);
		} 

		// show replay button from the last subtitle on
		if (playTime > SMI_DATA[mSmiIndex][iSmiLength - 1].getTimeStart()) {
			mFLReplay.setVisibility(View.VISIBLE);
		} 

		// stop subtitle updates after the last subtitle
		if (playTime > SMI_DATA[mSmiIndex][iSmiLength - 1].getTimeEnd()) {
			exitSmiPlay = true;
			PLog.d("DEBUG - exitSmiPlay: " + exitSmiPlay);
		}

		return iResult;
	}


	/************************************************************************
	 * @brief smi related code - end
	 ************************************************************************/

	public void showVideo() {  
		// Each branch sets the title, clears the subtitle, resets exitSmiPlay, picks the subtitle
		// row and the overlay image, and loads the video. Only the HELP_ACTION branch leaves
		// functionBtn as the layout defines it. For an unknown code no branch runs, so no video
		// URI is set here and the subtitle row is left unchanged.
		if(helpAction == TAG_PRINTING_ACTION){
			// The video is read as an android.resource URI under this app's package.
			String videoPath = "android.resource://" + parentActivity.getPackageName() + "/2131165191"; 
			titleText.setText(parentActivity.getString(R.string.tag_printing));
			textView2.setText("");

			exitSmiPlay = false;
			mSmiIndex = 0;
			MediaController mediaController = new MediaController(getContext());
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(Uri.parse(videoPath));
			videoView.requestFocus();

			functionBtn.setVisibility(View.GONE);
			mIVReplay.setBackgroundResource(R.drawable.help_tpg);
			SecLogger.insertLog(this.getContext(), "HELP", "tag and print");
		}
		else if (helpAction == QR_PLAY_ACTION) {
			String videoPath = "android.resource://" + parentActivity.getPackageName() + "/2131165190"; 
			titleText.setText(parentActivity.getString(R.string.qr_play));
			textView2.setText("");

			exitSmiPlay = false;
			mSmiIndex = 1;
			MediaController mediaController = new MediaController(getContext());
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(Uri.parse(videoPath));
			videoView.requestFocus();

			functionBtn.setVisibility(View.GONE);
			mIVReplay.setBackgroundResource(R.drawable.help_qp);
			SecLogger.insertLog(this.getContext(), "HELP", "qr play");
		}
		else if (helpAction == PREVIEW_USE_ACTION) {
			String videoPath = "android.resource://" + parentActivity.getPackageName() + "/2131165184"; 
			titleText.setText(parentActivity.getString(R.string.suitable_templete));
			textView2.setText("");

			exitSmiPlay = false;
			mSmiIndex = 2;
			MediaController mediaController = new MediaController(getContext());
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(Uri.parse(videoPath));
			videoView.requestFocus();

			functionBtn.setVisibility(View.GONE);
			mIVReplay.setBackgroundResource(R.drawable.help_ft);
			SecLogger.insertLog(this.getContext(), "HELP", "suitable templates");
		}
		else if(helpAction == PEN_DRWAING_ACTION) {
			String videoPath = "android.resource://" + parentActivity.getPackageName() + "/2131165189"; 
			titleText.setText(parentActivity.getString(R.string.preview_use));
			textView2.setText("");

			exitSmiPlay = false;
			mSmiIndex = 3;
			MediaController mediaController = new MediaController(getContext());
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(Uri.parse(videoPath));
			videoView.requestFocus();

			functionBtn.setVisibility(View.GONE);
			mIVReplay.setBackgroundResource(R.drawable.help_pd);
			SecLogger.insertLog(this.getContext(), "HELP", "using pen drawing");
		}
		else if(helpAction == HELP_ACTION){
			String videoPath = "android.resource://" + parentActivity.getPackageName() + "/2131165191"; 
			titleText.setText(parentActivity.getString(R.string.tag_printing));
			textView2.setText("");

			exitSmiPlay = false;
			mSmiIndex = 0;
			MediaController mediaController = new MediaController(getContext());
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(Uri.parse(videoPath));
			videoView.requestFocus();

			mIVReplay.setBackgroundResource(R.drawable.help_tpg);
			SecLogger.insertLog(this.getContext(), "HELP", "tag and print");			
		}

		// Runs for every action code, after the branch has set the URI and mSmiIndex that the
		// poller and handler depend on.
		startVideo();
	}

	/**
	 * Also called by the replay button. Replacing mSmiThread makes any earlier poller exit on its
	 * next check, so only one poller keeps posting.
	 */
	private void startVideo() {
		exitSmiPlay = false;
		videoView.setVisibility(View.VISIBLE);
		videoView.start();

		// polls the playback position to update subtitles until stopped
		mSmiThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (exitSmiPlay == false && mSmiThread == Thread.currentThread()) {
						// The sleep comes before each post, so the first subtitle update arrives
						// about 300 ms after playback starts.
						Thread.sleep(300);
						myHandler.sendMessage(myHandler.obtainMessage());
					}
				} catch (Throwable t) {

				} finally {
					// Clears the flag once the current poller ends; startVideo clears it again
					// before starting a new poller.
					if (mSmiThread == Thread.currentThread()) {
						exitSmiPlay = false;
					}
				}
			}
		});
		mSmiThread.start();
	}

	@Override
	public void dismiss() {
		if (mFLReplay != null) {
			mFLReplay.setVisibility(View.INVISIBLE);
		}

		// Stops the poller loop and makes any message still pending clear the subtitle before the
		// window goes away.
		exitSmiPlay = true;
		super.dismiss();
	}

	@Override
	public boolean isShowing() {
		return super.isShowing();
	}

	private void setLayout() {

		rootLy = (FrameLayout) findViewById(R.id.rootLy);
		DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();
		// Sizes the root to the full screen width and the screen height minus the status bar,
		// taken from the activity's display metrics.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels - DisplayUtil.getDisplayStatusBarPixels(parentActivity));
		rootLy.setLayoutParams(params);


		titleText = (TextView)findViewById(R.id.titleText);
		textView2= (TextView)findViewById(R.id.textView2);
		textView2.setTypeface(AppFont.dialog_regular);


		videoView = (VideoView)findViewById(R.id.videoView);
		// VideoView is a SurfaceView; this places its surface above the dialog window's own
		// drawing.
		videoView.setZOrderOnTop(true);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Only hides the video; the replay overlay stays as the subtitle handler last set
				// it, visible once playback passed the last cue's start.
				videoView.setVisibility(View.INVISIBLE);
			}
		});


		/************************************************************************
		 * @brief smi related code - start
		 ************************************************************************/

		mFLReplay = (FrameLayout) findViewById(R.id.hd_fl_replay);
		mFLReplay.setVisibility(View.INVISIBLE);
		mIVReplay = (ImageView) findViewById(R.id.hd_iv_replay);
		View vReplayCorner = findViewById(R.id.hd_v_replay_corner);

		View ibReplay = findViewById(R.id.hd_bt_replay);
		ibReplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startVideo();
			}
		});

		float fXRatio, fYRatio;

		FrameLayout flVideoParent = (FrameLayout) findViewById(R.id.hd_fl_video_parent);

		LayoutParams lpVideoView = videoView.getLayoutParams();
		LayoutParams lpReplayFlParent = mFLReplay.getLayoutParams();
		LayoutParams lpReplayBtn = mIVReplay.getLayoutParams();
		LayoutParams lpReplayCorner = vReplayCorner.getLayoutParams();

		Resources resources = parentActivity.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		// Width available to the video inside the parent's horizontal padding.
		int iwidthPixels = metrics.widthPixels - flVideoParent.getPaddingLeft() - flVideoParent.getPaddingRight();

		// scale the video height to the available width, keeping the aspect ratio
		fXRatio = VIDEO_WIDTH / (float)iwidthPixels;
		// Same ratio on both axes keeps the aspect ratio. Example: 1080 px available gives 1312 /
		// 1080 ≈ 1.215, and 738 / 1.215 ≈ 607 px tall; the overlay, button and corner views get
		// the same height so they cover the video exactly.
		fYRatio = fXRatio;
		lpVideoView.height = (int)(VIDEO_HEIGHT / fYRatio);
		lpReplayFlParent.height = lpVideoView.height;
		lpReplayBtn.height = lpVideoView.height;
		lpReplayCorner.height = lpVideoView.height;
		/************************************************************************
		 * @brief smi related code - end
		 ************************************************************************/

		functionBtn = (TextView)findViewById(R.id.functionBtn);
		functionBtn.setTypeface(AppFont.dialog_medium);
		functionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no NFC adapter no settings screen opens and the dialog just closes.
				NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(parentActivity.getApplicationContext());
				if(nfcAdapter != null){
					// Devices above API level 16 open the NFC settings screen; older ones open the
					// wireless settings screen.
					if (Build.VERSION.SDK_INT > 16) {
						parentActivity.startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
					}
					else {
						parentActivity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS)); 
					}
				}
				dismiss();
			}
		});
		
		
		closeBtn = (TextView) findViewById(R.id.closeBtn);
		closeBtn.setTypeface(AppFont.dialog_medium);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		}
		);
	}

	/**
	 * Only replaces the stored activity and action; the new action takes effect the next time
	 * showVideo runs.
	 */
	public void setEvent(Activity parentActivity, int mode) {		
		this.parentActivity = parentActivity;
		this.helpAction = mode;		
	}


	/**
	 * Builds and shows a new dialog on every call; earlier dialogs are not reused or closed here.
	 */
	public static void show(Activity activity, int helpAction){
		HelpDialog dig = new HelpDialog(activity, helpAction);
		dig.show();
	}


}
