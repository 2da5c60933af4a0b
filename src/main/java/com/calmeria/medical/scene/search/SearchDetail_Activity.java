/*
 * Searches three kinds of content and opens the chosen result. Tabs 0 and 1 (questions and
 * illnesses) send a keyword request through MyTask. getResponseResult stores the returned rows in
 * the shared GlobalInfo.items, and reloadListContent turns them into list rows, so a row's
 * position is also its index in GlobalInfo.items. Tapping such a row sends a second request whose
 * reply opens SearchWithAnswer_Activity or SearchWithIllness_Activity. Tab 2 queries the local
 * t_detail table instead and opens TestDetail6_Activity directly. networkKey records which request
 * is in flight and has to be set before startNetwork, because the reply handler branches on it.
 */
package com.calmeria.medical.scene.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeria.medical.R;
import com.calmeria.medical.controllers.bottombar.BottomBar;
import com.calmeria.medical.controllers.bottombar.Delegate_BottomBar;
import com.calmeria.medical.net.ITask;
import com.calmeria.medical.net.MyTask;
import com.calmeria.medical.scene.clinicaltest.Clinical_Activity;
import com.calmeria.medical.scene.clinicaltest.TestDetail6_Activity;
import com.calmeria.medical.scene.health.HealthInformation_Activity;
import com.calmeria.medical.scene.question.Question_Activity;
import com.calmeria.medical.scene.usercenter.Login_Activity;
import com.calmeria.medical.scene.usercenter.UserCenter_Activity;
import com.calmeria.medical.utils.GlobalInfo;
import com.calmeria.medical.utils.LoadingDialog;
import com.calmeria.medical.utils.SQLiteApi;
import com.calmeria.medical.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITask so the activity itself is handed to each MyTask it creates; getResponseResult,
 * cancelNetwork and preExecute are the callbacks it answers.
 */
public class SearchDetail_Activity extends Activity implements
		Delegate_BottomBar, ITask {
	private BottomBar bottombar;
	private Button lefttab_bt, righttab_bt, righttab_bt1;
	private ImageButton serach_bt;
	private EditText searchedit; // 搜索框输入编辑框

	/**
	 * Starts at 0 by Java default, so a first clickTabButton(0) sees no change: it sets no tab
	 * colours and sends no search.
	 */
	private int searchType; // 搜索类型 0：检验问题 1：疾病 2：检测项目
	private ListView list;
	private SimpleAdapter listAdapter;
	private List<Map<String, String>> listData; // 列表数据
	private TextView lefttab_text, righttab_text, righttab_text1;
	private LoadingDialog loading;
	private MyTask mt; // 全局联网对象
	/**
	 * Also tells getResponseResult how to read the reply, so it has to keep its value from
	 * startNetwork until the answer arrives.
	 */
	private int networkKey; // 联网方式 0：搜索 1：查看答案 2：查看内容 3：其他
	private String searchkey;
	/**
	 * Parallel lists from the same t_detail query: programs holds Program values for display,
	 * detailIds holds DetailId values. A tapped row's position indexes both.
	 */
	private ArrayList<String> programs, detailIds;
	private String program;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchdetail);
		initView();

		// A missing tabIndex reads as 0 from the Bundle; with searchType already 0, no request is
		// sent and the list is filled only from GlobalInfo.items.
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			int tabIndex = bd.getInt("tabIndex");
			String searchkey = bd.getString("searchkey");
			if (searchkey != null && !searchkey.equals("")) {
				searchedit.setText(searchkey);
			}
			clickTabButton(tabIndex);
			// This fills the list of a server tab from GlobalInfo.items as they stand now, before
			// any new reply arrives; tab 2 already shows its local rows.
			if (searchType != 2) {
				reloadListContent();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		righttab_bt1 = (Button) findViewById(R.id.righttab_bt1);
		lefttab_bt = (Button) findViewById(R.id.lefttab_bt);
		righttab_bt = (Button) findViewById(R.id.righttab_bt);
		serach_bt = (ImageButton) findViewById(R.id.serach_bt);
		lefttab_bt.setOnClickListener(clickListenter);
		righttab_bt.setOnClickListener(clickListenter);
		righttab_bt1.setOnClickListener(clickListenter);
		serach_bt.setOnClickListener(clickListenter);

		lefttab_text = (TextView) findViewById(R.id.lefttab_text);
		righttab_text = (TextView) findViewById(R.id.righttab_text);
		righttab_text1 = (TextView) findViewById(R.id.righttab_text1);

		bottombar = (BottomBar) findViewById(R.id.bottom_bar);
		bottombar.delegate = this;
		// Button 0 is shown as selected; bottomBarClicked has no branch for index 0, so tapping it
		// stays on this screen.
		bottombar.setButtonSelected(0);

		searchedit = (EditText) findViewById(R.id.editText1);
		searchedit.setHint("请输入检验问题");

		list = (ListView) findViewById(R.id.list);
		listData = new ArrayList<Map<String, String>>();
		// Every row map carries only the "title" key, which both reloadListContent and the tab 2
		// search fill.
		listAdapter = new SimpleAdapter(this, listData, R.layout.liststyle, // 此处关联列表的生成文件
				new String[] { "title" }, // 关联Map 里边的键值
				new int[] { R.id.listitem_text });// 生成界面中具体控件的ID
		list.setAdapter(listAdapter);
		list.setDivider(null); // 去掉默认的Line。

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// For the server tabs the tapped position is passed on as the index into
				// GlobalInfo.items, whose tid or aid names the record to fetch.
				if (searchType == 0) {
					networkKey = 1;
					startNetwork(position);
				} else if (searchType == 1) {
					networkKey = 2;
					startNetwork(position);
				}

				else if (networkKey == 0 && searchType == 2) {

					// Tab 2 opens the detail screen with no request; the explicit class set below
					// picks the target, and the action and category play no part in that choice.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					 // The local program here hides the field. This second lookup uses the tapped
					 // row's Program value.
					 String program = SQLiteApi.SQLSearchOneRecord("t_detail",
		    				    "Program", programs.get(position).toString(), "Program", SearchDetail_Activity.this);
					intent.putExtra("Program", program);
					intent.putExtra("DetailId", detailIds.get(position).toString());
					intent.setClass(SearchDetail_Activity.this,
							TestDetail6_Activity.class);
					startActivity(intent);
				}

				else {
					networkKey = 3;
					startNetwork(position);
				}
			}

		});
	}

	// 重新加载列表数据
	private void reloadListContent() {
		try {
			// Reads "subject" for question rows and "title" for the other tabs, the same keys
			// getResponseResult stores for each type. If a row lacks the key, for instance when
			// GlobalInfo.items still holds rows of another tab, toString throws before listData is
			// touched, and the catch leaves the list as it was.
			String[] namearray = new String[GlobalInfo.items.size()];
			for (int i = 0; i < namearray.length; i++) {
				if (searchType == 0) {
					namearray[i] = GlobalInfo.items.get(i).get("subject")
							.toString();
				} else if (searchType == 1) {
					namearray[i] = GlobalInfo.items.get(i).get("title")
							.toString();

				} else {
					namearray[i] = GlobalInfo.items.get(i).get("title")
							.toString();

				}
			}

			if (namearray != null) {
				if (listData == null) {
					listData = new ArrayList<Map<String, String>>();
				} else {
					listData.clear();
				}
				for (int i = 0; i < namearray.length; i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", namearray[i]);
					listData.add(map);
				}
				// The adapter was built on this listData object, so rows are refilled in place
				// with clear and add; a new list assigned here would not be shown.
				listAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 底部菜单回调以及菜单点击响应事件
	@Override
	public void bottomBarClicked(int index) {
		// Indexes 1 to 3 open their sections directly; index 4 picks the user centre or the login
		// screen from GlobalInfo.isLogin. Any other index is ignored.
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
			if (GlobalInfo.isLogin) {
				intent.setClass(this, UserCenter_Activity.class);
			} else {
				intent.setClass(this, Login_Activity.class);
			}
			startActivity(intent);
		}
	}

	/**
	 * Re-tapping the active tab does nothing. A real switch clears the rows of the old tab,
	 * changes highlight colours and hint, then searches again with the current text.
	 */
	private void clickTabButton(int tabIndex) {
		// Example: with tab 1 active, clickTabButton(5) clears the list but matches no branch
		// below, so searchType stays 1 and no search runs.
		if (tabIndex != searchType) {
			listData.clear();
			listAdapter.notifyDataSetChanged();
		}
		if (tabIndex == 0) {
			if (searchType != 0) {
				// The active tab label is drawn in #333333 and the other two in #aaaaaa.
				righttab_text1.setTextColor(Color.parseColor("#aaaaaa"));
				lefttab_text.setTextColor(Color.parseColor("#333333"));
				righttab_text.setTextColor(Color.parseColor("#aaaaaa"));
				searchType = 0;
				searchedit.setHint("请输入检验问题");
				networkKey = 0;
				// -1 marks a keyword search; startNetwork reads the index only for networkKey 1
				// and 2.
				startNetwork(-1);
			}
		} else if (tabIndex == 1) {
			if (searchType != 1) {
				righttab_text1.setTextColor(Color.parseColor("#aaaaaa"));
				lefttab_text.setTextColor(Color.parseColor("#aaaaaa"));
				righttab_text.setTextColor(Color.parseColor("#333333"));
				searchType = 1;
				searchedit.setHint("请输入疾病");
				networkKey = 0;
				startNetwork(-1);
			}
		} else if (tabIndex == 2) {
			if (searchType != 2) {
				lefttab_text.setTextColor(Color.parseColor("#aaaaaa"));
				righttab_text.setTextColor(Color.parseColor("#aaaaaa"));
				righttab_text1.setTextColor(Color.parseColor("#333333"));
				searchType = 2;
				searchedit.setHint("请输入检测项目");
				networkKey = 0;
				startNetwork(-1);
			}

		}
	}

	// 各个按钮的监听
	View.OnClickListener clickListenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tab button switches tabs, while the search button repeats the current tab's
			// search with the field's text even when the tab has not changed.
			if (v == lefttab_bt) {
				clickTabButton(0);
			} else if (v == righttab_bt) {
				clickTabButton(1);
			} else if (v == righttab_bt1) {
				clickTabButton(2);
			} else if (v == serach_bt) {
				networkKey = 0;
				startNetwork(-1);
			}
		}
	};

	// 联网,根据联网方式的不同，拼凑出不同的URL
	private void startNetwork(int index) {
		// Tab 2 never goes to the server: it runs two LIKE queries on t_detail's Program column,
		// one returning Program and one DetailId, and shows the Program values as rows.
		if (networkKey == 0 && searchType == 2) {

			searchkey = searchedit.getText().toString();
			if (searchkey.equals("")) {
				Toast.makeText(SearchDetail_Activity.this, "搜索关键字不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				programs = SQLiteApi.SQLSearchArrayLike("t_detail", "Program", searchkey,
			    		 "Program",SearchDetail_Activity.this);
				
				System.out.println("temp++++++++++++++++++++++"+programs);
				detailIds = SQLiteApi.SQLSearchArrayLike("t_detail", "Program", searchkey,
	    		 "DetailId",SearchDetail_Activity.this);
				System.out.println("temp2++++++++++++++++++++++"+detailIds);
				// An empty key stops before any query; a null result is taken as no match and only
				// shows a toast.
				if(programs != null){
		    
				    if (listData == null) {
						listData = new ArrayList<Map<String, String>>();
					} else {
						listData.clear();
					}
					for (int i = 0; i < programs.size(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("title", programs.get(i));
						listData.add(map);
					}
					listAdapter.notifyDataSetChanged();
				

		}
				else if (programs == null) {
						Toast.makeText(SearchDetail_Activity.this,
								"没有相关内容，请重新输入查询条件", Toast.LENGTH_SHORT).show();
					}
			    
			}
			
		} else {

		String apiString = null, idStr;
		StringBuffer sb;
		if (networkKey == 0) {
			String searchkey = searchedit.getText().toString();
			if (searchkey.equals("")) {
				Toast.makeText(SearchDetail_Activity.this, "搜索关键字不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The key is encoded before it goes into the URL, then replaces the
				// "keywordReplace" marker in the template chosen for the tab.
				searchkey = Utils.encodeString(searchkey);

				if (searchType == 0) {
					apiString = GlobalInfo.searchquestionApi;
				} else if (searchType == 1) {
					apiString = GlobalInfo.searchillnessApi;
				}

				apiString = apiString.replaceFirst("keywordReplace", searchkey);
			}
		} else if (networkKey == 1) {
			// Example: tapping row 3 on the question tab reads tid from GlobalInfo.items.get(3)
			// and puts it in place of "tidReplace" in showquestionApi.
			idStr = GlobalInfo.items.get(index).get("tid").toString();
			apiString = GlobalInfo.showquestionApi.replaceFirst(
					"tidReplace", idStr);
		} else if (networkKey == 2) {
			idStr = GlobalInfo.items.get(index).get("aid").toString();
			apiString = GlobalInfo.showillnessApi.replaceFirst(
					"aidReplace", idStr);
		}

		// Each request path is appended to this fixed base; the loading dialog is shown before the
		// task starts so the wait can be cancelled.
		sb = new StringBuffer("http://api.labsearch.example/");
		sb.append(apiString);
		showLoading();
		mt = new MyTask(sb.toString(), "", this);
		mt.execute();
	}
	}

	// 处理网络返回结果
	@Override
	public void getResponseResult(String response) {
		// A null response counts as a failed request; in both branches the loading dialog is
		// dismissed.
		if (response != null) {
			// 按道理请求回来了，应该先隐藏对话框
			if (loading != null) {
				loading.dismiss();
			}
			try {
				JSONObject json = new JSONObject(response);
				if (json != null) {
					// org.json's getString throws when a key is missing, so a reply without
					// "success", "items" or "message" ends in the catch with the generic error
					// toast.
					String success = json.getString("success");
					if (success != null && success.trim().equals("1")) {
						// 返回成功
						if (networkKey == 0) {
							// A keyword reply replaces the shared GlobalInfo.items with new maps:
							// subject and tid for questions, title and aid otherwise, the keys
							// reloadListContent and startNetwork later read.
							JSONArray items = json.getJSONArray("items");
							if (items != null) {
								int itemcount = items.length();
								ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < itemcount; i++) {
									JSONObject obj = (JSONObject) items.get(i);
									HashMap<String, String> map = new HashMap<String, String>();

									if (searchType == 0) {
										String subject = obj
												.getString("subject");
										map.put("subject", subject);
										String tid = obj.getString("tid");
										map.put("tid", tid);
									} else {
										String title = obj.getString("title");
										map.put("title", title);
										String aid = obj.getString("aid");
										map.put("aid", aid);
									}
									arraylist.add(map);
								}
								GlobalInfo.items = arraylist;
							}
							reloadListContent();
						} else if (networkKey == 1) {
							// For networkKey 1 and 2, "items" is one object rather than an array,
							// and its fields are passed as extras to the matching result screen.
							JSONObject items = json.getJSONObject("items");
							if (items != null) {
								String title = items.getString("title");
								String answer = items.getString("answer");

								Intent intent = new Intent();
								intent.setClass(this,
										SearchWithAnswer_Activity.class);
								intent.putExtra("questionStr", title);
								intent.putExtra("answerStr", answer);
								startActivity(intent);
							}
						} else if (networkKey == 2) {
							JSONObject items = json.getJSONObject("items");
							if (items != null) {
								String title = items.getString("title");
								String content = items.getString("content");
								Intent intent = new Intent();
								intent.setClass(this,
										SearchWithIllness_Activity.class);
								intent.putExtra("titleName", title);
								intent.putExtra("content", content);
								startActivity(intent);
							}
						}

					} else {
						// 返回失败，给出失败提示
						String message = json.getString("message");
						if (message == null) {
							message = "未知原因";
						}
						Toast.makeText(SearchDetail_Activity.this,
								message, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				Toast.makeText(SearchDetail_Activity.this, "与服务器交互异常，请稍后再尝试重新请求",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(SearchDetail_Activity.this, "联网返回失败，请重新尝试",
					Toast.LENGTH_SHORT).show();
			if (loading != null) {
				loading.dismiss();
			}
		}
	}

	// 取消网络请求
	@Override
	public void cancelNetwork() {
		if (loading != null) {
			loading.dismiss();
		}
		// Only the reference is dropped here; the dialog's cancel listener stops the request.
		mt = null;
	}

	/**
	 * Left empty; the dialog is shown through showLoading when startNetwork sends the request.
	 */
	@Override
	public void preExecute() {
	}

	// 显示进度对话框
	private void showLoading() {
		// One dialog is reused for each request. Cancelling it cancels the request.
		if (loading == null) {
			loading = new LoadingDialog(SearchDetail_Activity.this);
			// Touches outside the dialog are ignored, so it closes only when a reply handler
			// dismisses it or it is cancelled.
			loading.setCanceledOnTouchOutside(false);
			loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mt != null) {
						mt.cancel(true);
						mt = null;
					}
				}
			});
		}
		loading.show();
	}

}
