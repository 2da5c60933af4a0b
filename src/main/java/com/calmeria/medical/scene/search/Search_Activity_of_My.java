/*
 * Activity that shows a cloud of server-supplied keywords, opens a detail screen for a tapped
 * keyword, runs a text search and routes bottom-bar taps to other screens. onCreate binds the
 * views, then fetches the keyword list on a worker thread and hands the body to parseJson on the
 * UI thread, which fills the keyword arrays and the static KeywordsClass.listClasses and binds the
 * KeywordsFlow. Swipes reshuffle the cloud, and the lookup methods read listClasses. A search goes
 * through MyTask, whose callbacks dismiss the shared loading dialog and, on success, store results
 * in GlobalInfo before starting SearchDetail_Activity.
 */
package com.calmeria.medical.scene.search;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeria.medical.R;
import com.calmeria.medical.controllers.bottombar.BottomBar;
import com.calmeria.medical.controllers.bottombar.Delegate_BottomBar;
import com.calmeria.medical.net.ITask;
import com.calmeria.medical.net.MyTask;
import com.calmeria.medical.scene.clinicaltest.Clinical_Activity;
import com.calmeria.medical.scene.clinicaltest.TestDetail5_Activity;
import com.calmeria.medical.scene.health.HealthInformation_Activity;
import com.calmeria.medical.scene.question.Question_Activity;
import com.calmeria.medical.scene.usercenter.Login_Activity;
import com.calmeria.medical.scene.usercenter.UserCenter_Activity;
import com.calmeria.medical.utils.GlobalInfo;
import com.calmeria.medical.utils.KeywordsClass;
import com.calmeria.medical.utils.LoadingDialog;
import com.calmeria.medical.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Search_Activity_of_My extends Activity implements
		View.OnClickListener, Delegate_BottomBar, ITask {
	private BottomBar bottombar;
	private EditText searchedit; // 搜索框
	private ImageButton serach_bt; // 搜索按钮

	/**
	 * Null until parseJson runs on the UI thread after the fetch, so touch handling must check it
	 * first.
	 */
	private KeywordsFlow keywordsFlow;
	/**
	 * Set only on ACTION_DOWN, so each move event is compared with the press point rather than the
	 * previous move.
	 */
	private float lastX;// 作为手势起始位置的x坐标
	private float currenX;// 作为手势结束位置的x坐标

	private LoadingDialog loading;
	/**
	 * The search task in flight; the loading dialog's cancel listener and cancelNetwork both clear
	 * it.
	 */
	private MyTask mt;

	private KeywordsClass keywordsClass;
	/**
	 * Filled by parseJson and index-aligned with detailid; stays null when the fetch or parse
	 * fails before the first item.
	 */
	private String[] keywords = null;
	private String[] detailid = null;

	/**
	 * Asks the keyword endpoint for offset 0 and limit 32.
	 */
	private String strUrl = "http://api.lab-data.example/appdatasource.php?mod=keywords&offset=0&limit=32";

	@Override
	@SuppressLint("NewApi")
	@TargetApi(9)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_of_my);
		initView();

		// permitAll turns off the platform's checks, such as network-on-main-thread, for the
		// main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// The keywords are fetched on a worker thread and shown on the main thread once the
		// server answers or the request fails.
		new Thread() {
			@Override
			public void run() {
				final String strResult = connServerForResult(strUrl);
				runOnUiThread(new Runnable() {
					public void run() {
						parseJson(strResult); // 获取json
					}
				});
			}
		}.start();

	}

	// 向服务器传 路径， 获取字符串结果
	private String connServerForResult(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		// Stays empty for a non-200 status or a protocol or I/O failure, and that empty string is
		// what parseJson then receives.
		String strResult = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 获得响应信息
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * Fills keywords/detailid and KeywordsClass.listClasses from the "items" array, then binds
	 * the KeywordsFlow view. The view setup runs even when parsing throws, so a failed fetch still
	 * reaches feedKeywordsFlow.
	 */
	private void parseJson(String strResult) {
		try {
			if (KeywordsClass.listClasses != null
					&& KeywordsClass.listClasses.size() != 0)
				KeywordsClass.listClasses.clear();

			// An empty strResult from a failed fetch makes this throw JSONException, leaving
			// keywords null and listClasses as an empty list.
			JSONObject json = new JSONObject(strResult);

			List<KeywordsClass> keywordsClasses = new ArrayList<KeywordsClass>();

			JSONArray jsonArray = json.getJSONArray("items");
			System.out.println("jsonArray+++++++" + jsonArray);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Both arrays are sized from the item count on the first pass, so with 20 items
				// each holds 20 slots.
				if (keywords == null) {
					keywords = new String[jsonArray.length()];
				}

				if (detailid == null) {
					detailid = new String[jsonArray.length()];
				}

				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

				keywordsClass = new KeywordsClass();

				keywordsClass.setDetailid(jsonObject.getString("detailid"));
				keywordsClass.setKeyword(jsonObject.getString("keyword"));

				System.out.println("keywordsClass++++++++++++++++++++\\\\+"
						+ keywordsClass);

				keywordsClasses.add(keywordsClass);

				// detailid[i] and keywords[i] stay index-aligned, both taken from the same item.
				detailid[i] = keywordsClass.getDetailid();
				keywords[i] = keywordsClass.getKeyword();

			}
			// The shared list is replaced only after every item has parsed, so the lookup methods
			// never see part of this response.
			KeywordsClass.listClasses = keywordsClasses;

			System.out.println("keywords1++++++++++++++++++++\\\\+" + keywords);
			System.out.println("detailid++++++++++++++++++++\\\\+" + detailid);

		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}

		// Bound here rather than in initView, on the UI thread after parsing, which is why
		// onTouchEvent tests keywordsFlow for null.
		keywordsFlow = (KeywordsFlow) findViewById(R.id.frameLayout1);
		keywordsFlow.setDuration(800L);
		// Clicks on keyword views reach onClick, whose TextView branch opens the detail screen.
		keywordsFlow.setOnItemClickListener(this);

		feedKeywordsFlow(keywordsFlow, keywords);
		keywordsFlow.go2Show(1);

	}

	// 有网络连接时随机放入8个关键字
	private void feedKeywordsFlow(KeywordsFlow keywordsFlow, String[] arr) {
		ConnectivityManager con = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null for a type the device lacks, such as mobile data on a
		// wifi-only tablet.
		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		boolean internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();

		// Non-short-circuit OR; both flags are already computed, so the result is the same as ||.
		// Without keywords (a failed fetch or an empty list) nothing is fed.
		if ((wifi | internet) && arr != null && arr.length > 0) {
			Random random = new Random();
			// Eight picks with replacement, so the same keyword can appear twice; with arr.length
			// 32 each pick is an index from 0 to 31.
			for (int i = 0; i < 8; i++) {
				int ran = random.nextInt(arr.length);

				keywordsFlow.feedKeyword(arr[ran]);
			}
		}
	}

	/**
	 * 触屏
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			lastX = event.getX();
			break;
		}

		// Every move event with any horizontal change reshuffles the keywords. Rightward motion
		// shows them with animation 1, leftward with 2. Before the keywords have come there is
		// nothing to reshuffle.
		case MotionEvent.ACTION_MOVE: {
			currenX = event.getX();
			if (keywordsFlow == null) {
				break;
			}
			if (currenX - lastX > 0) {
				keywordsFlow.rubKeywords();
				feedKeywordsFlow(keywordsFlow, keywords);
				keywordsFlow.go2Show(1);
			} else if (currenX - lastX < 0) {
				keywordsFlow.rubKeywords();
				feedKeywordsFlow(keywordsFlow, keywords);
				keywordsFlow.go2Show(2);
			}
			break;

		}

		default:
			break;
		}
		// Returning true for ACTION_DOWN as well keeps the following ACTION_MOVE events coming to
		// this activity.
		return true;
	}

	// 根据关键字 ，返回 参数string
	public String getDetailID(String keyword) {
		// "1" is returned when no keyword matches; onClick turns it into an empty DetailId extra.
		String detailid = "1";
		// Linear scan of the shared list; with duplicate keywords the first entry wins.
		for (int i = 0; i < KeywordsClass.listClasses.size(); i++) {
			if (keyword.equals(KeywordsClass.listClasses.get(i)
					.getKeyword())) {
				detailid = KeywordsClass.listClasses.get(i).getDetailid();
				break;
			}
		}

		return detailid;
	}

	// 根据关键字 ，返回 类
	public KeywordsClass getKeywordsClassByword(String keyword) {
		// Returns null when no entry has this keyword; the first match wins.
		KeywordsClass kc = null;
		for (int i = 0; i < KeywordsClass.listClasses.size(); i++) {
			if (keyword.equals(KeywordsClass.listClasses.get(i)
					.getKeyword())) {
				kc = KeywordsClass.listClasses.get(i);
				break;
			}
		}

		return kc;
	}

	// 根据 detailid ，返回 类
	public KeywordsClass getKeywordsClassById(String detailid) {
		// Same scan as getKeywordsClassByword, matched on detailid instead, null when nothing
		// matches.
		KeywordsClass kc = null;
		for (int i = 0; i < KeywordsClass.listClasses.size(); i++) {
			if (detailid.equals(KeywordsClass.listClasses.get(i)
					.getDetailid())) {
				kc = KeywordsClass.listClasses.get(i);
				break;
			}
		}

		return kc;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		serach_bt = (ImageButton) findViewById(R.id.serach_bt); // 搜索按钮
		serach_bt.setOnClickListener(this);

		bottombar = (BottomBar) findViewById(R.id.bottom_bar);
		// Registering as delegate routes taps to bottomBarClicked; selecting 0 marks this screen's
		// own tab.
		bottombar.delegate = this;
		bottombar.setButtonSelected(0);

		searchedit = (EditText) findViewById(R.id.editText1); // 搜索编辑框
	}

	// 底部导航条响应
	@Override
	public void bottomBarClicked(int index) {

		// Index 0 is this screen, so no branch handles it and a tap there does nothing.
		if (index == 1) {
			Intent intent = new Intent();
			intent.setClass(this, Clinical_Activity.class);
			startActivity(intent);

		} else if (index == 2) {
			Intent intent = new Intent();
			intent.setClass(this, Question_Activity.class);
			startActivity(intent);
		} else if (index == 3) {
			Intent intent = new Intent();
			intent.setClass(this, HealthInformation_Activity.class);
			startActivity(intent);
		} else if (index == 4) {
			Intent intent = new Intent();
			
			// The login flag chooses between the user centre and the login screen for the same
			// tab.
			if(GlobalInfo.isLogin){			
				intent.setClass(this, UserCenter_Activity.class);
			}else{
				intent.setClass(this, Login_Activity.class);
			}
			
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// ImageButton is not a TextView, so the search button never also triggers the keyword
		// branch below.
		if (v == serach_bt) {
			startNetwork();
		}

		if (v instanceof TextView) {
			String keyword = ((TextView) v).getText().toString();

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			String detailId = getDetailID(keyword);
			System.out.println("detailId........................................"
					+ detailId);
			// The not-found sentinel from getDetailID is sent as an empty string, so the detail
			// screen gets a DetailId extra either way.
			if (!detailId.equals("1")) {
				intent.putExtra("DetailId", detailId);
			} else {
				intent.putExtra("DetailId", "");
			}
			// The tapped text travels as TypeName alongside the looked-up id.
			intent.putExtra("TypeName", ((TextView) v).getText().toString());
			intent.setClass(this, TestDetail5_Activity.class);
			startActivity(intent);

		}

	}

	private void startNetwork() {
		String searchkey = searchedit.getText().toString();

		// Only an exactly empty field is rejected; a field of spaces still goes on to a request.
		if (searchkey.equals("")) {
			Toast.makeText(Search_Activity_of_My.this,
					"搜索关键字不能为空", Toast.LENGTH_SHORT)
					.show();

		} else {
			// The key is encoded before it replaces the first keywordReplace placeholder in the
			// API template.
			searchkey = Utils.encodeString(searchkey);

			String temp = GlobalInfo.searchquestionApi;
			temp = temp.replaceFirst("keywordReplace", searchkey);

			StringBuffer sb = new StringBuffer(
					"http://api.lab-data.example/");
			sb.append(temp);

			// The dialog is shown before the task starts, so cancelling it can reach mt.
			showLoading();
			mt = new MyTask(sb.toString(), "", this);
			mt.execute();
		}

	}

	@Override
	public void getResponseResult(String responseStr) {
		// A null response means the request failed; both branches dismiss the loading dialog
		// before showing anything else.
		if (responseStr != null) {
			if (loading != null) {
				loading.dismiss();
			}

			try {
				JSONObject json = new JSONObject(responseStr);
				if (json != null) {
					// Only a success value of "1", after trimming, counts as a hit; anything else
					// shows the server's message.
					String success = json.getString("success");
					if (success != null && success.trim().equals("1")) {
						String count = json.getString("count");
						GlobalInfo.count = count;

						JSONArray items = json.getJSONArray("items");
						if (items != null) {
							int itemcount = items.length();
							ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < itemcount; i++) {
								JSONObject obj = (JSONObject) items.get(i);
								String tid = obj.getString("tid");
								String subject = obj.getString("subject");
								System.out.println("tid++++++" + tid + "+++++subject+++++" + subject);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("tid", tid);
								map.put("subject", subject);

								arraylist.add(map);
								System.out.println("arraylist++++++++" + arraylist);
							}

							// Results go into GlobalInfo before SearchDetail_Activity starts; the
							// intent itself carries only tabIndex and searchkey.
							GlobalInfo.items = arraylist;
						}

						Intent intent = new Intent();
						intent.putExtra("tabIndex", 0);
						// Reads the field again, so the raw text goes on, not the encoded form
						// sent in the URL.
						intent.putExtra("searchkey", searchedit.getText()
								.toString());
						intent.setClass(this,
								SearchDetail_Activity.class);
						startActivity(intent);

					} else {
						// With org.json, a missing message key throws instead of returning null,
						// which lands in the catch below.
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
			Toast.makeText(this, "联网返回失败，请重新尝试", Toast.LENGTH_SHORT)
					.show();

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
		// Only drops the reference; the dialog's cancel listener stops the running task.
		mt = null;

	}

	/**
	 * Nothing to do here; startNetwork has already shown the loading dialog.
	 */
	@Override
	public void preExecute() {

	}

	/**
	 * 显示Loading控件
	 */
	private void showLoading() {
		// The dialog is built once and reused; its cancel listener reads whichever task mt holds
		// at that moment.
		if (loading == null) {
			loading = new LoadingDialog(Search_Activity_of_My.this);
			loading.setCanceledOnTouchOutside(false);
			loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					if (mt != null) {
						mt.cancel(true);
						mt = null;
					}
				}
			});
		}
		loading.show();
	}

	/**
	 * All three page callbacks do nothing.
	 */
	class ChangePageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

		}
	}

	@Override
	public void onBackPressed() {
		// 创建退出对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 设置对话框标题
		builder.setTitle("提示：");
		// 设置对话框消息
		builder.setMessage("是否退出此应用？");
		// "确认"按钮退出程序
		builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Ends the whole process, not just this activity, once the user confirms.
				System.exit(0);
			}
		});
		// "取消"按钮取消对话框
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// 显示对话框
		builder.show();
	}

}
