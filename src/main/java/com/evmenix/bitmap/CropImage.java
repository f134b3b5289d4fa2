/*
 * Decodes the image at the intent's data Uri and shows it above a save button and a cancel button.
 * On save, crop reads aspectX, aspectY, outputX, outputY and circleCrop from the starting intent's
 * extras. It takes the largest centred region of the bitmap held in mBitmap and scales that region
 * into a new outputX by outputY bitmap. A failed decode cancels the activity before any view is
 * built.
 */
package com.evmenix.bitmap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪图片：显示intent data中的图片，保存时取居中的aspectX:aspectY部分缩放到outputX*outputY
 * (circleCrop为"true"时裁成圆形)，作为Bitmap extra "data"返回
 */
public class CropImage extends Activity {
	/**
	 * Set once in onCreate; crop reads it on each save, so it has to be non-null by the time the
	 * buttons exist.
	 */
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			mBitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// decodeStream returns null for data it cannot decode, and an IOException also leaves the
		// field null; both cases end the activity here.
		if (mBitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(this);
		image.setImageBitmap(mBitmap);
		// Weight 1 with zero height lets the image take all the space the button row leaves.
		root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		LinearLayout buttons = new LinearLayout(this);
		Button save = new Button(this);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("data", crop(getIntent().getExtras()));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		root.addView(buttons);
		setContentView(root);
	}

	private Bitmap crop(Bundle extras) {
		int aspectX = extras.getInt("aspectX");
		int aspectY = extras.getInt("aspectY");
		int outputX = extras.getInt("outputX");
		int outputY = extras.getInt("outputY");
		// 居中取最大的aspectX:aspectY区域
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		// Cross-multiplying compares w/h with aspectX/aspectY without dividing. For a 400x300
		// bitmap at 1:1, 400 > 300, so w becomes 300 and h stays 300.
		if (w * aspectY > h * aspectX) {
			w = h * aspectX / aspectY;
		} else {
			h = w * aspectY / aspectX;
		}
		// Centres the region: in that example left is (400 - 300) / 2 = 50 and top is 0, so the
		// source rect runs from 50,0 to 350,300.
		int left = (mBitmap.getWidth() - w) / 2;
		int top = (mBitmap.getHeight() - h) / 2;

		Bitmap out = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		RectF dst = new RectF(0, 0, outputX, outputY);
		// The oval is drawn first and SRC_IN is set only afterwards, so the bitmap lands only
		// where the oval left pixels and the corners stay transparent.
		if ("true".equals(extras.getString("circleCrop"))) {
			canvas.drawOval(dst, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}
		canvas.drawBitmap(mBitmap, new Rect(left, top, left + w, top + h), dst, paint);
		return out;
	}
}
