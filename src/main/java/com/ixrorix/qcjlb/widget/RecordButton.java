package com.ixrorix.qcjlb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A hold-to-record button that reports press, release and cancel to an IRecordListener. The
 * listener must be set before the first touch, since it is called without a null check.
 */
public class RecordButton extends Button {
	
	private IRecordListener iRecordListener;
	float lastY = 0;

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRecordListener(IRecordListener listener){
		iRecordListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			iRecordListener.OnDown(this);
			break;
		case MotionEvent.ACTION_UP:
			// 上下滑动超过50像素时视为取消
			if(Math.abs(event.getY()-lastY) > 50)
				iRecordListener.OnCancel(this);
			else
				iRecordListener.OnUP(this);
			break;
		case MotionEvent.ACTION_CANCEL:
			iRecordListener.OnCancel(this);
			break;
		}
		// Passing the event on to Button keeps its pressed state and click handling.
		return super.onTouchEvent(event);
	}

	public interface IRecordListener{
		public void OnDown(Button btn);
		public void OnUP(Button btn);
		public void OnCancel(Button btn);
	}
}
