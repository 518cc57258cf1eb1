package com.cynelin.tool.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cynelin.hry.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码：点按 0..8 从左到右、从上到下编号，划过的点连成 "0,1,2,5" 这样的序列
 */
public class GestureLockView extends View {

	public interface OnGestureListener {
		void onGestureFinished(String pattern);
	}

	private final List<Integer> selected = new ArrayList<Integer>();
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnGestureListener listener;
	private float touchX, touchY;
	private boolean drawing;

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(4);
		linePaint.setColor(getResources().getColor(R.color.title_bar));
		linePaint.setStrokeWidth(8);
	}

	public void setOnGestureListener(OnGestureListener listener) {
		this.listener = listener;
	}

	/** 清除已画的手势 */
	public void clear() {
		selected.clear();
		drawing = false;
		invalidate();
	}

	private float centerX(int i) {
		return getWidth() * (i % 3 * 2 + 1) / 6f;
	}

	private float centerY(int i) {
		return getHeight() * (i / 3 * 2 + 1) / 6f;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 9f;
	}

	/** 触点所在的点，没有为 -1 */
	private int pointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i), dy = y - centerY(i);
			if (dx * dx + dy * dy <= radius() * radius()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selected.clear();
			drawing = true;// 按下处的点也算入
		case MotionEvent.ACTION_MOVE:
			int point = pointAt(touchX, touchY);
			if (point >= 0 && !selected.contains(point)) {
				selected.add(point);
			}
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			if (!selected.isEmpty() && listener != null) {
				StringBuilder pattern = new StringBuilder();
				for (int p : selected) {
					pattern.append(pattern.length() == 0 ? "" : ",").append(p);
				}
				listener.onGestureFinished(pattern.toString());
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1), b = selected.get(i);
			canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint);
		}
		if (drawing && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			circlePaint.setColor(getResources().getColor(selected.contains(i) ? R.color.title_bar : R.color.text_gray));
			canvas.drawCircle(centerX(i), centerY(i), radius(), circlePaint);
		}
	}
}
