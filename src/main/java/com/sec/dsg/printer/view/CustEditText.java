/*
 * Edit field that passes its pre-IME key handling to the template screen kept in
 * AppCore.templateActivity. Android calls dispatchKeyEventPreIme first, then onKeyPreIme. When the
 * input method is showing and Back is pressed, the first method stores the hosting activity as the
 * template screen and asks it to hide the keyboard. The second method then finds that static set
 * and forwards the key-up to it.
 */
package com.sec.dsg.printer.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sec.dsg.printer.activity.TemplateActivity;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.util.PLog;

public class CustEditText extends EditText {
	Context contexEditText;
	public CustEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		contexEditText = context;
	}


	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean dismiss = false;
		try {
			if (AppCore.templateActivity != null) {				
				if (event.getAction() == KeyEvent.ACTION_UP) {
					AppCore.templateActivity.onKeyPreIme(keyCode, event);
				}
				dismiss = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			PLog.e(Log.getStackTraceString(new Throwable()));
		} finally {
			// Returning from finally means a thrown exception still yields the current value of
			// dismiss: false if the failure came before it was set.
			return dismiss;
		}
	}


	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (contexEditText != null) {
			InputMethodManager imm = (InputMethodManager) contexEditText.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					// The context must be a TemplateActivity, otherwise the cast below throws. The
					// assignment makes the following onKeyPreIme call see a non-null template
					// screen.
					Activity ac = (Activity)contexEditText;
					AppCore.templateActivity = (TemplateActivity)ac;
					AppCore.templateActivity.hideKey();
				}
			}
		}
		
		return super.dispatchKeyEventPreIme(event);
	}

}
