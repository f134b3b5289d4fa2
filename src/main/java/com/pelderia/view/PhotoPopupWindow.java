/*
 * Popup wrapping a caller-built layout that must contain photo_gallery, photo_camera and
 * photo_cancel views. Clicks on the first two go to the listener, and every click closes the
 * popup.
 */
package com.pelderia.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelderia.R;

/**
 * 底部更换头像弹窗：相册、拍照、取消
 */
public class PhotoPopupWindow extends PopupWindow implements View.OnClickListener {
	private SelectPhotoListener onSelectPhotoListener;

	public PhotoPopupWindow(Context mContext, LinearLayout mPopView) {
		// 宽度充满父布局, 高度为wrap_content
		super(mPopView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// Giving the popup a background lets it close on a touch outside it or on the back key.
		this.setBackgroundDrawable(new BitmapDrawable());
		mPopView.findViewById(R.id.photo_gallery).setOnClickListener(this);
		mPopView.findViewById(R.id.photo_camera).setOnClickListener(this);
		mPopView.findViewById(R.id.photo_cancel).setOnClickListener(this);
	}

	public void setOnSelectPhotoListener(SelectPhotoListener onSelectPhotoListener) {
		this.onSelectPhotoListener = onSelectPhotoListener;
	}

	@Override
	public void onClick(View v) {
		if (onSelectPhotoListener != null) {
			// photo_cancel has no case here, so it only dismisses; with no listener set, all three
			// views just dismiss.
			switch (v.getId()) {
			case R.id.photo_gallery:
				onSelectPhotoListener.onGallery(v);
				break;
			case R.id.photo_camera:
				onSelectPhotoListener.onCamera(v);
				break;
			}
		}
		this.dismiss();
	}

	public interface SelectPhotoListener {
		void onGallery(View v);

		void onCamera(View v);
	}
}
