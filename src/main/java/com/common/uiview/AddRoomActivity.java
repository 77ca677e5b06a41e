/*
 * Screen for creating a room from a typed name and an optional picture, which is stored through
 * MyDataBase on a background thread. A picture comes from the camera or the album via MyHandler,
 * then goes through the crop activity, and the 150x150 result is kept both as tempBitmap and as a
 * PNG Base64 string in imgBase64. The chain of calls is MyHandler, onActivityResult,
 * startPhotoZoom, onActivityResult again, setPicToView, then saveBmp. The save outcome returns as
 * a message to MyHandler, which either finishes with RESULT_OK or shows an error toast.
 */
package com.common.uiview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.rallerel.callback.SoftCallback;
import com.rallerel.longer.database.MyDataBase;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;
import com.rallerel.tools.Tools;
import com.zf.iosdialog.widget.MyActionSheetDialog;
import com.zf.iosdialog.widget.MyAlertDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 描述：添加房间activity
 **/
public class AddRoomActivity extends Activity implements OnClickListener {

	/**
	 * Same object as this, kept so the anonymous listeners and the handler can pass the activity
	 * to Tools helpers.
	 */
	private AddRoomActivity instance;

	private Handler myHandler;

	private EditText roomNameEditText = null;

	private ImageView roomimg = null;

	/**
	 * Shared scratch file: the camera writes its photo here and the crop reads it back through
	 * Uri.fromFile.
	 */
	private File tempFile = null;

	/**
	 * Stays null when no picture is chosen, and is reset to null by the default-picture sheet
	 * item, so the room is then saved without an image.
	 */
	private String imgBase64 = null;

	private Bitmap tempBitmap = null;

	private String roomName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_addroom);
		// Created on the UI thread, so the handler's messages and its startActivityForResult calls
		// run on the main looper.
		myHandler = new MyHandler();
		instance = this;
		findViewById(R.id.commbackbtn)
				.setOnClickListener(this);
		findViewById(R.id.register_btn)
				.setOnClickListener(this);
		roomNameEditText = (EditText) findViewById(R.id.username_edit);
		roomimg = (ImageView) findViewById(R.id.roomimg);
		roomimg.setOnClickListener(this);
		tempFile = new File(Tools.MyBasePath + "temp.png");
	}

	/**
	 * 切换bmpactivity
	 *
	 * @param which
	 */
	private void changeBmpMsg(int which) {
		// Queuing the request lets the sheet item's callback return before the camera or album
		// activity is started.
		Message msg = new Message();
		msg.what = which;
		myHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.commbackbtn:
			// Only the positive button leaves, through commonBack. The negative button just closes
			// the dialog.
			new MyAlertDialog(this)
					.builder()
					.setTitle(getString(R.string.bc199))
					.setMsg(getString(R.string.bc200))
					.setCancelable(false)
					.setNegativeButton(
							getString(R.string.bc44),
							new OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							})
					.setPositiveButton(
							getString(R.string.bc43),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									commonBack();
								}
							}).show();
			break;
		case R.id.register_btn:
			// The name is read here on the UI thread into a field because the worker thread below
			// must not touch the EditText.
			roomName = roomNameEditText.getText().toString();
			if (!Tools.isNull(roomName)) {
				Tools.setProgressVisible(instance,
						getString(R.string.bc201));
				// The progress shown above is hidden only in MyHandler's default branch, which
				// also decides whether to finish.
				new Thread(new Runnable() {
					@Override
					public void run() {
						MyDataBase.getInstance(ConfigData.userName)
								.addMyRoomInfo2DB(new SoftCallback(), roomName,
										null, imgBase64, null,
										tempBitmap,
										myHandler);
					}
				}).start();
			} else {
				Tools.showToast(instance,
						getString(R.string.bc202), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.roomimg:
			new MyActionSheetDialog(this)
					.builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem(
							getString(R.string.bc196),
							MyActionSheetDialog.SheetItemColor.Blue,
							new MyActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// Clears both the Base64 string and the bitmap, so the next
									// save sends no picture.
									roomimg.setBackgroundResource(R.drawable.roomtemp);
									imgBase64 = null;
									tempBitmap = null;
								}
							})
					.addSheetItem(
							getString(R.string.bc197),
							MyActionSheetDialog.SheetItemColor.Blue,
							new MyActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									changeBmpMsg(MainFragment.PZ);
								}
							})
					.addSheetItem(
							getString(R.string.bc198),
							MyActionSheetDialog.SheetItemColor.Blue,
							new MyActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									changeBmpMsg(MainFragment.XC);
								}
							}).show();

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, capture or crop falls through here and leaves the current picture
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The handler starts the album pick and the camera capture, startPhotoZoom the crop.
			case MainFragment.USE_PICTURE_ALBUM:
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case MainFragment.USE_PICTURE_CAMERA:
				// The camera wrote its photo to tempFile through EXTRA_OUTPUT, so the file is
				// cropped and the returned intent is not read.
				startPhotoZoom(Uri.fromFile(tempFile));
				break;
			case MainFragment.SAVE_PICTURE_CROP:
				if (data != null) {
					setPicToView(data);
				}
				break;
			}
		}
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// Asks the crop activity to put the small bitmap in the result's extras under "data",
		// where setPicToView reads it.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, MainFragment.SAVE_PICTURE_CROP);
	}

	/**
	 * 保存裁剪之后的图片数据
	 *
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The same bitmap is both shown and handed to the database call, next to its Base64
			// form.
			tempBitmap = extras.getParcelable("data");
			saveBmp(tempBitmap);
			roomimg.setImageBitmap(tempBitmap);
			// The scratch file is no longer needed once the cropped bitmap is in memory. A missing
			// file, as after an album pick, only makes delete return false.
			tempFile.delete();
		}
	}

	/**
	 * 将选择的图片编码为Base64字符串
	 *
	 * @param bitmap
	 */
	private void saveBmp(Bitmap bitmap) {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 is ignored and the bytes are a full PNG
			// of the 150x150 crop.
			bitmap.compress(CompressFormat.PNG, 0, baos);
			// If compress throws, the catch below leaves imgBase64 holding whatever it held
			// before.
			imgBase64 = Base64.encodeToString(baos.toByteArray(),
					Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null)
					baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (bos != null)
					bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainFragment.PZ:

				Intent getImageByCamera = new Intent(
						"android.media.action.IMAGE_CAPTURE");

				// The full-size photo goes to tempFile instead of coming back in the result
				// intent.
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempFile));
				startActivityForResult(getImageByCamera, MainFragment.USE_PICTURE_CAMERA);
				break;
			case MainFragment.XC:

				Intent getImage = new Intent(Intent.ACTION_PICK, null);
				getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(getImage, MainFragment.USE_PICTURE_ALBUM);
				break;
			// Any what other than PZ and XC is taken as the save result; a non-empty
			// string in obj means the room was stored.
			default:
				Tools.setProgressGone();
				String data = (String) msg.obj;

				if (!Tools.isNull(data)) {
					setResult(RESULT_OK);
					finish();
				} else {
					Tools.showToast(instance,
							getString(R.string.bc195),
							Toast.LENGTH_SHORT);
				}
				break;
			}
		}
	}

	private void commonBack() {
		// While Tools.mSVProgressHUD is non-null, a back request is swallowed and the activity
		// stays open.
		if (Tools.mSVProgressHUD == null)
			finish();
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Only the first event of a held key is handled, and returning true stops the default back
		// behaviour, so leaving always goes through commonBack.
		if ((keyCoder == KeyEvent.KEYCODE_BACK || keyCoder == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			commonBack();
			return true;
		} else
			return super.onKeyDown(keyCoder, event);
	}
}
