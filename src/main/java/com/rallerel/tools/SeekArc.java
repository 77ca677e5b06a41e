package com.rallerel.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Arc slider: a 270-degree arc open at the bottom, a progress arc and thumb dot for the offset
 * (value - min, 0..range), the value set by setCurValues() in the centre and an optional label
 * under it. Dragging along the arc moves the thumb and reports the ABSOLUTE value (min + offset)
 * to onProgressChanged; the centre text is left to the caller.
 */
public class SeekArc extends View {

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}

	// Canvas angles: 0 = 3 o'clock, clockwise. The arc runs from bottom-left over the top to bottom-right.
	private static final float START_ANGLE = 135f;
	private static final float SWEEP_ANGLE = 270f;

	private int mRange = 0;
	private int mMin = 0;
	private int mOffset = 0;
	private int mCurValue = 0;
	private boolean mShowUnit = false;
	private String mUnit = "";
	private OnSeekArcChangeListener mListener;

	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mUnitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcRect = new RectF();
	private final float mStroke;
	private final float mThumbRadius;
	private float mCx, mCy, mRadius;
	private boolean mTracking = false;

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mStroke = 6 * density;
		mThumbRadius = 10 * density;

		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(mStroke);
		mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		mArcPaint.setColor(0xFFDDDDDD);

		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(mStroke);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setColor(0xFF2E9BE8);

		mThumbPaint.setStyle(Paint.Style.FILL);
		mThumbPaint.setColor(0xFF2E9BE8);

		mValuePaint.setColor(0xFF333333);
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mUnitPaint.setColor(Color.GRAY);
		mUnitPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** range = max - min (the thumb runs over offsets 0..range); min is added to reported progress. */
	public void setMaxAndMin(int range, int min) {
		mRange = Math.max(0, range);
		mMin = min;
		mOffset = Math.max(0, Math.min(mRange, mOffset));
		invalidate();
	}

	/** Thumb position as an offset from min (value - min), clamped to 0..range. */
	public void setThumb(int offset) {
		mOffset = Math.max(0, Math.min(mRange, offset));
		invalidate();
	}

	/** The number shown in the centre. */
	public void setCurValues(int value) {
		mCurValue = value;
		invalidate();
	}

	/** Shows (or hides) the label under the centre value. */
	public void setNeedUnit(boolean show, String unit) {
		mShowUnit = show;
		mUnit = unit == null ? "" : unit;
		invalidate();
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int contentW = w - getPaddingLeft() - getPaddingRight();
		int contentH = h - getPaddingTop() - getPaddingBottom();
		mCx = getPaddingLeft() + contentW / 2f;
		mCy = getPaddingTop() + contentH / 2f;
		mRadius = Math.max(0f, Math.min(contentW, contentH) / 2f - mThumbRadius);
		mArcRect.set(mCx - mRadius, mCy - mRadius, mCx + mRadius, mCy + mRadius);
		mValuePaint.setTextSize(mRadius * 0.45f);
		mUnitPaint.setTextSize(mRadius * 0.14f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mRadius <= 0) {
			return;
		}
		float sweep = mRange > 0 ? SWEEP_ANGLE * mOffset / mRange : 0f;
		canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);
		if (sweep > 0) {
			canvas.drawArc(mArcRect, START_ANGLE, sweep, false, mProgressPaint);
		}
		double thumbAngle = Math.toRadians(START_ANGLE + sweep);
		canvas.drawCircle(mCx + (float) (mRadius * Math.cos(thumbAngle)),
				mCy + (float) (mRadius * Math.sin(thumbAngle)), mThumbRadius, mThumbPaint);

		// Value text centred vertically on the middle; the label sits just below it.
		Paint.FontMetrics fm = mValuePaint.getFontMetrics();
		float valueBaseline = mCy - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(String.valueOf(mCurValue), mCx, valueBaseline, mValuePaint);
		if (mShowUnit && mUnit.length() > 0) {
			canvas.drawText(mUnit, mCx, valueBaseline + fm.descent - mUnitPaint.ascent(), mUnitPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touches on the centre text are not drags along the arc.
			float dx = event.getX() - mCx;
			float dy = event.getY() - mCy;
			if (Math.sqrt(dx * dx + dy * dy) < mRadius * 0.5f) {
				return false;
			}
			mTracking = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			updateOnTouch(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mTracking) {
				updateOnTouch(event.getX(), event.getY());
			}
			return mTracking;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTracking) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					updateOnTouch(event.getX(), event.getY());
				}
				mTracking = false;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				if (mListener != null) {
					mListener.onStopTrackingTouch(this);
				}
			}
			return true;
		default:
			return mTracking;
		}
	}

	/** Maps the touch angle to an offset; in the bottom gap it snaps to the nearer end. */
	private void updateOnTouch(float x, float y) {
		double angle = Math.toDegrees(Math.atan2(y - mCy, x - mCx)); // -180..180, clockwise
		double fromStart = (angle - START_ANGLE + 720) % 360;
		if (fromStart > SWEEP_ANGLE) {
			fromStart = fromStart < SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
		}
		int offset = (int) Math.round(fromStart / SWEEP_ANGLE * mRange);
		if (offset == mOffset) {
			return;
		}
		mOffset = offset;
		invalidate();
		if (mListener != null) {
			mListener.onProgressChanged(this, mMin + mOffset, true);
		}
	}
}
