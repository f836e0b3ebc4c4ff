/*
 * Builds new ARGB_8888 bitmaps from a source image, fading its top and bottom 4-pixel edges to
 * transparent. The reflected variant also appends a flipped, fading copy of the source's lower
 * rows below it. Both methods draw the source onto a fresh canvas, then paint gradient rectangles
 * in DST_IN mode, which keep the pixels already there only as opaque as the gradient is at each
 * row. Neither method keeps state. A null or zero-sized source gives null, and an Error during
 * allocation or drawing returns the source itself.
 */
package com.xiaomi.boxshop.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader.TileMode;

public class BitmapUtil {
	public static Bitmap createAaBitmap(Bitmap originBmp) {
		Bitmap bitmap = null;
		if (originBmp != null) {
			int bitmapWidth = originBmp.getWidth();
			int bitmapHeight = originBmp.getHeight();
			final int fadeHeight = 4;
			// A zero width or height skips all drawing and leaves the result null, since
			// Bitmap.createBitmap rejects zero sizes.
			if (bitmapWidth != 0 && bitmapHeight != 0) {
				try {
					bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					canvas.drawBitmap(originBmp, 0, 0, null);// 在 0，0坐标开始画入原图片
					// 创建画笔
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					// 纵向线性渐变：透明--不透明
					LinearGradient topShader = new LinearGradient(0, 0, 0,
							fadeHeight, 0x00ffffff, 0xffffffff,
							TileMode.MIRROR);
					// 设置阴影
					paint.setShader(topShader);
					// DST_IN 模式：按渐变的透明度保留原图
					paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
					// The gradient runs from alpha 0 at y=0 to full alpha at y=4, so with DST_IN
					// row 0 becomes fully transparent and the rows from 4 down are left as drawn.
					canvas.drawRect(0, 0, bitmapWidth, fadeHeight, paint);
					// 画下边的阴影
					LinearGradient bottomShader = new LinearGradient(0, bitmapHeight
							- fadeHeight, 0, bitmapHeight, 0xffffffff,
							0x00ffffff, TileMode.MIRROR);
					// The bottom gradient mirrors the top one: opaque at height-4 and transparent
					// at the last edge, so a 100-pixel-high image fades over rows 96 to 100.
					paint.setShader(bottomShader);
					paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
					canvas.drawRect(0, bitmapHeight - fadeHeight,
							bitmapWidth, bitmapHeight, paint);
				} catch (Error error) {
					// Any Error, such as running out of memory for the copy, hands back the source
					// bitmap itself rather than a faded copy.
					bitmap = originBmp;
				}
			}
		}
		return bitmap;
	}

	public static Bitmap createReflectedBitmap(Bitmap originBmp) {
		Bitmap bitmap = null;
		if (originBmp != null) {
			final int fadeHeight = 4;
			final int reflectionDivisor = 3;
			int bitmapWidth = originBmp.getWidth();
			int bitmapHeight = originBmp.getHeight();
			// Reflection height, e.g. height 300 gives 300 / 3 - 1 = 99 rows, so the result is 300
			// + 1 + 99 = 400 high. A source under 6 px high still gets one row.
			int reflectionHeight = Math.max(bitmapHeight / reflectionDivisor - 1, 1);
			// Unlike createAaBitmap, the reflection height is worked out before this size check,
			// so its one-row minimum applies only to sources at least one pixel high.
			if (bitmapWidth != 0 && bitmapHeight != 0) {
				// 定义一个矩阵准备翻转
				Matrix matrix = new Matrix();
				// 用前乘来达到翻转的效果
				matrix.preScale(1, -1);
				// 创建出上下翻转的bitmap
				try {
					// preScale(1, -1) flips the bottom reflectionHeight rows vertically, so the row
					// next to the image edge comes first.
					Bitmap reverserImage = Bitmap.createBitmap(originBmp, 0, bitmapHeight - reflectionHeight,
							bitmapWidth, reflectionHeight, matrix, false);

					// bitmap 变成宽-- reverserImage的宽
					// 高-- 原来Bitmap的高和翻转过来对的高加起来
					bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight + 1
							+ reflectionHeight, Bitmap.Config.ARGB_8888);
					// 根据创建的Bitmap创建 画布
					Canvas canvas = new Canvas(bitmap);
					//在 0，0坐标开始画入原图片
					canvas.drawBitmap(originBmp, 0, 0, null);
					//在 0，bitmapHeight+1（空出的一条线）开始画入倒影图片
					canvas.drawBitmap(reverserImage, 0, bitmapHeight + 1, null);
					// 创建画笔
					Paint paint = new Paint();
					// The result stacks three bands: the source in rows 0 to height-1, one undrawn
					// row at height, then the flipped rows starting at height+1.
					paint.setAntiAlias(true);
					// 纵向线性渐变：半透明--透明
					LinearGradient reflectionShader = new LinearGradient(0,bitmapHeight +1, 0, bitmap.getHeight(),  0x66ffffff,0x00ffffff, TileMode.MIRROR);
					// 设置阴影
					paint.setShader(reflectionShader);
					// DST_IN 模式：按渐变的透明度保留原图
					paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
					// The gradient starts at alpha 0x66 (about 40%) just under the gap and falls
					// to 0 at the bottom, so with DST_IN the reflection starts faint and fades out
					// completely.
					canvas.drawRect(0, bitmapHeight + 1, bitmapWidth, bitmap.getHeight(), paint);
					// 在倒影的上边增加一个透明条
					LinearGradient reflectionTopShader = new LinearGradient(0, bitmapHeight + 1, 0, bitmapHeight
							+ 1 + fadeHeight, 0x00ffffff, 0xffffffff,
							TileMode.MIRROR);
					// 设置阴影
					paint.setShader(reflectionTopShader);
					paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
					// DST_IN multiplies again here, so the first 4 reflection rows also carry this
					// fade-in; at row height+1 both alphas combine to fully transparent.
					canvas.drawRect(0, bitmapHeight + 1, bitmapWidth, bitmapHeight + 1 + fadeHeight, paint);
					// 增加上边的阴影
					LinearGradient topShader = new LinearGradient(0, 0, 0,fadeHeight, 0x00ffffff, 0xffffffff, TileMode.MIRROR);
					// 设置阴影
					paint.setShader(topShader);
					paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
					canvas.drawRect(0, 0, bitmapWidth, fadeHeight, paint);
					// 画下边的阴影
					LinearGradient bottomShader = new LinearGradient(0, bitmapHeight- fadeHeight, 0, bitmapHeight,0xffffffff, 0x00ffffff, TileMode.MIRROR);
					// 设置阴影
					paint.setShader(bottomShader);
					paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
					// These two edge fades repeat createAaBitmap's treatment on the source band;
					// they touch only rows 0 to height, so they do not alter the reflection.
					canvas.drawRect(0, bitmapHeight - fadeHeight,	bitmapWidth, bitmapHeight, paint);
				} catch (Error error) {
					// On an Error the returned bitmap is only the source's height, not height + 1
					// + reflectionHeight.
					bitmap = originBmp;
				}
			}
		}
		return bitmap;
	}
}
