/*
 * A RelativeLayout that inflates a popup with seven image buttons, shows only the first few, and
 * swaps their icons to mark one selected button. The styled attributes or setBtn_cnt set how many
 * buttons are live. Clicks, icon updates and selection only touch those live buttons, so the count
 * must be set first. Menu type 1 uses ratio icons and tracks clicked_mask_idx. Type 2 uses size
 * icons picked by screen orientation and tracks clicked_sns_idx. setBack_img sizes and styles the
 * background for types 1 to 3. With the one-argument constructor, no attributes are read, so
 * live_btn_cnt stays 0 until setBtn_cnt is called.
 */
package com.sec.dsg.printer.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.adapter.PhotoAdapter;
import com.sec.dsg.printer.manager.OrientationManager;

public class PopupMenuView extends RelativeLayout {

	/**
	 * Inner container holding the popup background; it is resized by setBack_img and also receives
	 * the click listener.
	 */
	RelativeLayout inPopMenu ;
	RelativeLayout mainPopMenu;
	/**
	 * Fixed length btn_cnt, filled in initView so that index 0 to 6 matches popbtn_1 to popbtn_7.
	 */
	ImageButton[] imgbtns;

	/**
	 * btn_cnt is the number of buttons in the layout; live_btn_cnt is how many are shown, and
	 * every loop that reacts to clicks or changes icons stops there.
	 */
	int btn_cnt = 7;
	int live_btn_cnt = 0;

	/**
	 * Index of the selected button in each menu, -1 until one is chosen; the icon methods turn -1
	 * into 0 so the first button is highlighted by default.
	 */
	int clicked_mask_idx=-1;
	int clicked_sns_idx=-1;
	
	public PopupMenuView(Context context) {
		super(context);
		initView();
	}

	public PopupMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		// Attributes are read after initView because setTypeArray writes into imgbtns, which
		// initView creates.
		getAttrs(attrs);
	}

	public PopupMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
		getAttrs(attrs, defStyleAttr);
	}


	/**
	 * Drops the references only; the views stay attached. Any later call to the other methods
	 * would dereference these nulls.
	 */
	public void destory() {
		for(int i=0; i<btn_cnt; i++)
		{
			imgbtns[i] = null;
		}
		inPopMenu = null;
		mainPopMenu = null;
	}

	private void initView() {
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		// Inflated without attaching so that v is the popup root itself; it is then added by hand
		// and cast, which needs the layout root to be a RelativeLayout.
		View v = li.inflate(R.layout.popupmenu_view, this, false);
		mainPopMenu = (RelativeLayout) v;
		addView(v);
		inPopMenu = (RelativeLayout)mainPopMenu.findViewById(R.id.in_popupmenu);
		// The ids are looked up in button order; the selection methods map popbtn_1 to popbtn_4
		// back to the same indexes.
		imgbtns = new ImageButton[btn_cnt];
		imgbtns[0] = (ImageButton) mainPopMenu.findViewById(R.id.popbtn_1);
		imgbtns[1] = (ImageButton) mainPopMenu.findViewById(R.id.popbtn_2);
		imgbtns[2] = (ImageButton) mainPopMenu.findViewById(R.id.popbtn_3);
		imgbtns[3] = (ImageButton) mainPopMenu.findViewById(R.id.popbtn_4);
		imgbtns[4] = (ImageButton) mainPopMenu.findViewById(R.id.popbtn_5);
		imgbtns[5] = (ImageButton) mainPopMenu.findViewById(R.id.popbtn_6);
		imgbtns[6] = (ImageButton) mainPopMenu.findViewById(R.id.popbtn_7);


	}


	/**
	 * styleable로 등록된 xml에서 설정한 속성을 Attribute등을 통해 가져옴
	 * */
	private void getAttrs(AttributeSet attrs) {
		// The TypedArray is recycled once read, as the framework requires, so it must not be used
		// after setTypeArray returns.
		TypedArray Attr = getContext().obtainStyledAttributes(attrs, R.styleable.PopupMenu);
		setTypeArray(Attr);
		Attr.recycle();

	}

	private void getAttrs(AttributeSet attrs, int defStyleAttr) {
		// defStyleAttr lets the theme supply defaults; no default style resource is given.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PopupMenu, defStyleAttr, 0);
		setTypeArray(typedArray); 
		typedArray.recycle();
	}

	/* array 값 세팅*/
	public void setTypeArray(TypedArray typeAttrs) {
		// Position 0 of the PopupMenu styleable is the visible button count, default 4, so with no
		// attribute set buttons 5 to 7 are hidden.
		int btn_size = typeAttrs.getInt(0, 4);
		setBtn_cnt(btn_size);

		// Positions 1 to 7 give one icon per button; unset ones fall back to four default icons in
		// turn, so buttons 5 to 7 reuse the first three.
		int bg_resID = typeAttrs.getResourceId(1, R.drawable.printing_layer_popup_ic_01);
		imgbtns[0].setImageResource(bg_resID);
		bg_resID = typeAttrs.getResourceId(2, R.drawable.printing_layer_popup_ic_02);
		imgbtns[1].setImageResource(bg_resID);
		bg_resID = typeAttrs.getResourceId(3, R.drawable.printing_layer_popup_ic_03);
		imgbtns[2].setImageResource(bg_resID);
		bg_resID = typeAttrs.getResourceId(4, R.drawable.printing_layer_popup_ic_04);
		imgbtns[3].setImageResource(bg_resID);
		bg_resID = typeAttrs.getResourceId(5, R.drawable.printing_layer_popup_ic_01);
		imgbtns[4].setImageResource(bg_resID);
		bg_resID = typeAttrs.getResourceId(6, R.drawable.printing_layer_popup_ic_02);
		imgbtns[5].setImageResource(bg_resID);
		bg_resID = typeAttrs.getResourceId(7, R.drawable.printing_layer_popup_ic_03);
		imgbtns[6].setImageResource(bg_resID);

	}

	/* 이벤트를 걸어준다 */
	@Override
	public void setOnClickListener(OnClickListener cl)
	{
		// The background and every live button share one listener. Buttons hidden by setBtn_cnt
		// get none, so this must run after the count is set. Because it overrides the View method,
		// this view itself gets no listener.
		inPopMenu.setOnClickListener(cl);
		for(int i=0; i<live_btn_cnt; i++)
		{
			imgbtns[i].setOnClickListener(cl);
		}
	}


	/**
	 * For example, cnt 3 shows buttons 0 to 2 and hides 3 to 6. cnt must be between 0 and btn_cnt,
	 * or imgbtns is indexed out of range.
	 */
	public void setBtn_cnt(int cnt) {
		this.live_btn_cnt = cnt;
		for(int i=0; i<live_btn_cnt; i++)
		{
			imgbtns[i].setVisibility(VISIBLE);
		}
		for(int i=live_btn_cnt; i<btn_cnt; i++)
		{
			imgbtns[i].setVisibility(GONE);
		}
	}
	
	public int getBtn_cnt()
	{
		return live_btn_cnt;
	}

	/**
	 * Works only for type 1. THREEbyFOUR takes one ratio icon set and any other ratio takes the
	 * other. Three icons are filled, so at least three buttons must be live.
	 */
	public void setBtn_img(int mType, MaskOverlayView.MASK_RATIO ratio) 
	{
		if ( mType == 1 ) 
		{  // 3가지 Menu 사이즈에따라서.
			int[] select_icon  = new int[this.live_btn_cnt];
			int[] normal_icon  = new int[this.live_btn_cnt];
			if ( ratio == MaskOverlayView.MASK_RATIO.THREEbyFOUR) {
				select_icon[0] = R.drawable.ready_print_btn_ratio_menu_5_s;
				select_icon[1] = R.drawable.ready_print_btn_ratio_menu_3_s;
				select_icon[2] = R.drawable.ready_print_btn_ratio_menu_7_s;
				normal_icon[0] = R.drawable.ready_print_btn_ratio_menu_5;
				normal_icon[1] = R.drawable.ready_print_btn_ratio_menu_3;
				normal_icon[2] = R.drawable.ready_print_btn_ratio_menu_7;
			} else {
				select_icon[0] = R.drawable.ready_print_btn_ratio_menu_4_s;
				select_icon[1] = R.drawable.ready_print_btn_ratio_menu_3_s;
				select_icon[2] = R.drawable.ready_print_btn_ratio_menu_6_s;
				normal_icon[0] = R.drawable.ready_print_btn_ratio_menu_4;
				normal_icon[1] = R.drawable.ready_print_btn_ratio_menu_3;
				normal_icon[2] = R.drawable.ready_print_btn_ratio_menu_6;
			}		
			
			if(clicked_mask_idx==-1)
			{
				clicked_mask_idx = 0;
			}
			
			// For example, with clicked_mask_idx 1 and three live buttons, button 1 gets its
			// selected icon and buttons 0 and 2 get normal ones.
			for(int j=0; j<this.live_btn_cnt;j++)
			{
				if(clicked_mask_idx == j)
				{
					imgbtns[j].setImageResource(select_icon[j]);					
				}
				else
				{
					imgbtns[j].setImageResource(normal_icon[j]);
				}
			}
		}
	}
	
	/**
	 * Type 1 always uses the same ratio icons as THREEbyFOUR above. Type 2 uses four size icons
	 * chosen by orientation. Any other type changes nothing.
	 */
	public void setBtn_img(int mType) {

		if ( mType == 1 ) { 
			// 3가지 Menu 사이즈에따라서.
			int[] select_icon  = new int[this.live_btn_cnt];
			int[] normal_icon  = new int[this.live_btn_cnt];
			select_icon[0] = R.drawable.ready_print_btn_ratio_menu_5_s;
			select_icon[1] = R.drawable.ready_print_btn_ratio_menu_3_s;
			select_icon[2] = R.drawable.ready_print_btn_ratio_menu_7_s;
			normal_icon[0] = R.drawable.ready_print_btn_ratio_menu_5;
			normal_icon[1] = R.drawable.ready_print_btn_ratio_menu_3;
			normal_icon[2] = R.drawable.ready_print_btn_ratio_menu_7;		
			
			if(clicked_mask_idx==-1)
			{
				clicked_mask_idx = 0;
			}
			
			for(int j=0; j<this.live_btn_cnt;j++)
			{
				if(clicked_mask_idx == j)
				{
					imgbtns[j].setImageResource(select_icon[j]);					
				}
				else
				{
					imgbtns[j].setImageResource(normal_icon[j]);
				}
			}
		}else if(mType ==2){
			// Landscape and reverse landscape get the landscape icon set; every other orientation
			// value gets the portrait set.
			int previousOrientation = OrientationManager.getInstance().getScreenOrientation(getContext());
			int[] select_icon  = new int[this.live_btn_cnt];
			int[] normal_icon  = new int[this.live_btn_cnt];
			if(previousOrientation ==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || previousOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
    	  	{
				select_icon[0] = R.drawable.ready_print_btn_landscape_size_menu_1_s;
				select_icon[1] = R.drawable.ready_print_btn_landscape_size_menu_2_s;
				select_icon[2] = R.drawable.ready_print_btn_landscape_size_menu_3_s;
				select_icon[3] = R.drawable.ready_print_btn_landscape_size_menu_4_s;
				normal_icon[0] = R.drawable.ready_print_btn_landscape_size_menu_1_n;
				normal_icon[1] = R.drawable.ready_print_btn_landscape_size_menu_2_n;
				normal_icon[2] = R.drawable.ready_print_btn_landscape_size_menu_3_n;
				normal_icon[3] = R.drawable.ready_print_btn_landscape_size_menu_4_n;
				if(clicked_sns_idx==-1)
				{
					clicked_sns_idx = 0;
				}
			}
			else
			{
				select_icon[0] = R.drawable.ready_print_btn_size_menu_1_s;
				select_icon[1] = R.drawable.ready_print_btn_size_menu_2_s;
				select_icon[2] = R.drawable.ready_print_btn_size_menu_3_s;
				select_icon[3] = R.drawable.ready_print_btn_size_menu_4_s;
				normal_icon[0] = R.drawable.ready_print_btn_size_menu_1_n;
				normal_icon[1] = R.drawable.ready_print_btn_size_menu_2_n;
				normal_icon[2] = R.drawable.ready_print_btn_size_menu_3_n;
				normal_icon[3] = R.drawable.ready_print_btn_size_menu_4_n;
				if(clicked_sns_idx==-1)
				{
					clicked_sns_idx = 0;
				}
			}
			
			// The highlighted button follows clicked_sns_idx, which setBtnSelect_ID updates when a
			// size button is pressed.
			for(int j=0; j<this.live_btn_cnt;j++)
			{
				if(clicked_sns_idx == j)
				{
					imgbtns[j].setImageResource(select_icon[j]);					
				}
				else
				{
					imgbtns[j].setImageResource(normal_icon[j]);
				}
			}
		}
			
	}
	
	/**
	 * Types 1, 2 and 3 each set a background, a width from dimensions, a shared height and the
	 * button row's top padding; any other type leaves the popup as it is.
	 */
	public void setBack_img(int mType) {
		RelativeLayout.LayoutParams param = null;
		param = (RelativeLayout.LayoutParams) inPopMenu.getLayoutParams();
		LinearLayout imgLinear = (LinearLayout) mainPopMenu.findViewById(R.id.in_imgLinear);
		if ( mType == 1 ) {  // 마스킹
			inPopMenu.setBackgroundResource(R.drawable.masking_popup_2);
			param.width = getContext().getResources().getDimensionPixelSize(R.dimen.mask_popup_background_w);
			param.height = getContext().getResources().getDimensionPixelSize(R.dimen.popup_background_h);
			// The params are edited in place and then set again so that the new size is laid out.
			inPopMenu.setLayoutParams(param);
			imgLinear.setPadding(imgLinear.getPaddingLeft(), getContext().getResources().getDimensionPixelSize(R.dimen.popup_top_maring), imgLinear.getPaddingRight(), imgLinear.getPaddingBottom());
		} else if (mType == 2){  // 증명사진
			inPopMenu.setBackgroundResource(R.drawable.id_popup);
			param.width = getContext().getResources().getDimensionPixelSize(R.dimen.id_popup_background_w);
			param.height = getContext().getResources().getDimensionPixelSize(R.dimen.popup_background_h);
			inPopMenu.setLayoutParams(param);
			imgLinear.setPadding(imgLinear.getPaddingLeft(), getContext().getResources().getDimensionPixelSize(R.dimen.popup_top_maring), imgLinear.getPaddingRight(), imgLinear.getPaddingBottom());
		}else if (mType == 3){  // SNS
			inPopMenu.setBackgroundResource(R.drawable.sns_popup);
			param.width = getContext().getResources().getDimensionPixelSize(R.dimen.sns_china_popup_background_w);
			param.height = getContext().getResources().getDimensionPixelSize(R.dimen.popup_background_h);	
			inPopMenu.setLayoutParams(param);
			imgLinear.setPadding(imgLinear.getPaddingLeft(), getContext().getResources().getDimensionPixelSize(R.dimen.sns_popup_top_maring), imgLinear.getPaddingRight(), imgLinear.getPaddingBottom());
		}
	}

	/**
	 * selBtn is a view id, not an index. Only popbtn_1 to popbtn_3 select a button. PORT uses the
	 * same icons as THREEbyFOUR in setBtn_img, and any other value uses the other set.
	 */
	public void setBtnSelect_Mask(int selBtn, PhotoAdapter.CHECK_LAND check_land) {

		boolean[] clicked = new boolean[this.live_btn_cnt];
		int[] select_icon  = new int[this.live_btn_cnt];
		int[] normal_icon  = new int[this.live_btn_cnt];
		int idx = -1;
		for(int i=0; i<3; i++)
		{
			clicked[i] = false;
		}

		// 3가지 Menu 사이즈에따라서.
		if ( check_land ==  PhotoAdapter.CHECK_LAND.PORT) {   // 가로인가 세로인가
			select_icon[0] = R.drawable.ready_print_btn_ratio_menu_5_s;
			select_icon[1] = R.drawable.ready_print_btn_ratio_menu_3_s;
			select_icon[2] = R.drawable.ready_print_btn_ratio_menu_7_s;
			normal_icon[0] = R.drawable.ready_print_btn_ratio_menu_5;
			normal_icon[1] = R.drawable.ready_print_btn_ratio_menu_3;
			normal_icon[2] = R.drawable.ready_print_btn_ratio_menu_7;
		} else {	
			select_icon[0] = R.drawable.ready_print_btn_ratio_menu_4_s;
			select_icon[1] = R.drawable.ready_print_btn_ratio_menu_3_s;
			select_icon[2] = R.drawable.ready_print_btn_ratio_menu_6_s;
			normal_icon[0] = R.drawable.ready_print_btn_ratio_menu_4;
			normal_icon[1] = R.drawable.ready_print_btn_ratio_menu_3;
			normal_icon[2] = R.drawable.ready_print_btn_ratio_menu_6;	

		}


		// For example, R.id.popbtn_2 gives idx 1, so button 1 shows its selected icon and
		// clicked_mask_idx becomes 1.
		switch (selBtn)
		{
		case R.id.popbtn_1:
			idx = 0;
			break;
		case R.id.popbtn_2:
			idx = 1;
			break;
		case R.id.popbtn_3:
			idx = 2;
			break;
		}
		// An unknown id leaves the icons and clicked_mask_idx unchanged.
		if(idx >-1)
		{
			for(int i=0; i<this.live_btn_cnt;i++)
			{
				if(i != idx)
				{
					imgbtns[i].setImageResource(normal_icon[i]);
				}
				else
				{	
					imgbtns[i].setImageResource(select_icon[i]);
					clicked_mask_idx = i;
				}
			}
		}
			
	}

	/**
	 * Does the same for the size menu, covering ids popbtn_1 to popbtn_4 and recording the choice
	 * in clicked_sns_idx, with icons chosen by orientation as in setBtn_img type 2.
	 */
	public void setBtnSelect_ID(int selBtn) {

		
		int previousOrientation = OrientationManager.getInstance().getScreenOrientation(getContext());

		int idx = -1;
		int[] select_icon  = new int[this.live_btn_cnt];
		int[] normal_icon  = new int[this.live_btn_cnt];
		if(previousOrientation ==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || previousOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
    	{
			select_icon[0] = R.drawable.ready_print_btn_landscape_size_menu_1_s;
			select_icon[1] = R.drawable.ready_print_btn_landscape_size_menu_2_s;
			select_icon[2] = R.drawable.ready_print_btn_landscape_size_menu_3_s;
			select_icon[3] = R.drawable.ready_print_btn_landscape_size_menu_4_s;
			normal_icon[0] = R.drawable.ready_print_btn_landscape_size_menu_1_n;
			normal_icon[1] = R.drawable.ready_print_btn_landscape_size_menu_2_n;
			normal_icon[2] = R.drawable.ready_print_btn_landscape_size_menu_3_n;
			normal_icon[3] = R.drawable.ready_print_btn_landscape_size_menu_4_n;
			// If selBtn matches none of the four ids, no icon changes, but clicked_sns_idx still
			// moves from -1 to 0, so the next setBtn_img(2) highlights the first button.
			if(clicked_sns_idx==-1)
			{
				clicked_sns_idx = 0;
			}
		}
		else
		{
			select_icon[0] = R.drawable.ready_print_btn_size_menu_1_s;
			select_icon[1] = R.drawable.ready_print_btn_size_menu_2_s;
			select_icon[2] = R.drawable.ready_print_btn_size_menu_3_s;
			select_icon[3] = R.drawable.ready_print_btn_size_menu_4_s;
			normal_icon[0] = R.drawable.ready_print_btn_size_menu_1_n;
			normal_icon[1] = R.drawable.ready_print_btn_size_menu_2_n;
			normal_icon[2] = R.drawable.ready_print_btn_size_menu_3_n;
			normal_icon[3] = R.drawable.ready_print_btn_size_menu_4_n;
			if(clicked_sns_idx==-1)
			{
				clicked_sns_idx = 0;
			}
		}

		switch (selBtn)
		{
		case R.id.popbtn_1:
			idx = 0;
			break;
		case R.id.popbtn_2:
			idx = 1;
			break;
		case R.id.popbtn_3:
			idx = 2;
			break;
		case R.id.popbtn_4:
			idx = 3;
			break;
		}
		// For example, R.id.popbtn_4 gives idx 3; this needs four live buttons, or the loop never
		// reaches it.
		if(idx >-1)
		{
			for(int i=0; i<this.live_btn_cnt;i++)
			{
				if(i != idx)
				{
					imgbtns[i].setImageResource(normal_icon[i]);
				}
				else
				{	
					imgbtns[i].setImageResource(select_icon[i]);
					clicked_sns_idx = i;
				}
			}
		}
	}
}
