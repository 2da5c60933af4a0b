/*
 * Lists nine built-in names inside the shared bottom-bar layout and passes the tapped one on to a
 * detail screen. initView wires the bottom bar, the back button and an empty SimpleAdapter over
 * listData, then reloadListContent fills listData and notifies the adapter. onCreate calls
 * initView before it reads the launch extras, because the title view must already be looked up
 * before the optional titleName extra can be set on it.
 */
package com.calmeria.medical.scene.clinicaltest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calmeria.medical.R;
import com.calmeria.medical.controllers.bottombar.BottomBar;
import com.calmeria.medical.controllers.bottombar.Delegate_BottomBar;
import com.calmeria.medical.scene.health.HealthInformation_Activity;
import com.calmeria.medical.scene.question.Question_Activity;
import com.calmeria.medical.scene.search.SearchDetail_Activity;
import com.calmeria.medical.scene.usercenter.Login_Activity;
import com.calmeria.medical.scene.usercenter.UserCenter_Activity;
import com.calmeria.medical.utils.GlobalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fixed list of names; tapping a row opens SampleDetail2_Activity with the row text as "titleName".
 */
public class SampleDetail1_Activity extends Activity implements Delegate_BottomBar {
	private ImageButton backbt;
	private TextView titleName;
	private ListView list;
	private BottomBar bottombar;
	private SimpleAdapter listAdapter;
	private List<Map<String, String>> listData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sampledetail1);

		initView();

		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			String titlename = bd.getString("titleName");
			// A missing titleName leaves the title that the layout defines.
			if (titlename != null) {
				titleName.setText(titlename);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	private void initView() {
		
		bottombar=(BottomBar)findViewById(R.id.bottom_bar);
	    bottombar.delegate=this;
	    // Marks button 1 as current; bottomBarClicked has no branch for index 1, so tapping it
	    // leaves the user on this screen.
	    bottombar.setButtonSelected(1);
	    
		backbt = (ImageButton) findViewById(R.id.back_bt);
		backbt.setOnClickListener(this.clickListenter);
		titleName=(TextView)findViewById(R.id.title_text);
		
		list=(ListView)findViewById(R.id.list);
		listData=new ArrayList<Map<String,String>>();
		// The adapter holds this listData list and maps each row's "title" value to listitem_text,
		// so later rows must go into this same list, followed by notifyDataSetChanged.
		listAdapter=new SimpleAdapter(this, listData, R.layout.liststyle,new String[]{"title"},new int[]{R.id.listitem_text});
		list.setAdapter(listAdapter);
		list.setDivider(null);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(SampleDetail1_Activity.this,
						SampleDetail2_Activity.class);
				// The row position matches the listData index because rows are added in array order.
				intent.putExtra("titleName", listData.get(position).get("title"));
				startActivity(intent);

			}
		});
		// Called last, so the adapter and the click listener exist before any rows appear.
		reloadListContent();
	}
	/**
	 * Rebuilds listData in place from the fixed name array: it clears the list, adds one map per
	 * name under "title", then tells the adapter to redraw. Because of the clear, running it twice
	 * gives the same nine rows, not eighteen.
	 */
	private void reloadListContent(){
		try {
			String namearray[]={"\ufffd\ufffd\ufffd\ufffd\u046a",
					"\ufffd\u0674\ufffd\ufffd\ufffd\u0467/\ufffd\ufffd\ufffd\ufffd",
					"\ufffd\ufffd\u03f8\ufffd\ufffd}\ufffd\ufffd\ufffd", "\u046a\ufffd\ufffd\ufffd\ufffd",
					"75\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u007f\ufffd\ufffd\ufffd\ufffd",
					"\ufffd\u0235\ufffd\ufffd\ufffd\ufffd\u0377\u0172\ufffd\ufffd\ufffd",
					"C-\ufffd\u0377\ufffd\ufffd\ufffd\ufffd\ufffd",
					"\ufffd\ufffd\u046a\u0479\u03f5\ufffd\u043c\ufffd\ufffd\ufffd", "\u01a4\ufffd\u02b4\ufffd"};
			if(namearray!=null){
				if(listData==null){
					listData=new ArrayList<Map<String,String>>();
				}
				else{
					// Clearing instead of replacing keeps the list object the adapter was built
					// with.
					listData.clear();
				}
				for(int i=0;i<namearray.length;i++){
					Map<String, String> map=new HashMap<String, String>();
					map.put("title", namearray[i]);
					listData.add(map);
				}
				listAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// Any exception while filling is only printed, and the screen stays open.
			e.printStackTrace();
		}
	}
	View.OnClickListener clickListenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backbt) {
				// 返回功能
				finish();
			}
		}

	};
	/**
	 * Indices 0, 2, 3 and 4 each start a section activity on top of this one; index 1 and any
	 * other value do nothing.
	 */
	@Override
	public void bottomBarClicked(int index) {
		  if(index == 0)
		  {
			  Intent intent=new Intent();
			  intent.setClass(this, SearchDetail_Activity.class);
			  startActivity(intent);
		  }
		  else if(index==2){
			  Intent intent=new Intent();
			  intent.setClass(this, Question_Activity.class);
			  startActivity(intent);
		  }
		  else if(index==3){
			  Intent intent=new Intent();
			  intent.setClass(this, HealthInformation_Activity.class);
			  startActivity(intent);
		  }
		  else if(index==4){
			  Intent intent=new Intent();
			  // Checked on each tap, so index 4 follows the current login state.
			  if(GlobalInfo.isLogin){
				  intent.setClass(this, UserCenter_Activity.class);
			  }
			  else{
				  intent.setClass(this, Login_Activity.class);
			  }
			  
			  startActivity(intent);
		  }
	 }
	

}
