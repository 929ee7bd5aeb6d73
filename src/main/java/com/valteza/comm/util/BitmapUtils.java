package com.valteza.comm.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 头像等图片处理工具
 */
public class BitmapUtils {

	/** 裁剪为圆形（取中间的正方形） */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 圆角 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/** 四周加透明边距，insets依次为左、上、右、下 */
	public static Bitmap addPadding(Bitmap bitmap, int[] insets) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + insets[0] + insets[2],
				bitmap.getHeight() + insets[1] + insets[3], Bitmap.Config.ARGB_8888);
		new Canvas(output).drawBitmap(bitmap, insets[0], insets[1], null);
		return output;
	}

	/** 在内容上叠加边框图片（边框缩放到内容大小） */
	public static Bitmap createBitmap(Bitmap content, Bitmap border) {
		Bitmap output = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(content, 0, 0, null);
		if (border != null) {
			canvas.drawBitmap(border, null, new Rect(0, 0, content.getWidth(), content.getHeight()), null);
		}
		return output;
	}
}
