/*
 * A Gallery that draws its children as a coverflow. Each child is shifted, pushed back and turned
 * about its vertical axis according to how far its centre lies from the gallery's centre, and a
 * cover on its image fades in with that distance. The selected item is drawn last so it sits on
 * top. While a left or right scroll runs, drawChild sets flags that move that top item by one as a
 * neighbour crosses the middle, and onItemSelected clears them. Each child needs an Integer
 * position tag and a MojoImageView with id img, and setHighlightView must be called before any key
 * or focus event.
 */
package com.xiaomi.boxshop.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.xiaomi.boxshop.R;

public class MojoGallery extends Gallery implements View.OnFocusChangeListener {
    
    /**
     * Degrees of Y rotation per unit of offset; beyond offset 0.677083 the angle is held at
     * 0.677083 * 25 = 16.927074.
     */
    private static final int MAX_ROTATION_ANGLE = 25;
    
    /**
     * 标准焦点坐标
     */
    private static final int STD_COVERFLOW_CENTER = 960;
    
    /**
     * 当前焦点坐标
     */
    private int mCoverflowCenter;
    private Camera mCamera = new Camera(); // android 3D部分
    private Matrix mMatrix = new Matrix(); // android 3D部分
    private boolean mLeftToCenter = false; // 动画过程中, 焦点item是否滚动到右边
    private boolean mRightToCenter = false; // 动画过程中, 焦点item是否滚动到左边
    private boolean mScrollingToRight = false; // 正在向右滚动
    private boolean mScrollingToLeft = false; // 正在向左滚动
    private int mCurrentSelectedPosition = 0;  // 当前焦点item的位置
    private boolean mEnableClickRightAndLeft = true; // 控制gallery的响应速度
    public int selection = -1; // 当前焦点item的位置
    private View mHighlightView;
    
    public MojoGallery(Context context) {
        super(context);
        init();
    }

    public MojoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MojoGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        this.setChildrenDrawingOrderEnabled(true);
        // Scroll animation between items lasts 400 ms.
        setAnimationDuration(400);
        setOnItemSelectedListener(mListener);
        // Unselected items stay fully opaque; fading comes only from the image covers in
        // updateAlphaChannel.
        setUnselectedAlpha(1.0f); // 2D效果
        this.setOnFocusChangeListener(this); // 设置焦点变换监听事件， 控制mHighlightView的显示
    }
    
    private static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Centre of the padded content area; a 1920-wide gallery with no padding gives 960, equal
        // to STD_COVERFLOW_CENTER.
        mCoverflowCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
                + getPaddingLeft();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    // 自定义刷新列表
    @Override
    protected int getChildDrawingOrder(final int childCount, final int child) {
        int selectedItem = getSelectedItemPosition();
        // When drawChild has seen the left neighbour reach the middle during a scroll, that
        // neighbour is treated as the top item before selection changes.
        if(mLeftToCenter){
            selectedItem = selectedItem-1;
        }else if(mRightToCenter){
            selectedItem = selectedItem+1;
        }
        
        int selectIndex = selectedItem-getFirstVisiblePosition();
        
        if (child < selectIndex) {
            return child;
        } else {
            // Children after selectIndex are drawn in reverse, ending on the selected one. With 5
            // children and selectIndex 2, the order is 0, 1, 4, 3, 2.
            return childCount - child + selectIndex- 1;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Only one left/right press is acted on until the key is released; repeats while held
            // are consumed without scrolling.
            if(mEnableClickRightAndLeft) { // 保证mEnableClickRightAndLeft==true, 才能继续滑动
                mEnableClickRightAndLeft = false;
            } else {
                return true;
            }
            
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left scrolls the items right, so this flag lets drawChild watch the left
                // neighbour.
                mScrollingToRight = true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                mScrollingToLeft = true;
            }
        }
        
        /* 按下上、左、右及返回键的时候，焦点图框会消失 */
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_BACK) {
            mHighlightView.setVisibility(View.GONE);
        }
        // Captured before super moves the selection, so drawChild compares neighbours with the
        // item selected when the key went down.
        mCurrentSelectedPosition = getSelectedItemPosition();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            mEnableClickRightAndLeft = true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final int cCenter = getCenterOfView(child); // 实际坐标
        final int diff = cCenter - mCoverflowCenter; // 实际坐标与标准坐标的差距
        // Relative distance from the centre, e.g. a child centred at 1440 with centre 960 gives
        // 480 / 960 = 0.5.
        final float offset = diff / (mCoverflowCenter * 1.0f); // 以左右侧为标准位置计算的相对坐标
        final int centerX = child.getLeft() + (child.getMeasuredWidth() >> 1);
        final int halfHeight = child.getMeasuredHeight() >> 1;
        final int childPosition = (Integer)child.getTag(); // 当前画到第几个item了
        
        mCamera.save();
        // 计算左右translate的边界
        float tx = -offset * 500f;
        // Within half a width of the centre, the neighbour of the previously selected item is
        // flagged as it arrives, switching the drawing order early.
        if(Math.abs(offset) < 0.5f){
            if(mScrollingToRight && childPosition + 1 == mCurrentSelectedPosition){
                mLeftToCenter = true;
            }
            if(mScrollingToLeft && childPosition - 1 == mCurrentSelectedPosition){
                mRightToCenter = true;
            }
        } else if(Math.abs(offset) > 0.6){
            if(offset > 0){
                // Beyond 0.6 the shift steepens but stays continuous: offset 0.6 gives -300 in
                // both branches, and 0.8 gives -800 + 300 = -500.
                tx = - 1000 * offset + 300;
            } else {
                tx = - 1000 * offset -300;
            }
        }
        
        // 做一个缩放 使得标准焦点能够对应
        tx = tx/STD_COVERFLOW_CENTER*mCoverflowCenter;
        // Depth grows with distance, e.g. offset 0.5 pushes the child 250 units back.
        mCamera.translate(tx, 0f, Math.abs(offset) * 500);
        mCamera.rotateY(calculateRotationAngle(offset));
        mCamera.getMatrix(mMatrix);
        mCamera.restore();
        // Moving to the origin before and back after the camera matrix makes the turn pivot about
        // the child's centre.
        mMatrix.preTranslate(-centerX, -halfHeight);
        mMatrix.postTranslate(centerX, halfHeight);
        
        // 透明度的设置
        updateAlphaChannel(child, offset);

        final int saveCount = canvas.save();
        canvas.concat(mMatrix);
        final boolean ret = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saveCount);
        return ret;
    }
    
    // 旋转角度的设置
    private float calculateRotationAngle(float offset) {
        // For example, offset 0.4 gives 10 degrees, returned as -10 so items turn toward the
        // centre.
        float rotationAngle = offset * MAX_ROTATION_ANGLE;
        if (Math.abs(offset) > 0.677083f) {
            if (offset > 0) {
                rotationAngle = 16.927074f;
            } else {
                rotationAngle = -16.927074f;
            }
        }
        return -rotationAngle;
    }
    
    // 透明度的设置
    private void updateAlphaChannel(View child, float offset) {
        final float alphaLeft = Math.max(0f, Math.min(1f, -offset));
        final float alphaRight = Math.max(0f, Math.min(1f, offset));
        MojoImageView mojo = ((MojoImageView)child.findViewById(R.id.img));
        // Only one cover is set per draw; the other keeps its last value. A child at offset 0 sets
        // its right cover to 0.
        if(offset<0){
            mojo.setLeftCoverAlpha(alphaLeft);
        }else{
            mojo.setRightCoverAlpha(alphaRight);
        }
    }
    
    private AdapterView.OnItemSelectedListener mListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                long id) {
            // A settled selection ends any scroll, so the drawing order returns to the plain
            // selected position.
            mScrollingToLeft = mScrollingToRight = false;
            mLeftToCenter = mRightToCenter = false;
            selection = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public void setHighlightView(View view) {
        mHighlightView = view;  
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Losing focus leaves visibility unchanged; the key handler hides the view.
            mHighlightView.setVisibility(View.VISIBLE);
        }
    }
}
