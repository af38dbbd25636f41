package com.sec.dsg.printer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.sec.dsg.printer.model.Ball;
import com.sec.dsg.printer.thread.BallDrawingThread;
import com.sec.dsg.printer.util.PLog;

import java.util.ArrayList;
import java.util.List;

public class Panel extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

	public static float surfaceWidth;
	public static float surfaceHeight;
	public List<Ball> ballList = new ArrayList<Ball>(); //목록.
	public BallDrawingThread thread;
	
	public Panel(Context context) {
		super(context);
		getHolder().addCallback(this);
		setOnTouchListener(this);
	}

	/**
	 * SurfaceView가 생성되었을 때
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		PLog.d("surfaceCreated");
		// A destroyed surface stops the thread, so a recreated surface repaints the balls already
		// in the list and gets a new thread.
		if (thread == null) { //스레드가 없을 경우 스레드를 새로 설정.
			thread = new BallDrawingThread(this);
		} else { //스레드가 이미 있을 경우 현재 목록의 볼을 다시 그린다
			// This lock is shared with onTouch, so balls are not added while the list is being
			// iterated.
			synchronized (ballList) {
				Canvas canvas = holder.lockCanvas(); //캔버스 획득
				// 현재 목록에 있는 볼을 새로운 표면에 그리기.
				for (Ball ball : ballList)
					ball.drawOnCanvas(canvas, null);
				holder.unlockCanvasAndPost(canvas); //그리기 후 반납
			}
			thread = new BallDrawingThread(this); // 정지된 스레드를 새 스레드로 교체
		}
		thread.start();
	}

	/**
	 * SurfaceView가 변경되었을 때
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		PLog.d("surfaceChanged");
		// These are static, so every Panel shares the size from the most recent surfaceChanged.
		surfaceWidth = width;
		surfaceHeight = height;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		PLog.d("surfaceDestroyed");
		thread.stopSafely(); // 서스펜드됐을때 스레드를 정지한다
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 사용자가 손가락을 땐 순간. 화면 전환 후에도 터치 이벤트가 가능해야 한다.
		// 터치 이벤트가 화면 전환 순간과 겹치면 목록이 중복 참조되어 ConcurrentModificationException이 
		// 발생할 수 있다. 이를 겹치는 부분에 synchronized를 거는 방식으로 방지한다.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			synchronized (ballList) {
				// 사용자가 지정한 좌표와 해상도를 사용해 새로운 볼 생성
				PLog.d("onTouch : " + (int) event.getX()+"/"+(int)event.getY());
				ballList.add(new Ball(getResources(), (int) event.getX(),
						(int) event.getY()));
			}
		}
		// Always returns true, so this view keeps receiving the gesture through ACTION_UP.
		return true;
	}
}
