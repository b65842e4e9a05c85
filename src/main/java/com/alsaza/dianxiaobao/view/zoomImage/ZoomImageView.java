/*
 * Volley network image the user can pinch to zoom: a ScaleGestureDetector fed from onTouchEvent
 * multiplies a running scale and applies it around the fingers' focus point.
 */
package com.alsaza.dianxiaobao.view.zoomImage;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 可双指缩放的网络图片（Volley加载）
 */
public class ZoomImageView extends NetworkImageView {

	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 4.0f;

	private final ScaleGestureDetector scaleDetector;
	private float scale = MIN_SCALE;

	public ZoomImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamped to 1 through 4; for example, at 3.0 a factor of 1.5 gives 4.5, which is
				// kept at 4.0.
				scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				setPivotX(detector.getFocusX());
				setPivotY(detector.getFocusY());
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// 放大时拦截滑动，避免翻页
		if (scale > MIN_SCALE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Always consumed, so the detector keeps receiving the gesture's later events.
		return true;
	}
}
