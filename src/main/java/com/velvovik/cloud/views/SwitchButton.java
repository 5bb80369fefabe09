package com.velvovik.cloud.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

/**
 * An on/off toggle drawn on the canvas: a rounded track with a round thumb. A tap toggles it, and
 * the thumb can also be dragged; it then settles on the nearer side. The thumb moves one step per
 * frame through SwitchPollTask while animating is set.
 */
public class SwitchButton extends CompoundButton
{
	private static final int COLOR_ON = 0xFF2E9AEA;
	private static final int COLOR_OFF = 0xFFD5D5D5;
	private static final int COLOR_THUMB = 0xFFFFFFFF;
	/**
	 * Thumb movement per frame, as a share of the whole way: about 12 frames, or 200 ms.
	 */
	private static final float FRAME_STEP = 0.085f;

	boolean animating;

	/**
	 * 0 is the off side and 1 the on side.
	 */
	private float thumbPosition;
	private boolean animateToChecked;
	private final Runnable pollTask = new SwitchPollTask(this);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF trackRect = new RectF();
	private final float density;
	private final int touchSlop;

	private float downX;
	private float downPosition;
	private boolean dragging;

	public SwitchButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		thumbPosition = isChecked() ? 1f : 0f;
		setClickable(true);
	}

	/**
	 * Called from code (not by a tap), the thumb jumps to the new side unless it is animating.
	 */
	@Override
	public void setChecked(boolean checked)
	{
		super.setChecked(checked);
		if (!animating)
		{
			thumbPosition = checked ? 1f : 0f;
			invalidate();
		}
	}

	/**
	 * performClick ends here: the thumb slides to the new side.
	 */
	@Override
	public void toggle()
	{
		startAnimation(!isChecked());
		super.toggle();
	}

	private void startAnimation(boolean toChecked)
	{
		animateToChecked = toChecked;
		if (!animating)
		{
			animating = true;
			FrameDelayPoster.postNextFrame(pollTask);
		}
	}

	/**
	 * One frame of the slide; it clears animating when the thumb reaches its side.
	 */
	void animateFrame()
	{
		if (animateToChecked)
		{
			thumbPosition += FRAME_STEP;
			if (thumbPosition >= 1f)
			{
				thumbPosition = 1f;
				animating = false;
			}
		}
		else
		{
			thumbPosition -= FRAME_STEP;
			if (thumbPosition <= 0f)
			{
				thumbPosition = 0f;
				animating = false;
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled())
		{
			return false;
		}
		float range = getThumbRange();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downPosition = thumbPosition;
				dragging = false;
				if (getParent() != null)
				{
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				setPressed(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - downX;
				if (!dragging && Math.abs(dx) > touchSlop)
				{
					dragging = true;
				}
				if (dragging && range > 0 && !animating)
				{
					thumbPosition = Math.max(0f, Math.min(1f, downPosition + dx / range));
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				if (!dragging)
				{
					// A tap without a drag is a click, posted like View's own.
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						post(new SwitchClickTask(this));
					}
				}
				else
				{
					// The thumb settles on the nearer side; the state follows once posted.
					boolean toChecked = thumbPosition >= 0.5f;
					startAnimation(toChecked);
					if (toChecked != isChecked())
					{
						post(new SwitchCheckTask(this, isChecked()));
					}
				}
				dragging = false;
				break;
			default:
				break;
		}
		return true;
	}

	private float getThumbRange()
	{
		return getWidth() - getPaddingLeft() - getPaddingRight() - (getHeight() - getPaddingTop() - getPaddingBottom());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = (int) (52 * density) + getPaddingLeft() + getPaddingRight();
		int height = (int) (30 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0)
		{
			return;
		}
		int alpha = isEnabled() ? 255 : 128;
		float radius = height / 2f;

		trackRect.set(left, top, left + width, top + height);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(blendColor(COLOR_OFF, COLOR_ON, thumbPosition));
		paint.setAlpha(alpha);
		canvas.drawRoundRect(trackRect, radius, radius, paint);

		float inset = Math.max(1f, 2 * density);
		float cx = left + radius + thumbPosition * (width - height);
		paint.setColor(COLOR_THUMB);
		paint.setAlpha(alpha);
		canvas.drawCircle(cx, top + radius, radius - inset, paint);
	}

	private static int blendColor(int from, int to, float ratio)
	{
		int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * ratio);
		int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * ratio);
		int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * ratio);
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}
}
