/*
 * Runs a two-tab health screen: the left tab shows a headline story plus a list of news titles,
 * the right tab shows focus cards built as FocusItem views. Every request goes through
 * startNetwork or asyncimgClicked, which build an API path from GlobalInfo templates, show a
 * shared loading dialog and run a MyTask whose reply comes back to getResponseResult. That handler
 * decides how to parse the reply from the networkKey field, so networkKey must be set before each
 * request is started. For a single-article reply (key 1), tabIndex at reply time decides whether
 * HealthNews_Activity or HealthFocus_Activity opens. The first news load is started once from
 * onResume.
 */
package com.calmeria.medical.scene.health;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeria.medical.R;
import com.calmeria.medical.controllers.asyncimage.CustomRelayout;
import com.calmeria.medical.controllers.asyncimage.Delegate_AsyncImage;
import com.calmeria.medical.controllers.bottombar.BottomBar;
import com.calmeria.medical.controllers.bottombar.Delegate_BottomBar;
import com.calmeria.medical.controllers.focusitem.Delegate_FocusItem;
import com.calmeria.medical.controllers.focusitem.FocusItem;
import com.calmeria.medical.net.ITask;
import com.calmeria.medical.net.MyTask;
import com.calmeria.medical.scene.clinicaltest.Clinical_Activity;
import com.calmeria.medical.scene.question.Question_Activity;
import com.calmeria.medical.scene.search.SearchDetail_Activity;
import com.calmeria.medical.scene.usercenter.Login_Activity;
import com.calmeria.medical.scene.usercenter.UserCenter_Activity;
import com.calmeria.medical.utils.GlobalInfo;
import com.calmeria.medical.utils.LoadingDialog;
import com.calmeria.medical.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthInformation_Activity extends Activity implements
		Delegate_BottomBar, Delegate_AsyncImage, Delegate_FocusItem, ITask {

	private BottomBar bottombar;

	private Button lefttab_bt;
	private Button righttab_bt;

	private TextView lefttab_text;
	private TextView righttab_text;

	private LinearLayout news_layout;
	private TextView news_title_text;
	private TextView news_content_text;
	private CustomRelayout news_img;
	private ListView news_list;
	private SimpleAdapter news_listAdapter;
	/**
	 * Backing rows for news_listAdapter; each map holds only a "title" entry, matching the
	 * adapter's from-array, and the list is refilled in place so the adapter keeps the same
	 * object.
	 */
	private List<Map<String, String>> news_listData;

	private LinearLayout focus_layout;

	/**
	 * Keeps the first news request to the first onResume, so coming back from a detail screen does
	 * not reload the list.
	 */
	private boolean isFirst = true;
	private MyTask mt;
	/**
	 * Kind of the pending request, read when the reply arrives: 0 news list, 1 one article, 2
	 * focus list.
	 */
	private int networkKey;
	private LoadingDialog loading;

	/**
	 * 0 for the news tab, 1 for the focus tab; starting at 0 means a first tap on the left tab
	 * changes nothing.
	 */
	private int tabIndex;

	private ArrayList<HashMap<String, String>> newsitems;
	/**
	 * Stays null until the first focus reply, which the tab handler uses as its "not loaded yet"
	 * test.
	 */
	private ArrayList<HashMap<String, String>> focusitems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthinformation);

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
		bottombar = (BottomBar) this.findViewById(R.id.bottom_bar);
		bottombar.delegate = this;
		bottombar.setButtonSelected(3);

		news_layout = (LinearLayout) this.findViewById(R.id.news_layout);
		// Both tab bodies start hidden; the news body appears when the first news reply is
		// handled, the focus body when its tab is tapped.
		news_layout.setVisibility(View.GONE);
		focus_layout = (LinearLayout) this.findViewById(R.id.focus_layout);
		focus_layout.setVisibility(View.GONE);

		lefttab_bt = (Button) this.findViewById(R.id.lefttab_bt);
		righttab_bt = (Button) this.findViewById(R.id.righttab_bt);
		lefttab_bt.setOnClickListener(clickListenter);
		righttab_bt.setOnClickListener(clickListenter);

		lefttab_text = (TextView) this.findViewById(R.id.lefttab_text);
		righttab_text = (TextView) this.findViewById(R.id.righttab_text);

		news_list = (ListView) this.findViewById(R.id.news_list);
		news_listData = new ArrayList<Map<String, String>>();
		news_listAdapter = new SimpleAdapter(this, news_listData,
				R.layout.liststyle5, new String[] { "title" },
				new int[] { R.id.listitem_text });
		news_list.setAdapter(news_listAdapter);
		news_list.setDivider(null);
		// The row position indexes newsitems directly, since reloadNewsListContent builds the rows
		// in the same order.
		news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View item, int position,
					long arg3) {
				networkKey = 1;
				startNetwork(position);
			}
		});

		news_title_text = (TextView) this.findViewById(R.id.news_title_text);
		// Tapping the headline title or summary behaves like tapping the headline image and opens
		// that article.
		news_title_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				asyncimgClicked(-1);
			}
		});
		news_content_text = (TextView) this
				.findViewById(R.id.news_content_text);
		news_content_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				asyncimgClicked(-1);
			}
		});
		news_img = (CustomRelayout) this.findViewById(R.id.news_img);
		news_img.delegate = this;
		// Index -1 marks this image as the headline, the only index asyncimgClicked acts on.
		news_img.index = -1;
	}

	@Override
	public void bottomBarClicked(int index) {
		if (index == 0) {
			Intent intent = new Intent();
			intent.setClass(this, SearchDetail_Activity.class);
			startActivity(intent);
		} else if (index == 1) {
			Intent intent = new Intent();
			intent.setClass(this, Clinical_Activity.class);
			startActivity(intent);
		} else if (index == 2) {
			Intent intent = new Intent();
			intent.setClass(this, Question_Activity.class);
			startActivity(intent);
		} else if (index == 4) {
			Intent intent = new Intent();
			if (GlobalInfo.isLogin)
				intent.setClass(this, UserCenter_Activity.class);
			else
				intent.setClass(this, Login_Activity.class);
			startActivity(intent);
		}
	}

	View.OnClickListener clickListenter = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == lefttab_bt) {
				// Only a change of tab does anything: colors are swapped and one body is shown
				// while the other is hidden.
				if (tabIndex != 0) {
					lefttab_text.setTextColor(Color.parseColor(""));
					righttab_text.setTextColor(Color.parseColor(""));
					tabIndex = 0;
					if (news_layout.getVisibility() == View.GONE)
						news_layout.setVisibility(View.VISIBLE);
					if (focus_layout.getVisibility() == View.VISIBLE)
						focus_layout.setVisibility(View.GONE);
				}
			} else if (view == righttab_bt) {
				if (tabIndex != 1) {
					lefttab_text.setTextColor(Color.parseColor(""));
					righttab_text.setTextColor(Color.parseColor(""));
					tabIndex = 1;
					if (focus_layout.getVisibility() == View.GONE)
						focus_layout.setVisibility(View.VISIBLE);
					if (news_layout.getVisibility() == View.VISIBLE)
						news_layout.setVisibility(View.GONE);
					// The focus list is fetched only on the first switch; afterwards focusitems is
					// non-null and the cards already added to focus_layout are reused.
					if (focusitems == null) {
						networkKey = 2;
						startNetwork(-1);
					}
				}
			}
		}
	};

	/**
	 * Copies the titles from newsitems into the adapter rows, notifies the adapter and then hands
	 * news_list to Utility.setListViewHeightBasedOnChildren, so that call sees the new rows.
	 */
	private void reloadNewsListContent() {
		try {
			String[] namearray = new String[newsitems.size()];
			// An empty newsitems gives a zero-length array, so the old rows are left as they were;
			// with 3 items the rows are cleared and 3 new title rows added.
			if (namearray != null && namearray.length >= 1) {
				for (int i = 0; i < namearray.length; i++) {
					namearray[i] = newsitems.get(i).get("title");
				}
				if (namearray != null) {
					if (news_listData == null)
						news_listData = new ArrayList<Map<String, String>>();
					else
						news_listData.clear();
					for (int i = 0; i < namearray.length; i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("title", namearray[i]);
						news_listData.add(map);
					}
					news_listAdapter.notifyDataSetChanged();
					Utility.setListViewHeightBasedOnChildren(news_list);
				}
			}
		} catch (Exception ex) {
			// Errors here are only printed, so the list keeps whatever rows it had.
			ex.printStackTrace();
		}
	}

	/**
	 * Appends one FocusItem per focusitems entry to focus_layout without removing earlier views;
	 * index i lets a card click map back to its entry, and each card gets a 15-pixel top margin.
	 */
	private void reloadFocusListContent() {
		try {
			for (int i = 0; i < focusitems.size(); i++) {
				String title = focusitems.get(i).get("title");
				String summary = focusitems.get(i).get("summary");
				String pic = focusitems.get(i).get("");
				FocusItem item = new FocusItem(this, null);
				item.index = i;
				item.setViewValue(pic, title, summary);
				focus_layout.addView(item);
				item.delegate = this;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = 15;
				item.setLayoutParams(params);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * The position argument is only read for key 1, where it picks the article id; the other keys
	 * pass -1.
	 */
	private void startNetwork(int position) {
		String temp = null;
		if (networkKey == 0) {
			// Key 0 fills the list template with category "8" and type "news"; key 2 below uses
			// "10" and "attention".
			temp = GlobalInfo.artlistApi.replaceFirst(
					"catidReplace", "8").replaceFirst("typeReplace", "news");
		} else if (networkKey == 1) {
			String aid;
			// The id comes from the list of the current tab, so the position must come from that
			// tab's list or cards.
			if (tabIndex == 0)
				aid = newsitems.get(position).get("").toString();
			else
				aid = focusitems.get(position).get("").toString();
			temp = GlobalInfo.articleApi.replaceFirst("aidReplace",
					aid);
		} else if (networkKey == 2) {
			temp = GlobalInfo.artlistApi.replaceFirst(
					"catidReplace", "10").replaceFirst("typeReplace",
					"attention");
		}
		StringBuffer sb = new StringBuffer("http://api.clinic.example/");
		sb.append(temp);
		showLoading();
		// A new task per request; mt is kept so cancelling the loading dialog can stop it.
		mt = new MyTask(sb.toString(), "", this);
		mt.execute();
	}

	@Override
	public void getResponseResult(String responseStr) {
		// A null response counts as a failed request: a toast is shown and the dialog is
		// dismissed.
		if (responseStr != null) {
			if (loading != null)
				loading.dismiss();
			// org.json getters throw on a missing key, so a missing field ends the branch here and
			// shows the error toast; for key 0, a failing headline also skips the title list.
			try {
				JSONObject json = new JSONObject(responseStr);
				if (json != null) {
					String success = json.getString("success");
					// The server marks success with "1", compared after trimming spaces; any other
					// value shows the server's message instead.
					if (success != null && success.trim().equals("1")) {
						if (networkKey == 0) {
							JSONObject hotnews = json.getJSONObject("hotnews");
							if (hotnews != null) {
								String aid = hotnews.getString("");
								String title = hotnews.getString("title");
								String summary = hotnews.getString("summary");
								String pic = hotnews.getString("");
								pic = "http://api.clinic.example/" + pic;
								news_title_text.setText(title);
								// The article id is kept as the title's tag so asyncimgClicked can
								// fetch this story later.
								news_title_text.setTag(aid);
								news_content_text.setText(summary);
								news_img.startLoadingPic(pic);
							}
							JSONArray items = json.getJSONArray("items");
							if (items != null) {
								int itemcount = items.length();
								// Replaced on every news reply, so row positions always match the
								// latest list.
								newsitems = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < itemcount; i++) {
									JSONObject obj = (JSONObject) items.get(i);
									HashMap<String, String> map = new HashMap<String, String>();
									String title = obj.getString("title");
									map.put("title", title);
									String aid = obj.getString("");
									map.put("", aid);
									newsitems.add(map);
								}
								reloadNewsListContent();
							}
							news_layout.setVisibility(View.VISIBLE);
						} else if (networkKey == 1) {
							JSONObject items = json.getJSONObject("items");
							if (items != null) {
								// The headline tap also uses key 1 while tabIndex is 0, so it
								// opens the news detail screen with title, date and content.
								if (tabIndex == 0) {
									String title = items.getString("title");
									String dateline = items
											.getString("dateline");
									String content = items.getString("content");
									Intent intent = new Intent();
									intent.putExtra("titleName", title);
									intent.putExtra("timeName", dateline);
									intent.putExtra("contentName", content);
									intent.setClass(this,
											HealthNews_Activity.class);
									startActivity(intent);
								} else if (tabIndex == 1) {
									String title = items.getString("title");
									String pic = items.getString("");
									// The image path is made absolute by prefixing the server base
									// before it is handed to HealthFocus_Activity as "url".
									pic = "http://api.clinic.example/" + pic;
									String content = items.getString("content");
									Intent intent = new Intent();
									intent.putExtra("titleName", title);
									intent.putExtra("contentName", content);
									intent.putExtra("url", pic);
									intent.setClass(this,
											HealthFocus_Activity.class);
									startActivity(intent);
								}
							}
						} else if (networkKey == 2) {
							JSONArray items = json.getJSONArray("items");
							if (items != null) {
								int itemcount = items.length();
								focusitems = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < itemcount; i++) {
									JSONObject obj = (JSONObject) items.get(i);
									HashMap<String, String> map = new HashMap<String, String>();
									String aid = obj.getString("");
									String title = obj.getString("title");
									String summary = obj.getString("summary");
									String pic = obj.getString("");
									pic = "http://api.clinic.example/" + pic;
									map.put("", aid);
									map.put("title", title);
									map.put("summary", summary);
									map.put("", pic);
									focusitems.add(map);
								}
								reloadFocusListContent();
							}
						}
					} else {
						String message = json.getString("message");
						if (message == null)
							message = "";
						Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					}

				}
			} catch (Exception ex) {
				Toast.makeText(this,
						"",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this,
					"",
					Toast.LENGTH_SHORT).show();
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
		mt = null;
	}

	@Override
	public void preExecute() {

	}

	private void showLoading() {
		// Created once and reused; touching outside does not cancel it, but a cancel (such as the
		// back key) calls cancel(true) on the running task.
		if (loading == null) {
			loading = new LoadingDialog(this);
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

	@Override
	public void asyncimgClicked(int index) {
		// The headline carries its article id only once a news reply has set it.
		if (index == -1 && news_title_text.getTag() != null) {
			// Builds the same key-1 request as startNetwork, but takes the id from the headline
			// tag instead of a list position.
			networkKey = 1;
			String aid = news_title_text.getTag().toString();
			String temp = GlobalInfo.articleApi.replaceFirst(
					"aidReplace", aid);
			StringBuffer sb = new StringBuffer("http://api.clinic.example/");
			sb.append(temp);
			showLoading();
			mt = new MyTask(sb.toString(), "", this);
			mt.execute();
		}
	}

	@Override
	public void focusitemClicked(int index) {
		networkKey = 1;
		startNetwork(index);
	}

}
