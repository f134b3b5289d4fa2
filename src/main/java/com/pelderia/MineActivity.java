package com.pelderia;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelderia.bean.UserBean;
import com.pelderia.tool.EvmenixApplication;
import com.pelderia.view.PhotoPopupWindow;
import com.evmenix.bitmap.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class MineActivity extends BaseTabActivity implements View.OnClickListener,
		EvmenixApplication.UserStateChangeListener, PhotoPopupWindow.SelectPhotoListener,
		EvmenixApplication.MineMessageRunFinishListener, EvmenixApplication.ReviewRunFinishListener {
	private TextView user_name_tv;
	private PhotoPopupWindow bottomPopupWindow;
	private ImageView user_icon_iv;
	private String camera_pic_path;
	private static final int PHOTO_PICKED_WITH_DATA = 16;// 从相册选择
	private static final int PHOTO_CROP_DATA = 17;// 图片裁剪
	private static final int PHOTO_CAMERA_WITH_DATA = 23;// 拍照
	private static final int USER_STATE_CHANGED = 3;// 登录头像变化

	private static final String PHOTONAME = "photo";// 头像名称
	private static final String SAVEPATH = Environment
			.getExternalStorageDirectory().getPath() + "/";
	private TextView count_message_tv;
	private TextView count_review_tv;
	private ImageView no_message_iv;
	private ImageView no_review_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera writes to camera_pic_path, and this activity may be recreated while the
		// camera app is in front. The path is restored here so the PHOTO_CAMERA_WITH_DATA result
		// can still find the file.
		if (savedInstanceState != null)
			camera_pic_path = savedInstanceState.getString("camera_pic_path");
		setContentView(R.layout.activity_mine);
		initView();
		initListener();
	}
	
	private void initView() {
		count_message_tv=(TextView) findViewById(R.id.count_message_tv);
		no_message_iv=(ImageView) findViewById(R.id.no_message_iv);
		user_icon_iv=(ImageView) findViewById(R.id.user_icon_iv);
		count_review_tv=(TextView) findViewById(R.id.count_review_tv);
		no_review_iv=(ImageView) findViewById(R.id.no_review_iv);
		Bitmap newBitmap = getBitmapFromData();
		if (newBitmap != null) {
			user_icon_iv.setImageBitmap(newBitmap);
		}
		user_name_tv=(TextView) findViewById(R.id.user_name_tv);
		UserBean ub = UserBean.getInstance();
		if (ub.getUserid() != null) {
			user_name_tv
					.setText(ub.getNickName().equals("") ? ub.getUserName() : ub
							.getNickName());
		}
	}
	
	private void initListener(){
		// 添加用户状态改变监听器
		EvmenixApplication mApp=(EvmenixApplication) getApplication();
		mApp.setOnUserStateChangeListener(this);
		mApp.setOnMineMessageRunFinishListener(this);
		mApp.setOnReviewRunFinishListener(this);
		
		// Listeners only fire on later runs, so the counts the application already holds are
		// applied once here to set the badges at start.
		onMineMessageRunFinished(mApp.unread_message);
		onReviewRunFinished(mApp.unread_review);
		
		LinearLayout message_ll=(LinearLayout) findViewById(R.id.message_ll);
		LinearLayout app_ll=(LinearLayout) findViewById(R.id.app_ll);
		LinearLayout review_ll=(LinearLayout) findViewById(R.id.review_ll);
		LinearLayout store_ll=(LinearLayout) findViewById(R.id.store_ll);
		LinearLayout opinion_ll=(LinearLayout) findViewById(R.id.opinion_ll);
		LinearLayout push_ll=(LinearLayout) findViewById(R.id.push_ll);
		message_ll.setOnClickListener(this);
		app_ll.setOnClickListener(this);
		store_ll.setOnClickListener(this);
		review_ll.setOnClickListener(this);
		opinion_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(MineActivity.this,
						MineOpinionActivity.class);
				startActivity(i);
			}
		});
		push_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(MineActivity.this,
						MinePushActivity.class);
				startActivity(i);
			}
		});
		
		user_icon_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Logged-out users go to the login screen with request code 1. A result code of 1
				// then refreshes the name in onActivityResult.
				if (getLoginUserId() == null) {
					Intent i = new Intent();
					i.setClass(MineActivity.this, UserLoginActivity.class);
					startActivityForResult(i, 1);
				} else {
					showBottomPopupWin();
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		// Every entry needs a logged-in user. Without one, any click opens login instead of the
		// chosen screen.
		if(getLoginUserId()==null){
			i.setClass(MineActivity.this, UserLoginActivity.class);
			startActivityForResult(i,1);
		}else{

			switch (v.getId()) {
			case R.id.message_ll:
				i.setClass(MineActivity.this, MineMessageActivity.class);
				startActivity(i);
	
				break;
			case R.id.review_ll:
				i.setClass(MineActivity.this, MineReviewActivity.class);
				startActivity(i);
				
				break;
			case R.id.store_ll:
				i.setClass(MineActivity.this, MineStoreActivity.class);
				startActivity(i);
				
				break;
			case R.id.app_ll:
				i.setClass(MineActivity.this, MineAppActivity.class);
				startActivity(i);
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked apart from the switch and for any request code. RESULT_OK is -1, so a result of
		// 1 never enters the photo cases below.
		if (resultCode == 1) {
			onUserStateChanged();
		}
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 从相册选择完毕
				ContentResolver resolver = getContentResolver();
				Uri uri = data.getData();

				// The crop screen takes a file path, so the gallery Uri is turned into the file
				// path held in the MediaStore DATA column.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = resolver.query(uri, filePathColumn, null, null,
						null);

				if (cursor != null) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					// The path is null when the cursor is empty or has no such column, and then no
					// crop is started.
					String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
					cursor.close();
					if (picturePath != null)
						cropPhoto(picturePath);
				}

				break;
			case PHOTO_CROP_DATA:// 图片裁切完毕
				try {
					// The crop returns the bitmap in the "data" extra. It is written to the fixed
					// file first and then read back, so the icon shows what was actually stored.
					saveMyBitmap((Bitmap) data.getParcelableExtra("data"));
					Bitmap newBitmap = getBitmapFromData();
					if (newBitmap == null) {
						showErrorToast("更换头像失败");
					} else {
						user_icon_iv.setImageBitmap(newBitmap);
					}
				} catch (Exception e) {
					showErrorToast("保存头像异常");
					e.printStackTrace();
				}
				break;
			case PHOTO_CAMERA_WITH_DATA:// 照相完毕，然后再转入裁切
				// This path is only set by pickPhotoFromCamera. The camera can return OK without
				// writing the file, so the crop runs only if the file exists.
				String picturePath = camera_pic_path;
				File file = new File(picturePath);
				if (file.exists()) {
					cropPhoto(picturePath);
				}
				break;
			}
		}

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camera_pic_path", camera_pic_path);
	}

	@Override
	public void onUserStateChanged() {
		// Posting to the handler, which was made on the main thread, lets this callback come from
		// any thread and still touch views.
		handler.sendEmptyMessage(USER_STATE_CHANGED);
	}

	/**
	 * 显示更换头像底部弹窗
	 */
	private void showBottomPopupWin() {
		LinearLayout mPopView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.bottom_photo_popupwindow, null);
		bottomPopupWindow = new PhotoPopupWindow(this, mPopView);
		bottomPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		bottomPopupWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		bottomPopupWindow.setOnSelectPhotoListener(this);// 设置底部弹窗登录头像监听器
		bottomPopupWindow.update();
	}

	/**
	 * 从相册拾取照片
	 */
	private void pickPhotoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/jpeg");
		// The gallery result is handled only through data.getData(), never through returned image
		// data.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	private void pickPhotoFromCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// 图片命名方式
			DateFormat df = new DateFormat();
			// The name is a 14-digit timestamp plus ".jpg" with one-second resolution, so two
			// shots in the same second share one file.
			String name = df.format("yyyyMMddkkmmss",
					Calendar.getInstance(Locale.CHINA)) + ".jpg";
			File dir = new File(SAVEPATH);
			if (!dir.exists())
				dir.mkdirs();
			camera_pic_path = SAVEPATH + name;
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(camera_pic_path)));
			startActivityForResult(intent, PHOTO_CAMERA_WITH_DATA);
		} else {
			showErrorToast("请插入sd卡");
		}
	}

	private void cropPhoto(String photoPath) {
		File f = new File(photoPath);
		// 裁剪图片的intent
		Intent intent = new Intent(MineActivity.this, CropImage.class);
		Bundle extras = new Bundle();
		extras.putString("circleCrop", "true");
		// Aspect and output both come from the icon's current size, so a 120x120 view asks for a
		// 1:1 crop of 120x120 pixels.
		extras.putInt("aspectX", user_icon_iv.getWidth());
		extras.putInt("aspectY", user_icon_iv.getHeight());
		extras.putInt("outputX", user_icon_iv.getWidth());// 输出是X方向的像素
		extras.putInt("outputY", user_icon_iv.getHeight());
		extras.putBoolean("scale", true);
		intent.setDataAndType(Uri.fromFile(f), "image/*");
		intent.putExtras(extras);
		startActivityForResult(intent, PHOTO_CROP_DATA);
	}

	@Override
	public void onGallery(View v) {
		pickPhotoFromGallery();
	}

	@Override
	public void onCamera(View v) {
		pickPhotoFromCamera();
	}

	public void saveMyBitmap(Bitmap mBitmap) {
		if (!checkSD()) {
			showErrorToast("SD卡不可用");
		} else {
			// One fixed file is overwritten on every save. getBitmapFromData reads the same
			// SAVEPATH + PHOTONAME + ".png", so both must change together.
			File f = new File(SAVEPATH + PHOTONAME + ".png");
			try {
				f.createNewFile();
			} catch (IOException e) {

			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// PNG is lossless, and the quality value of 100 is ignored for it.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public Bitmap getBitmapFromData() {
		String filePath = SAVEPATH + PHOTONAME + ".png";
		File mfile = new File(filePath);
		// Null means no avatar has been saved yet (or the file can't be decoded), and callers then
		// keep the layout's default icon.
		if (mfile.exists()) {
			return BitmapFactory.decodeFile(filePath);
		} else {
			return null;
		}
	}
	
	@Override
	protected void onDestroy() {
		EvmenixApplication app = ((EvmenixApplication) getApplication());
		// This stops the application from calling count callbacks on a destroyed activity.
		app.removeOnMineMessageRunFinishListener(this);
		app.removeOnReviewRunFinishListener(this);
		super.onDestroy();
	}

	private boolean checkSD() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UserBean ub = UserBean.getInstance();
			if (ub.getUserid() != null) {
				// Same rule as initView: an empty nickname falls back to the user name.
				user_name_tv
						.setText(ub.getNickName().equals("") ? ub
								.getUserName() : ub.getNickName());
			} else {
				user_name_tv.setText("未登录");
			}
		};
	};

	@Override
	public void onMineMessageRunFinished(int unReadCount) {
		Log.i("dz", "Message unReadCount"+unReadCount);
		// A count of 0 shows the "no message" icon and hides the number. Any other count, negative
		// too, shows the number.
		no_message_iv.setVisibility(unReadCount==0?View.VISIBLE:View.GONE);
		count_message_tv.setVisibility(unReadCount!=0?View.VISIBLE:View.GONE);
		count_message_tv.setText(""+unReadCount);
	}
	
	@Override
	public void onReviewRunFinished(int unReadCount) {
		Log.i("dz", "Review unReadCount"+unReadCount);
		no_review_iv.setVisibility(unReadCount==0?View.VISIBLE:View.GONE);
		count_review_tv.setVisibility(unReadCount!=0?View.VISIBLE:View.GONE);
		count_review_tv.setText(""+unReadCount);
	}
	
}
