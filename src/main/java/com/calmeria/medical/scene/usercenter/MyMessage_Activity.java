/*
 * Shows the user's message list and opens the detail screen for a tapped message. On the first
 * resume it sends a list request, and tapping a row sends a detail request for that row's mid.
 * Both requests go through startNetwork and reach getResponseResult. The shared networkKey field
 * tells both methods which URL to build and how to read the reply, so it must be set before
 * startNetwork is called. The list reply fills messageItems, which reloadListContent turns into
 * adapter rows in the same order, so a row position indexes messageItems directly.
 */
package com.calmeria.medical.scene.usercenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.calmeria.medical.R;
import com.calmeria.medical.controllers.bottombar.BottomBar;
import com.calmeria.medical.controllers.bottombar.Delegate_BottomBar;
import com.calmeria.medical.net.ITask;
import com.calmeria.medical.net.MyTask;
import com.calmeria.medical.scene.clinicaltest.Clinical_Activity;
import com.calmeria.medical.scene.health.HealthInformation_Activity;
import com.calmeria.medical.scene.question.Question_Activity;
import com.calmeria.medical.scene.search.SearchDetail_Activity;
import com.calmeria.medical.utils.GlobalInfo;
import com.calmeria.medical.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class MyMessage_Activity extends Activity implements Delegate_BottomBar, ITask {

	private BottomBar bottombar;
	private ImageButton backbt;
	/**
	 * Makes onResume load the list only once, so coming back from a detail screen keeps the
	 * current rows without a new request.
	 */
	private boolean isFirst = true;
	private ListView list;
	/**
	 * Backing list held by listAdapter; it is cleared and refilled in place so the adapter sees
	 * the new rows.
	 */
	private List<Map<String, String>> listData;
	private SimpleAdapter listAdapter;
	
	/**
	 * One map per message, with keys mid, title and dateline, in reply order; row positions index
	 * into it.
	 */
	private ArrayList<HashMap<String, String>> messageItems;
	//数据获取
	private MyTask mt;
	/**
	 * 0 selects the list request and list reply handling, 1 the detail request and detail reply
	 * handling.
	 */
	private int networkKey;
	private LoadingDialog loading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessage);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
			networkKey = 0;
			startNetwork(-1);
		}
	}
	
	private void initView() {
		bottombar = (BottomBar) findViewById(R.id.bottom_bar);
		bottombar.delegate = this;
		// Index 4 marks this screen's own tab, which bottomBarClicked does not act on.
		bottombar.setButtonSelected(4);
		backbt = (ImageButton) findViewById(R.id.back_bt);
		backbt.setOnClickListener(clickListenter);
		
		//列表
		list = (ListView) findViewById(R.id.list);
		listData = new ArrayList<Map<String, String>>();
		// Each row binds the value under "note" to the item's text view.
		listAdapter = new SimpleAdapter(this, listData, R.layout.liststyle8, new String[]{"note"}, new int[]{R.id.listitem_text});
		list.setAdapter(listAdapter);
		list.setDivider(null);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Set before startNetwork so the URL and the reply are both treated as a detail
				// request; tapping position 2 requests the message with the mid of
				// messageItems.get(2).
				networkKey = 1;
				startNetwork(position);
			}
		});
	}
	
	private void reloadListContent() {
		try {
			// On null or empty data the rows already shown are left as they are.
			if (messageItems == null || messageItems.size() < 1) {
				return;
			}
			ArrayList<ArrayList<String>> arraylist = new ArrayList<ArrayList<String>>();
			for (int i = 0; i < messageItems.size(); i++) {
				ArrayList<String> list = new ArrayList<String>();
				list.add(messageItems.get(i).get("title"));
				arraylist.add(list);
			}   
			if (arraylist == null) {
				return;
			}
			if (listData == null) {
				listData = new ArrayList<Map<String, String>>();
			} else {
				listData.clear();
			}
			// Each row stores its message title under "note"; three messages give three rows
			// showing their titles in reply order.
			for (int i = 0; i < arraylist.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				for (int j = 0; j < 6; j++) {
					map.put("note", arraylist.get(i).get(0));
				}
				listData.add(map);
			}
			// Needed so the ListView redraws from the refilled listData.
			listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	View.OnClickListener clickListenter = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == backbt) {
				MyMessage_Activity.this.finish();
			}
		}

	};

	//进入页面
	public void bottomBarClicked(int index) {
		// Indices 0 to 3 each open another screen on top of this one without finishing it; any
		// other index does nothing.
		if (index == 0) {
			//搜索
			Intent intent = new Intent();
			intent.setClass(this, SearchDetail_Activity.class);
			startActivity(intent);
		} else if (index == 1) {
			//临床类型
			Intent intent = new Intent();
			intent.setClass(this, Clinical_Activity.class);
			startActivity(intent);
		} else if (index == 2) {
			//提问
			Intent intent = new Intent();
			intent.setClass(this, Question_Activity.class);
			startActivity(intent);
		} else if (index == 3) {
			//健康资讯
			Intent intent = new Intent();
			intent.setClass(this, HealthInformation_Activity.class);
			startActivity(intent);
		}
	}

	//启动网络
	private void startNetwork(int position) {
		StringBuffer sb = null; 
		if (networkKey == 0) {
			String temp = GlobalInfo.mypmlistApi;
			// replaceFirst swaps only the first signatureReplace placeholder in the template for
			// the current signature.
			temp = temp.replaceFirst("signatureReplace", GlobalInfo.signature);
			//拼凑返回
			sb = new StringBuffer("https://api.medlab.example/");
			sb.append(temp);
		} else if (networkKey == 1) {
			String temp = GlobalInfo.showmypmApi;
			temp = temp.replaceFirst("signatureReplace", GlobalInfo.signature);
			// The position indexes messageItems because the rows were built from it in the same
			// order.
			String mid = messageItems.get(position).get("mid");
			temp = temp.replaceFirst("midReplace", mid);
			//拼凑返回
			sb = new StringBuffer("https://api.medlab.example/");
			sb.append(temp);
		}
		//加载提示框
		showLoading();
		//启动网络请求
		mt = new MyTask(sb.toString(), "", this);
		mt.execute();
	}

	//网络返回
	public void getResponseResult(String response) {
		// A null response counts as a failed request; both branches dismiss the loading dialog.
		if (response != null) {
			if (loading != null) {
				loading.dismiss();
			}
			// A reply that is not JSON or lacks a key read below throws, and the catch shows a
			// generic error toast.
			try {
				JSONObject json = new JSONObject(response);
				if (json != null) {
					String success = json.getString("success");
					// Only a success value of "1", ignoring surrounding spaces, counts as success;
					// otherwise the server's message is shown.
					if (success != null && success.trim().equals("1")) {
						if (networkKey == 0) {
							JSONArray items = json.getJSONArray("items");
							// An empty items array keeps the current rows and only shows a toast.
							if (items != null && items.length() > 0) {
								int itemcount = items.length();
								ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < itemcount; i++) {
									JSONObject obj = (JSONObject) items.get(i);
									String mid = obj.getString("mid");
									String title = obj.getString("title");
									String dateline = obj.getString("dateline");
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("mid", mid);
									map.put("title", title);
									map.put("dateline", dateline);
									arraylist.add(map);
								}
								//填充数据
								messageItems = arraylist;
								reloadListContent();
							} else {
								Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
							}
						} else if (networkKey == 1) {
							JSONObject message = json.getJSONObject("message");
							if (message != null) {
								String title = message.getString("title");
								String note = message.getString("note");
								String dateline = message.getString("dateline");
								//进入详情
								Intent intent = new Intent();
								// The detail screen receives the title, time and content under
								// these extra keys.
								intent.putExtra("titleName", title);
								intent.putExtra("timeName", dateline);
								intent.putExtra("contentName", note);
								intent.setClass(this, MyMessageDetail_Activity.class);
								startActivity(intent);
							}
						}
					} else {
						String message = json.getString("message");
						if (message == null) {
							message = "未知原因";
						}
						Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, "与服务器交互异常，请稍后再尝试重新请求", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "联网返回失败，请重新尝试", Toast.LENGTH_SHORT).show();
			if (loading != null) {
				loading.dismiss();
			}
		}
	}

	//取消联网
	public void cancelNetwork() {
		// Dismissing the dialog does not fire its cancel listener, so this path hides the dialog
		// without closing the screen.
		if (loading != null) {
			loading.dismiss();
		}
		// Only the reference is cleared here; the dialog's cancel listener stops the running task.
		if (mt != null) {
			mt = null;
		}
	}
	
	/**
	 * Left empty; the dialog is shown in startNetwork just before execute instead.
	 */
	@Override
	public void preExecute() {
        
	}
	

	//显示等待框
	private void showLoading() {
		// The dialog is created once and reused for later requests, so its cancel listener is
		// attached only once.
		if (loading == null) {
			loading = new LoadingDialog(this);
			loading.setCanceledOnTouchOutside(false);
			// Cancelling the dialog cancels the task and closes this screen; tapping
			// outside does not cancel it.
			loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if (mt != null) {
						mt.cancel(true);
						mt = null;
					}
					finish();
				}
			});
		}
		loading.show();
	}
}
