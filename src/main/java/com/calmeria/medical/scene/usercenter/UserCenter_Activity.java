/*
 * Shows the user-center screen, which has a fixed five-entry menu, the logged-in name, a bottom
 * tab bar and a logout button. onCreate builds the views through initView, which fills the menu
 * through reloadListContent. It then finishes each activity held in GlobalInfo.usercentetArray.
 * Menu taps and tab taps open other screens by index, so the click handlers depend on the order of
 * the titles in reloadListContent.
 */
package com.calmeria.medical.scene.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeria.medical.R;
import com.calmeria.medical.controllers.bottombar.BottomBar;
import com.calmeria.medical.controllers.bottombar.Delegate_BottomBar;
import com.calmeria.medical.scene.clinicaltest.Clinical_Activity;
import com.calmeria.medical.scene.health.HealthInformation_Activity;
import com.calmeria.medical.scene.question.Question_Activity;
import com.calmeria.medical.scene.search.SearchDetail_Activity;
import com.calmeria.medical.utils.GlobalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCenter_Activity extends Activity implements Delegate_BottomBar
{
	private BottomBar bottombar;
	private TextView username_text;
	private ListView list;
	private SimpleAdapter listAdapter;
	private List<Map<String, String>> listData;
	private Button button_exit;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter1);
		button_exit = (Button)this.findViewById(R.id.exit_bt);
		button_exit.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The two rows are 确定 (confirm) and 取消 (cancel), with none preselected (-1).
				// Because which is the row index, only the first row logs out, while the second
				// row and the negative button just close the dialog.
				new AlertDialog.Builder(UserCenter_Activity.this).setTitle("确定要注销你的用户信息吗？")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(new String[] { "确定", "取消" }, -1,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										if(which==0){
											GlobalInfo.isLogin = false;
											Intent intent = new Intent();
											intent.setClass(UserCenter_Activity.this, Login_Activity.class);
											startActivity(intent);
											dialog.dismiss();
											System.exit(1);
										}
										else{
											dialog.dismiss();
										}

									}
								}).setNegativeButton("取消", null).show();
			}
		});
		initView();
		// Each activity registered in the shared GlobalInfo.usercentetArray is finished once this
		// screen has been created.
		if(GlobalInfo.usercentetArray.size()>0){
			for(int i=0;i<GlobalInfo.usercentetArray.size();i++){
				Activity item = GlobalInfo.usercentetArray.get(i);
				item.finish();
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	private void initView()
	{
		bottombar = (BottomBar) findViewById(R.id.bottom_bar);
		// Setting the delegate routes tab taps to bottomBarClicked, and index 4 highlights this
		// screen's own tab.
		bottombar.delegate = this;
		bottombar.setButtonSelected(4);
		username_text = (TextView)findViewById(R.id.username_text);
		if(GlobalInfo.username!=null)username_text.setText(GlobalInfo.username);
		list = (ListView) findViewById(R.id.list);
		listData = new ArrayList<Map<String, String>>();
		// The adapter keeps a reference to listData and shows each map's "title" value in
		// listitem_text.
		listAdapter = new SimpleAdapter(this, listData, R.layout.liststyle3, new String[] {"title"}, new int[] {R.id.listitem_text});
		list.setAdapter(listAdapter);
		list.setDivider(null);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions follow the title order in reloadListContent: 0 is my questions, 2 is
				// report lookup and 4 is my messages. Positions 1 (following) and 3 (favourites)
				// have no action.
				if (position == 0)
				{
					Intent intent = new Intent();
					intent.setClass(UserCenter_Activity.this, MyQuestion_Activity.class);
					startActivity(intent);
				} 
				else if (position == 2)
				{
					// Report lookup opens only when GlobalInfo.type is "1". Otherwise a toast says
					// the account is not a hospital account and cannot query reports.
					if (GlobalInfo.type!=null && GlobalInfo.type.equals("1"))
					{
						Intent intent = new Intent();
						intent.setClass(UserCenter_Activity.this, ReportRequire_Activity.class);
						startActivity(intent);
					}
					else Toast.makeText(UserCenter_Activity.this, "当前账号不是医院账号，不能进行报告单的查询操作。", Toast.LENGTH_SHORT).show();

				}
				else if (position == 4)
				{
					Intent intent = new Intent();
					intent.setClass(UserCenter_Activity.this, MyMessage_Activity.class);
					startActivity(intent);
				}
			}
		});
		reloadListContent();
	}
	
	/**
	 * Indices 0 to 3 open the search, clinical test, question and health information screens.
	 * Index 4, this screen's tab, does nothing.
	 */
	@Override
	public void bottomBarClicked(int selected)
	{
		if (selected == 0)
		{
			Intent intent = new Intent();
			intent.setClass(UserCenter_Activity.this, SearchDetail_Activity.class);
			startActivity(intent);
		} 
		else if (selected == 1)
		{
			Intent intent = new Intent();
			intent.setClass(UserCenter_Activity.this, Clinical_Activity.class);
			startActivity(intent);
		} 
		else if (selected == 2)
		{
			Intent intent = new Intent();
			intent.setClass(UserCenter_Activity.this, Question_Activity.class);
			startActivity(intent);
		} 
		else if (selected == 3)
		{
			Intent intent = new Intent();
			intent.setClass(UserCenter_Activity.this, HealthInformation_Activity.class);
			startActivity(intent);
		}
	}
	
    /**
     * listAdapter must already exist before this runs, which is why initView calls it last.
     */
    private void reloadListContent()
    {
        try
        {
        	String[] namearray = new String[]{"我的问题", "我的关注", "报告单查询", "我的收藏", "我的消息"};
        	if (namearray!=null)
        	{
            	// Clearing the list in place keeps the object the adapter was built with, so
            	// notifyDataSetChanged shows the new rows.
            	if (listData == null) listData = new ArrayList<Map<String, String>>();
            	else listData.clear();

				for (int i=0; i<namearray.length; i++)
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", namearray[i]);
					listData.add(map);
				}
            	listAdapter.notifyDataSetChanged();
        	}
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}
