/*
 * Lets a logged-in user send a question with a title, content and an optional picture, and sends
 * anyone not logged in to the login screen instead. The upload button offers gallery or camera,
 * and onActivityResult turns the returned picture into a file path in picturePath and shows it as
 * a preview. The confirm button checks both text fields, builds a form body with the picture as
 * Base64, shows the loading dialog and runs a MyTask. The task reports back through
 * getResponseResult or cancelNetwork, which dismiss the same dialog.
 */
package com.calmeria.medical.scene.question;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.calmeria.medical.R;
import com.calmeria.medical.controllers.bottombar.BottomBar;
import com.calmeria.medical.controllers.bottombar.Delegate_BottomBar;
import com.calmeria.medical.net.ITask;
import com.calmeria.medical.net.MyTask;
import com.calmeria.medical.scene.clinicaltest.Clinical_Activity;
import com.calmeria.medical.scene.health.HealthInformation_Activity;
import com.calmeria.medical.scene.search.SearchDetail_Activity;
import com.calmeria.medical.scene.usercenter.Login_Activity;
import com.calmeria.medical.scene.usercenter.UserCenter_Activity;
import com.calmeria.medical.utils.GlobalInfo;
import com.calmeria.medical.utils.LoadingDialog;
import com.calmeria.medical.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 提问Activity
 * 
 */
public class Question_Activity extends Activity implements Delegate_BottomBar,
		ITask {

	private static final int PHOTO_PICKED_WITH_DATA = 1002;// 从相册获取图片

	/**
	 * Both request codes go to startActivityForResult and are told apart again in
	 * onActivityResult.
	 */
	private static final int PHOTO_PICKED_WITH_CAMERA = 1003;// 照相机拍照获取图片

	private BottomBar bottombar;

	private ImageButton upload_bt, confirm_bt;

	/**
	 * Holds the running request; cancelNetwork and the dialog's cancel listener set it to null, so
	 * a later cancel never reaches a task that has already ended.
	 */
	private MyTask mt;

	private EditText question, et_liuyan;

	/**
	 * Set only in onActivityResult and read in startNetwork; while it is null or empty the form
	 * sends an empty image value. It keeps the last picture across submissions.
	 */
	private String picturePath;// 图片地址

	private LoadingDialog loading;

	private ImageView pic;

	private Bitmap bitMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without login the layout is never set and initView never runs, so none of the view
		// fields are filled before the activity finishes.
		if (!GlobalInfo.isLogin) {
			GlobalInfo.isFromQuestion = true;
			Intent intent = new Intent();
			intent.setClass(Question_Activity.this, Login_Activity.class);
			startActivity(intent);
			Question_Activity.this.finish();
		} else {

			setContentView(R.layout.activity_question);
			initView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		bottombar = (BottomBar) findViewById(R.id.bottom_bar);
		bottombar.delegate = this;
		// Index 2 marks this screen's tab; bottomBarClicked has no branch for 2, so tapping it
		// again does nothing.
		bottombar.setButtonSelected(2);

		upload_bt = (ImageButton) findViewById(R.id.upload_bt);
		confirm_bt = (ImageButton) findViewById(R.id.confirm_bt);
		upload_bt.setOnClickListener(clickListenter);
		confirm_bt.setOnClickListener(clickListenter);

		question = (EditText) findViewById(R.id.question);
		et_liuyan = (EditText) findViewById(R.id.et_liuyan);
		pic = (ImageView) findViewById(R.id.pic_img);

	}

	View.OnClickListener clickListenter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves both buttons and tells them apart by the identity of the clicked
			// view.
			if (v == upload_bt) {
				new AlertDialog.Builder(Question_Activity.this)
						.setTitle("选择照片来源")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(
								new String[] { "本地图片", "拍照" }, -1,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Item 0 is the gallery; any other choice, here only item
										// 1, opens the camera. With no preselected item (-1), a
										// tap acts at once.
										if (which == 0) {
											getLocalPic();
										} else {
											getPhotoPic();
										}
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			} else if (v == confirm_bt) {
				startNetwork();
			}
		}
	};

	@Override
	public void bottomBarClicked(int index) {
		if (index == 0) {
			Intent intent = new Intent();
			intent.setClass(Question_Activity.this, SearchDetail_Activity.class);
			startActivity(intent);
		} else if (index == 1) {
			Intent intent = new Intent();
			intent.setClass(Question_Activity.this, Clinical_Activity.class);
			startActivity(intent);
		} else if (index == 3) {
			Intent intent = new Intent();
			intent.setClass(Question_Activity.this,
					HealthInformation_Activity.class);
			startActivity(intent);
		} else if (index == 4) {
			Intent intent = new Intent();
			// The user-center tab opens the user center only for a logged-in user and opens login
			// otherwise.
			if (GlobalInfo.isLogin) {
				intent.setClass(Question_Activity.this, UserCenter_Activity.class);
			} else {
				intent.setClass(Question_Activity.this, Login_Activity.class);
			}
			startActivity(intent);
		}
	}

	private void getLocalPic() {
		getPicFromGallery();
	}

	/**
	 * 照相获取图片
	 */

	private void getPhotoPic() {
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent,
				PHOTO_PICKED_WITH_CAMERA);

	}

	/**
	 * 
	 * 从相册中获取图片
	 */

	private void getPicFromGallery() {

		Intent intent = new Intent();
		intent.setType("image/*");

		intent.setAction(Intent.ACTION_GET_CONTENT);
		Intent wrapperIntent = Intent.createChooser(intent,
				"选择图片");

		startActivityForResult(wrapperIntent,
				PHOTO_PICKED_WITH_DATA);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled picker or a result without data leaves the previous picture and path as they
		// were.
		if (resultCode == RESULT_OK && data != null) {

			if (requestCode == PHOTO_PICKED_WITH_DATA) {

				Uri selectedImage = data.getData();

				String[] filePathColumn = {
						MediaStore.Images.Media.DATA};

				Cursor cursor = getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);

				// The path comes from the first row's MediaStore DATA column. A documents or cloud
				// provider may give no cursor, no row or no such column: the picture is then copied
				// from the Uri into the cache.
				int columnIndex = cursor != null && cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;

				// columnIndex is 0 or more only when the cursor exists and sits on its first row.
				// A DATA value of null also leads to the cache copy below.
				picturePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;

				if (cursor != null) {
					cursor.close();
				}
				// If opening or copying the stream fails, picturePath stays null and no picture is
				// sent unless another one is picked.
				if (picturePath == null) {
					try {
						picturePath = cacheCopy(Utils.readAll(getContentResolver().openInputStream(selectedImage)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				bitMap = BitmapFactory.decodeFile(picturePath);

				if (pic != null) {
					pic.setBackgroundDrawable(new BitmapDrawable(getResources(),
							bitMap));
				}

			} else if (requestCode == PHOTO_PICKED_WITH_CAMERA) {

				Uri uri = data.getData();

				// Cleared first so that a Uri whose file does not decode falls through to the
				// thumbnail branch rather than keeping an older bitmap.
				bitMap = null;
				if (uri != null) {

					// getPath returns only the Uri's path part, which names a file only for
					// file-scheme Uris.
					picturePath = uri.getPath();

					bitMap = BitmapFactory.decodeFile(picturePath);
				}

				if (bitMap != null) {
					if (pic != null) {
						pic.setBackgroundDrawable(new BitmapDrawable(
								getResources(), bitMap));
					}
				} else {
					// When the camera returned no Uri, or no file at its path decodes, the
					// camera's "data" extra is used, which holds only a small thumbnail Bitmap;
					// a JPEG copy of it in the cache is what gets sent.
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						bitMap = (Bitmap) bundle.get("data");
						if (bitMap != null) {
							if (pic != null) {
								pic.setBackgroundDrawable(new BitmapDrawable(
										getResources(), bitMap));
							}
							ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
							// Quality 100 keeps the most detail when the thumbnail is turned into
							// JPEG bytes for the cache file.
							bitMap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
							try {
								picturePath = cacheCopy(jpeg.toByteArray());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

			}

		}

	}

	/** Writes a picture that has no file of its own into the cache and returns its path. */
	private String cacheCopy(byte[] picture) throws Exception {
		// The name becomes picture_ plus twelve date digits plus .jpg. The time stamp only goes
		// down to seconds, so two copies made in the same second share a name and the later one
		// overwrites the earlier.
		File copy = new File(getCacheDir(), getDatedFName("picture.jpg"));
		FileOutputStream out = new FileOutputStream(copy);
		out.write(picture);
		out.close();
		return copy.getPath();
	}

	/**
	 * Puts "_" and a yyMMddHHmmss stamp before the last dot, or at the end when there is no dot.
	 * For example, "a.b.jpg" becomes "a.b_" + 12 digits + ".jpg", and "notes" becomes "notes_" +
	 * 12 digits.
	 */
	public static String getDatedFName(String fname) {

		StringBuffer result = new StringBuffer();

		SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");

		String dateSfx = "_"
				+ df.format(new Date());

		int idx = fname.lastIndexOf('.');

		if (idx != -1) {
			result.append(fname.substring(0, idx));
			result.append(dateSfx);
			result.append(fname.substring(idx));
		} else {
			result.append(fname);
			result.append(dateSfx);
		}

		return result.toString();

	}

	@SuppressWarnings("deprecation")
	private void startNetwork() {
		String questionstr = question.getText().toString();
		// Only an exactly empty title is refused; a title of spaces passes because it is not
		// trimmed.
		if (questionstr == null || questionstr.equals("")) {
			Toast.makeText(this, "标题输入不正确，请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
		String contentstr = et_liuyan.getText().toString();
		if (contentstr == null || contentstr.equals("")) {
			Toast.makeText(Question_Activity.this, "内容输入不正确，请重新输入", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Title, content and the Base64 picture are URL-encoded into the form body, so an '&',
		// '=' or '+' in them stays part of the value.
		StringBuffer sb = new StringBuffer("https://api.medical.example/");
		sb.append(GlobalInfo.submitaiwenApi);
		StringBuffer para = new StringBuffer();
		// ostype is always 01, and the signature is appended without URL encoding, unlike the
		// user's text.
		para.append("ostype=01&signature=");
		para.append(GlobalInfo.signature);
		para.append("&title=");
		para.append(Utils.encodeString(questionstr));
		para.append("&content=");
		para.append(Utils.encodeString(contentstr));
		para.append("&image=");
		// Any failure while reading or encoding the file is only printed, and the request still
		// goes out with an empty image value. Base64.DEFAULT adds line breaks, which the URL
		// encoding then carries.
		if (picturePath != null && !picturePath.equals("")) {
			try {
				File file = new File(picturePath);
				if (file != null) {
					byte[] filedata = Utils.getBytesFromFile(file);
					if (filedata != null) {
						String encodeingresult = Base64.encodeToString(
								filedata, Base64.DEFAULT);
						para.append(Utils.encodeString(encodeingresult));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The dialog is shown before the task starts, so the cancel listener can stop the request
		// while it runs.
		showLoading();
		mt = new MyTask(sb.toString(), para.toString(), this);
		mt.execute();
	}

	@Override
	public void getResponseResult(String responseStr) {
		// A null response means the request failed; both branches dismiss the dialog.
		if (responseStr != null) {
			if (loading != null) {
				loading.dismiss();
			}
			try {
				JSONObject json = new JSONObject(responseStr);
				if (json != null) {
					// getString throws when "success" or "message" is missing, and that ends in
					// the catch with the generic server-error toast.
					String success = json.getString("success");
					// Only "1", after trimming, counts as success. The fields and picture are kept
					// afterwards, so pressing confirm again sends the same question again.
					if (success != null && success.trim().equals("1")) {
						Toast.makeText(this, "问题提交成功，请至用户中心关注当前问题的回复",
								Toast.LENGTH_SHORT).show();
					} else {
						String message = json.getString("message");
						if (message == null) {
							message = "未知原因";
						}
						Toast.makeText(this, message, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, "与服务器交互异常，请稍后再尝试重新请求",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "联网返回失败，请重新尝试", Toast.LENGTH_SHORT).show();
			if (loading != null) {
				loading.dismiss();
			}
		}
	}

	@Override
	public void cancelNetwork() {
		if (loading != null) {
			loading.dismiss();
		}
		// Dropping the task here keeps the dialog's cancel listener from cancelling a task that is
		// already over.
		mt = null;
	}

	/**
	 * Left empty because startNetwork already shows the loading dialog before execute.
	 */
	@Override
	public void preExecute() {

	}

	/**
	 * The dialog is created once and reused; cancelling it cancels the request under way and
	 * closes the whole screen.
	 */
	private void showLoading() {
		if (loading == null) {
			loading = new LoadingDialog(this);
			// Taps outside do not close the dialog; only a cancel, such as the back key, reaches
			// the listener.
			loading.setCanceledOnTouchOutside(false);
			loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mt != null) {
						mt.cancel(true);
						mt = null;
					}
					Question_Activity.this.finish();
				}
			});
		}
		loading.show();
	}

}
