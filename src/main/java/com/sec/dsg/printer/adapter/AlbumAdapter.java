/*
 * Feeds a RecyclerView grid of photo thumbnails, loaded with Glide, from one of two lists picked
 * by mode: the gallery list or the last-printed list. When the "option_last_print_save" preference
 * is on, position 0 becomes a tile that previews the first photo of the other list and switches to
 * it through changeMode. Every later position then maps to photo index position-1. A tap toggles a
 * flag in isCheckedConfrim when multi-check is on, then forwards to the abstract onItemClick. A
 * long press starts a drag, and DragListener shows an enlarged preview card in the views passed
 * through setPreviewImageView.
 */
package com.sec.dsg.printer.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.util.DisplayUtil;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.SecLogger;
import com.sec.dsg.printer.utils.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public abstract class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

	static final int MODE_GALLERY = 0;
	static final int MODE_LAST_PRINTED = 1;

	private ArrayList<Photo> photos;
	private Activity activity;

	/**
	 * One flag per photo, indexed by photo index rather than adapter position. The constructor and
	 * changeMode rebuild it as all false whenever the list is replaced.
	 */
	private boolean[] isCheckedConfrim;
	private int mode;

	/**
	 * A pending date that the next bind of photo index 0 applies and then clears, so it takes
	 * effect once. The string matters only as a non-null marker.
	 */
	private String mLastModified = null;
	private long mLastModifiedDate = 0;

	public int getMode() {
		return mode;
	}

	public boolean[] getIsCheckedConfrim() {
		return isCheckedConfrim;
	}

	public void setIsCheckedConfrim(final boolean[] isCheckedConfrim) {
		this.isCheckedConfrim = isCheckedConfrim;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_album_grid, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	public AlbumAdapter(Activity activity, ArrayList<Photo> photos, int mode) {
		super();
		this.photos = photos;
		this.activity = activity;
		this.mode = mode;
		isCheckedConfrim = new boolean[this.photos.size()];
	}

	@Override
	// position start number is 0.
	public void onBindViewHolder(ViewHolder holder, final int position) {

		if (position == 0 && AppPreferences.getBooleanSharedPreferences(activity, AppPreferences.PREF_NAME, "option_last_print_save")) {
			holder.item_album_last_work_img.setVisibility(View.VISIBLE);
			// Clears the bitmap so a recycled holder does not keep an older thumbnail when the
			// other list is empty.
			holder.item_album_img.setImageBitmap(null);
			if(mode == MODE_GALLERY) {
				holder.item_album_last_work_img.setText(R.string.last_print_btn);
				// In gallery mode the tile previews the newest printed photo, and a tap switches
				// to the printed list.
				final ArrayList<Photo> printedList = PhotoManager.getInstance().getPrintedPhotos();

				if(printedList != null && printedList.size()>0){
					// The cache signature joins the path and file date, so a changed date gives a
					// new disk-cache key. The "backrecent-" prefix keeps these keys apart from
					// ordinary grid thumbnails.
					Glide.with(activity).load(new File(printedList.get(0).getImgUri()))
							.asBitmap()
							.override(AppCore.thumnailSize, AppCore.thumnailSize)
							.centerCrop()
							.diskCacheStrategy(DiskCacheStrategy.RESULT)
							.signature(new StringSignature("backrecent-"+printedList.get(0).getImgUri()+printedList.get(0).getFileDate()))
							.into(holder.item_album_img);
				}

				holder.item_album_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tile ignores taps while multi-check is on, so the list cannot be
						// swapped under pending checks.
						if(!AppCore.isMultiCheck)
						{
							if(printedList.size() == 0) { // 빈 photo가 들어가면 데이터를 모두 한번 더 읽음
								changeMode(MODE_LAST_PRINTED, PhotoManager.getInstance().getPrintedPhotos());
							} else
								changeMode(MODE_LAST_PRINTED, printedList);
						}
					}
				});
			} else {
				holder.item_album_last_work_img.setText(R.string.recent_photo_btn);
				// In last-printed mode the tile previews the first gallery photo, and a tap
				// switches back to MODE_GALLERY.
				final ArrayList<Photo> recentList = PhotoManager.getInstance().getPhotos(activity);

				if(recentList != null && recentList.size()>0){
					Glide.with(activity).load(new File(recentList.get(0).getImgUri()))
							.asBitmap()
							.override(AppCore.thumnailSize, AppCore.thumnailSize)
							.centerCrop()
							.diskCacheStrategy(DiskCacheStrategy.RESULT)
							.signature(new StringSignature("backlast-"+recentList.get(0).getImgUri()+recentList.get(0).getFileDate()))
							.into(holder.item_album_img);
				}

				holder.item_album_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!AppCore.isMultiCheck)
						{
							if(recentList.size() == 0) { // 빈 photo가 들어가면 데이터를 모두 한번 더 읽음
								changeMode(MODE_GALLERY, PhotoManager.getInstance().getPhotos(activity));
							} else
								changeMode(MODE_GALLERY, recentList);
						}
					}
				});
			}

			// Drops any long-click listener left from a photo holder, so the tile can never start
			// a drag. The check button is also hidden.
			holder.item_album_img.setOnLongClickListener(null);
			holder.item_album_check.setVisibility(View.GONE);

			if(photos.size()>0)
			{
				int realPos = position;
				Photo photo = photos.get(realPos);
				// The tile still gets a listener for position 0. With the preference on, onDrag
				// skips the preview for it, so it only logs and hides the card when the drag ends.
				holder.item_album_img.setOnDragListener(new DragListener(position, photo));
			}
		} else {  // option
			int imsiPos;
			// Maps adapter position to photo index. For example, with the preference on, position
			// 5 becomes index 4. A result of -1 is clamped to 0.
			if(AppPreferences.getBooleanSharedPreferences(activity, AppPreferences.PREF_NAME, "option_last_print_save")) {
				imsiPos = position-1; // applied option. so -1
			} else
				imsiPos = position; // not apply option.

			final int realPos = (imsiPos==-1)?0:imsiPos;

			holder.item_album_last_work_img.setVisibility(View.GONE);
			final Photo photo = photos.get(realPos);

			// Applies the pending date from setLastModified to the first photo, which changes its
			// Glide signature and forces a reload. It is then cleared so it is applied only once.
			if(realPos == 0 && getLastModified() != null) {
				photo.setFileDate(mLastModifiedDate);
				setLastModified(null, 0);
			}

			Glide.with(activity).load(new File(photo.getImgUri()))
					.asBitmap()
					.centerCrop()
					.override(AppCore.thumnailSize, AppCore.thumnailSize)
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.signature(new StringSignature("thumbnail-"+photo.getImgUri()+photo.getFileDate()))
					.into(holder.item_album_img);

			holder.item_album_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(AppCore.isMultiCheck) { // multi check true,false
						// Caps checked photos plus active print jobs at 10. With 3 active prints
						// and 7 checked, 7 >= 7, so only unchecking an already checked photo is
						// allowed; any other tap calls onCheckFull.
						if((getCheckedConfrimCnt() >= 10 - PrinterManager.getInstance().getActiviePrintCount()))
						{
							if (isCheckedConfrim[realPos]) {
								isCheckedConfrim[realPos]= isCheckedConfrim[realPos]?false:true;
								notifyDataSetChanged();
							} else
								onCheckFull();
						} else {
							isCheckedConfrim[realPos]= isCheckedConfrim[realPos]?false:true;
							notifyDataSetChanged();
						}
					}

					// Runs on every tap in either mode, after any toggle above.
					onItemClick(photo,realPos);

				}
			});
			holder.item_album_img.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The clip carries the image path as plain text, and the dragged view itself
					// is passed as local state.
					ClipData.Item item = new ClipData.Item(photo.getImgUri());
					String[] clipDescription = { ClipDescription.MIMETYPE_TEXT_PLAIN };
					ClipData dragData = new ClipData(photo.getImgUri(),
							clipDescription,
							item);

					// draws no shadow; the preview card is shown instead
					View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v) {

						@Override
						public void onDrawShadow(Canvas canvas) {
						}
					};

					v.startDrag(dragData,  // the data to be dragged
							myShadow,  // the drag shadow builder
							v,      // the view as local state
							0          // flags (not currently used, set to 0)
					);
					// Returning false reports the long click as not consumed.
					return false;
				}
			});

			// Gets the adapter position, not realPos. DragListener's column arithmetic relies on
			// that.
			holder.item_album_img.setOnDragListener(new DragListener(position, photo));

			if(AppCore.isMultiCheck) {
				holder.item_album_check.setVisibility(View.VISIBLE);
				holder.item_album_check.setFocusable(false);
				holder.item_album_check.setClickable(false);

				// Recomputes the photo index the same way as realPos, then clamps it into the
				// array bounds before reading the flag.
				int checkPos;
				if(AppPreferences.getBooleanSharedPreferences(activity, AppPreferences.PREF_NAME, "option_last_print_save"))
					checkPos = position-1; // applied option. so -1
				else
					checkPos = position; // not apply option.

				if(checkPos<0)
					checkPos = 0;
				if(checkPos>=isCheckedConfrim.length)
					checkPos = isCheckedConfrim.length-1;

				holder.item_album_check.setSelected(isCheckedConfrim[checkPos]);
				if(holder.item_album_check.isSelected()) {
					holder.item_album_check.setBackgroundResource(R.drawable.multicheck_checked);
				} else {
					holder.item_album_check.setBackgroundResource(R.drawable.multicheck_normal);
				}
			} else {
				holder.item_album_check.setVisibility(View.GONE);
			}

		}
	}

	public abstract void onItemClick(Photo photo, int photoPosition);
	public abstract void onCheckFull();
	public abstract void onModeChange(int newMode);

	/**
	 * set uncheck to isCheckedConfirm array
	 */
	public void initCheckedConfrim() {
		// Resets the flags in place, so the same array returned by getIsCheckedConfrim stays
		// valid.
		if(isCheckedConfrim.length>0){
			for(int i=0; i<isCheckedConfrim.length; i++)
				isCheckedConfrim[i] = false;
		}
	}

	/**
	 * Counts set flags by a full scan on each call. The click handler uses it for the 10-item
	 * limit.
	 */
	public int getCheckedConfrimCnt() {
		int cnt = 0;
		if(isCheckedConfrim.length>0){
			for(int i=0; i<isCheckedConfrim.length; i++) {
				if(isCheckedConfrim[i])
					cnt ++;
			}
		}
		return cnt;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	/**
	 * Swaps in the new list, clears all checks by reallocating the array, and notifies the
	 * subclass before the grid redraws.
	 */
	public void changeMode(final int newMode, ArrayList<Photo> pPhotos) {
		mode = newMode;
		photos = pPhotos;
		isCheckedConfrim = new boolean[photos.size()];
		onModeChange(newMode);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// Adds one item for the mode-switch tile when the preference is on.
		return (AppPreferences.getBooleanSharedPreferences(activity, AppPreferences.PREF_NAME, "option_last_print_save")) ? photos.size() + 1 : photos.size();
	}

	/**
	 * Sizes both the image and the tile label to a square of AppCore.thumnailSize.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView item_album_img;
		private TextView item_album_last_work_img;
		private Button item_album_check = null;

		public ViewHolder(View itemView) {
			super(itemView);
			item_album_img = (ImageView) itemView.findViewById(R.id.item_album_img);

			item_album_last_work_img = (TextView) itemView.findViewById(R.id.item_album_last_work_img);

			item_album_last_work_img.setTypeface(AppFont.regular);
			item_album_check = (Button) itemView.findViewById(R.id.item_album_check);

			item_album_last_work_img.setLayoutParams(new FrameLayout.LayoutParams(AppCore.thumnailSize, AppCore.thumnailSize));
			item_album_img.setLayoutParams(new FrameLayout.LayoutParams(AppCore.thumnailSize, AppCore.thumnailSize));
		}
	}

	private ImageView previewImg;
	private CardView previewImgLy;

	/**
	 * These two views are shared by every DragListener, so only one preview card is visible at a
	 * time.
	 */
	public void setPreviewImageView(final CardView previewImgLy, final ImageView previewImg) {
		this.previewImgLy = previewImgLy;
		this.previewImg = previewImg;
	}

	public void setLastModified(String result, long lastModified) {
		mLastModified = result;
		mLastModifiedDate = lastModified;
	}

	public String getLastModified() {
		return mLastModified;
	}

	/**
	 * Attached to each item view. On ACTION_DRAG_ENTERED it shows a preview of its own photo near
	 * the item; on ACTION_DRAG_ENDED it hides the card.
	 */
	class DragListener implements View.OnDragListener
	{
		int position;
		Photo photo;
		public DragListener(int position, Photo photo) {
			this.position = position;
			this.photo = photo;
		}

		@Override
		public boolean onDrag(View v, DragEvent event) {
			// Stays ORIENTATION_NORMAL when the EXIF read throws.
			int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
			BitmapFactory.Options options = new BitmapFactory.Options();

			int action = event.getAction();
			switch (action) {
				case DragEvent.ACTION_DRAG_STARTED:
					PLog.d("ACTION_DRAG_STARTED position : "+position);
					break;
				case DragEvent.ACTION_DROP:
					PLog.d("ACTION_DROP");
					break;

				case DragEvent.ACTION_DRAG_ENTERED:
					PLog.d("ACTION_DRAG_ENTERED position : "+position);

					try {
						ExifInterface exif = new ExifInterface(photo.getImgUri());
						if(exif != null)
							exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					} catch (IOException e) {
						e.printStackTrace();
						PLog.e(Log.getStackTraceString(new Throwable()));
					}

					int[] location = new int[2];
					v.getLocationOnScreen(location);

					// Decodes only the dimensions into outWidth and outHeight, with no pixel
					// allocation.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(photo.getImgUri(), options);

					int finalWidth, finalHeight;
					int origin_width, origin_hegith;

					// For 90 or 270 degree rotation, width and height are swapped so the preview
					// matches the upright image.
					if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90
							|| exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
					{
						origin_width = options.outHeight;
						origin_hegith = options.outWidth;
						PLog.d(origin_width + " " + origin_hegith);
					} else {
						origin_width = options.outWidth;
						origin_hegith = options.outHeight;
						PLog.d(origin_width + " " + origin_hegith);
					}

					// The longer side is set to three thumbnails and the other keeps the aspect
					// ratio. With thumnailSize 200, MAX_SIZE is 600: a 4000x3000 image gives
					// 600x450, and a 3000x4000 image gives 450x600.
					final int MAX_SIZE = (AppCore.thumnailSize * 3);

					// Stops when both sizes are unknown, for example when decoding the bounds
					// failed.
					if(origin_width <= 0 && origin_hegith <= 0)
						break;

					if(origin_width>=origin_hegith){
						finalWidth = MAX_SIZE;
						finalHeight = MAX_SIZE * origin_hegith / origin_width;
					} else {
						finalWidth = MAX_SIZE * origin_width / origin_hegith;
						finalHeight = MAX_SIZE;
					}

					// Distance from the item's top edge to the screen bottom, less 35dp. With
					// BOTTOM gravity this is used as the card's bottom margin. If the card would
					// then come within 25dp of the screen top, the margin is reduced to keep that
					// gap. For example, with screenHeight 1920, 25dp = 75px and finalHeight 600, a
					// bottom_margin of 1400 gives 2000 >= 1845, so the margin becomes 1920-75-600
					// = 1245.
					final int bottom_margin = AppCore.screenHeight - location[1] - DisplayUtil.dip2px(AppCore.getInstance(), 35);
					int top_margin = 0;
					if(bottom_margin + finalHeight >= AppCore.screenHeight - DisplayUtil.dip2px(AppCore.getInstance(), 25))
					{
						top_margin = AppCore.screenHeight - DisplayUtil.dip2px(AppCore.getInstance(), 25) - finalHeight;
					} else {
						top_margin = bottom_margin;
					}
					PLog.d(finalWidth + ", " + finalHeight + ", " + top_margin);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(finalWidth, finalHeight - 1);
					// With the preference on, the tile at position 0 gets no preview.
					if( position > 0
							|| (position == 0 && !AppPreferences.getBooleanSharedPreferences(activity, AppPreferences.PREF_NAME, "option_last_print_save"))
							)
					{
						// Position modulo 4 treats the grid as four per row. The first two columns
						// anchor the card at the left with a 19dp or 39dp inset; the last two
						// anchor it at the right. This uses the adapter position, tile included.
						if(position % 4 == 0){
							lp.setMargins(DisplayUtil.dip2px(AppCore.getInstance(), 19), 0, 0, top_margin);
							lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
							previewImgLy.setLayoutParams(lp);
						} else if(position % 4 == 1){
							lp.setMargins(DisplayUtil.dip2px(AppCore.getInstance(), 39), 0, 0, top_margin);
							lp.gravity = Gravity.BOTTOM|Gravity.LEFT;
							previewImgLy.setLayoutParams(lp);
						} else if(position % 4 == 2) {
							lp.setMargins(0, 0, DisplayUtil.dip2px(AppCore.getInstance(), 39), top_margin);
							lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
							previewImgLy.setLayoutParams(lp);
						} else if(position % 4 == 3) {
							lp.setMargins(0, 0, DisplayUtil.dip2px(AppCore.getInstance(), 19), top_margin);
							lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
							previewImgLy.setLayoutParams(lp);
						} else {
							PLog.d("error position");
						}

						if (previewImgLy != null)
						{
							previewImgLy.setVisibility(View.VISIBLE);
						}

						if(previewImg != null)
						{
							previewImg.setImageBitmap(null);
							// Loads at the preview size under a separate "thumbview-" cache key,
							// so it never reuses the square centre-cropped thumbnails.
							Glide.with(activity).load(new File(photo.getImgUri()))
									.asBitmap()
									.override(finalWidth, finalHeight)
									.diskCacheStrategy(DiskCacheStrategy.RESULT)
									.signature(new StringSignature("thumbview-"+photo.getImgUri()+photo.getFileDate()))
									.into(previewImg);

							if(activity != null)
								SecLogger.insertLog(activity.getApplicationContext(), "ENTH");
						}
					}
					break;
				case DragEvent.ACTION_DRAG_LOCATION:
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					PLog.d("ACTION_DRAG_EXITED");
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					PLog.d("ACTION_DRAG_ENDED");
					// Every item listener receives this event, so the card is cleared and hidden
					// once the drag ends anywhere.
					if(previewImgLy != null) {
						previewImg.setImageBitmap(null);
						previewImgLy.setVisibility(View.INVISIBLE);
					}
					break;
			}
			// Returning true, including for ACTION_DRAG_STARTED, keeps the view registered for the
			// rest of the drag's events.
			return true;
		}
	}


	/**
	 * Maps the EXIF rotation constants to clockwise degrees. Any other value, including flips,
	 * gives 0.
	 */
	public int exifOrientationToDegrees(int exifOrientation)
	{
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}
}
