/*
 * Draws a horizontal gradient shade over a fixed vertical band of the image, plus a faint line
 * along the band's bottom edge, on top of the normal ImageView drawing. Callers pick a side with
 * setLeftCoverAlpha or setRightCoverAlpha. Each setter zeroes the other side's alpha and
 * invalidates, so the setters leave at most one shade showing. The band and both shaders are built
 * on the first draw and then reused.
 */
package com.xiaomi.boxshop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.xiaomi.boxshop.R;

public class MojoImageView extends ImageView {

	private Paint mLeftPt;
	private Paint mRightPt;
	private Paint mLeftBottomPt;
	private Paint mRightBottomPt;
	private Shader mRightShader;
	private Shader mLeftShader;

	private float mRightAlpha;
	private float mLeftAlpha;
	private RectF mRectF;
	private float mCoverBottom;
	private float mCoverTop;

	public MojoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MojoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MojoImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mRectF = null;
		mLeftPt = new Paint();
		mRightPt = new Paint();
		mLeftBottomPt = new Paint();
		mRightBottomPt = new Paint();
		mRightShader = null;
		mLeftShader = null;

		mRightAlpha = 0;
		mLeftAlpha = 0;
		mCoverTop = getResources().getDimension(R.dimen.mojo_shadow_top);
		mCoverBottom = getResources().getDimension(R.dimen.mojo_shadow_bottom);
	}

	/**
	 * Alpha is a fraction that onDraw multiplies by 255 and truncates. So 0.5 gives paint alpha
	 * 127, and anything below 1/255 draws nothing.
	 */
	public void setLeftCoverAlpha(float alpha) {
		mLeftAlpha = alpha;
		mRightAlpha = 0;
		invalidate();
	}

	public void setRightCoverAlpha(float alpha) {
		mRightAlpha = alpha;
		mLeftAlpha = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The band takes its left and right from the view's drawing rectangle but its top and
		// bottom from the dimension resources. It is computed only once.
		if (mRectF == null) {
			Rect r = new Rect();
			getDrawingRect(r);
			mRectF = new RectF(r);
			mRectF.bottom = mCoverBottom;
			mRectF.top = mCoverTop;
		}
		// Both gradients run from x = 0 to the band's right edge and clamp beyond it. The left one
		// is darkest at the left edge and the right one mirrors it. Each pair of paints shares one
		// shader, so the band and its line fade alike.
		if (mLeftShader == null || mRightShader == null) {
			mLeftShader = new LinearGradient(0, 0, mRectF.right, 0, 0xEC000000,
					0x40000000, Shader.TileMode.CLAMP);
			mLeftPt.setShader(mLeftShader);
			mLeftBottomPt.setShader(mLeftShader);

			mRightShader = new LinearGradient(0, 0, mRectF.right, 0, 0x40000000,
					0xEC000000, Shader.TileMode.CLAMP);
			mRightPt.setShader(mRightShader);
			mRightBottomPt.setShader(mRightShader);
		}
		int leftAlpha = (int)(mLeftAlpha * 255f);
		int rightAlpha = (int)(mRightAlpha * 255f);
		if(leftAlpha != 0){
		    mLeftPt.setAlpha(leftAlpha);
		    canvas.drawRect(mRectF, mLeftPt);
		    // The bottom line gets a sixth of the band's alpha, so 127 becomes 21.
		    mLeftBottomPt.setAlpha(leftAlpha/6);
		    canvas.drawLine(0, mRectF.bottom, mRectF.right, mRectF.bottom, mLeftBottomPt);
		}
		if(rightAlpha != 0){
		    mRightPt.setAlpha(rightAlpha);
		    canvas.drawRect(mRectF, mRightPt);
		    mRightBottomPt.setAlpha(rightAlpha/6);
            canvas.drawLine(0, mRectF.bottom, mRectF.right, mRectF.bottom, mRightBottomPt);
		}
	}

}
