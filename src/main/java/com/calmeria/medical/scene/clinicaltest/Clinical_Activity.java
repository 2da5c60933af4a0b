/*
 * Shows clinical-test content under a top tab bar and a bottom navigation bar. On creation,
 * initView() reads the t_type rows whose ParentTypeId is 1 into testArray and lists their names;
 * tapping one opens TestDetail1_Activity with its TypeName and TypeId. The right tab hides that
 * list, and on its first use reloadDangrousValue() loads t_critical_value into proGroupArray and
 * dangrousArray and binds them through MyExpandableListAdapter, whose child taps open
 * DangrousDetail_Activity. tabType records the active tab, which decides what is visible and which
 * list taps act, while bottomBarClicked starts the other top-level screens.
 */
package com.calmeria.medical.scene.clinicaltest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.calmeria.medical.utils.SQLiteApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Clinical_Activity extends Activity implements Delegate_BottomBar{
    
	private Button lefttab_bt,middletab_bt,righttab_bt;							//顶部按钮栏
	private TextView lefttab_text,middletab_text,righttab_text;
	/**
	 * Starts at the int default 0, so the test list is showing at first and a left-tab click does
	 * nothing until the right tab has been chosen.
	 */
	private int tabType;																//顶部按钮栏的类型：0为检验项目，2为参考值
	
	private ListView list;		//检验项目列表
	private SimpleAdapter listAdapter;
	private List<Map<String, String>> listData;
	
	private RelativeLayout dangervalue_layout;
	
	/**
	 * Maps each ProGroup to its rows (Program, Unit, LowValue, HighValue, Remark). It is built
	 * once by reloadDangrousValue and indexed through proGroupArray.
	 */
	private HashMap<String,ArrayList<HashMap<String,String>>> dangrousArray;
	/**
	 * Entry i holds TypeName and TypeId for list row i, so onItemClick can index it directly by
	 * position.
	 */
	private ArrayList<HashMap<String,String>> testArray;
	/**
	 * The distinct ProGroup values in first-seen order; a group's position in the expandable list
	 * is its index here.
	 */
	private ArrayList<String> proGroupArray;
	private ExpandableListView expandablelist;
	/**
	 * Set to false on the first reloadDangrousValue call, so the database reads and adapter setup
	 * happen at most once however often the right tab is chosen.
	 */
	private boolean isFirst=true;
	
	private BottomBar bottombar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinical);  
        initView();
    }
    
    @Override
	public void onResume() {
		super.onResume();
	}
    
    private void initView(){
    	
    	lefttab_bt=(Button) findViewById(R.id.lefttab_bt);									//顶部按钮栏
    	middletab_bt=(Button) findViewById(R.id.middletab_bt);	
    	righttab_bt=(Button) findViewById(R.id.righttab_bt);	

    	lefttab_bt.setOnClickListener(clickListenter);
    	middletab_bt.setOnClickListener(clickListenter);
    	righttab_bt.setOnClickListener(clickListenter);
    	
    	lefttab_text=(TextView) findViewById(R.id.lefttab_text);
    	middletab_text=(TextView) findViewById(R.id.middletab_text);
    	righttab_text=(TextView) findViewById(R.id.righttab_text);
    	
    	bottombar=(BottomBar) findViewById(R.id.bottom_bar);
    	// Taps on the bottom bar are delivered to bottomBarClicked.
    	bottombar.delegate=this;
    	bottombar.setButtonSelected(1);						//标记为居中样式（带倒三角）
    	
    	list=(ListView)this.findViewById(R.id.list);			//检验项目列表
    	listData = new ArrayList<Map<String,String>>();
		listAdapter = new SimpleAdapter(this,listData, R.layout.liststyle2,
				new String[]{"title"}, new int[] { R.id.listitem_text });
		list.setAdapter(listAdapter);
		list.setDivider(null);        
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {			//检验项目详情
			@Override
			public void onItemClick(AdapterView<?> arg0, View item,	int position, long arg3) {
				// Taps act only on tab 0; on tab 2 this list is hidden.
				if(tabType==0){		//检验项目
					String TypeName=testArray.get(position).get("TypeName");
					String TypeId=testArray.get(position).get("TypeId");
					Intent intent=new Intent();
					intent.setClass(Clinical_Activity.this, TestDetail1_Activity.class);
					intent.putExtra("TypeName", TypeName);
					intent.putExtra("TypeId", TypeId);
					startActivity(intent);
				}
			}
		});
		
		dangervalue_layout=(RelativeLayout) findViewById(R.id.dangervalue_layout);		//参考值
		dangervalue_layout.setVisibility(View.GONE);
		expandablelist = (ExpandableListView) findViewById(R.id.expandablelist);
		
		/****数据加载*****/
    	testArray=new ArrayList<HashMap<String,String>>();
		// Names and ids come from two separate queries with the same filter and are paired by
		// index, which relies on both returning rows in the same order. If either is null or the
		// sizes differ, testArray stays empty and the list shows nothing.
		ArrayList<String> typeNames=SQLiteApi.SQLSearchArray("t_type", "ParentTypeId", "1", "TypeName", this);
		ArrayList<String> typeIds=SQLiteApi.SQLSearchArray("t_type", "ParentTypeId", "1", "TypeId", this);
		if(typeNames!=null && typeIds!=null && typeNames.size()==typeIds.size()){
			for(int i=0;i<typeNames.size();i++){
				HashMap<String,String> map=new HashMap<String,String>();
				map.put("TypeName", typeNames.get(i));
				map.put("TypeId", typeIds.get(i));
				testArray.add(map);
			}
		}
		
		
		// Skipped when testArray is empty, so the list stays blank.
		if(testArray.size()>0){	
			reloadListContent();
		}
		
    }
     
	/**
	 * When tabType is 0, rebuilds listData from each testArray TypeName and notifies the adapter.
	 * Any other tabType leaves the list unchanged.
	 */
	private void reloadListContent(){
    	
    	try {
    		String [] namearray=null;
        	if(tabType==0){		//检验项目
        		 namearray=new String[testArray.size()];
        		for(int i=0;i<testArray.size();i++){
        			namearray[i]=testArray.get(i).get("TypeName");
        		}
        	}
        	
        	if(namearray!=null){
        		
				// initView assigns listData before this runs, so the usual branch clears the same
				// list object the SimpleAdapter holds; that is why notifyDataSetChanged shows the
				// new rows.
				if(listData==null){
					listData = new ArrayList<Map<String,String>>();
				}else{
					listData.clear();
				}
				
				for(int i=0;i<namearray.length;i++){
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", namearray[i]);
					listData.add(map);
				}
				
				listAdapter.notifyDataSetChanged();
        	}
        	
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    
    /**
     * Handles only the left and right buttons. Clicking the tab that is already active does
     * nothing, the active label turns #333333 and the others #aaaaaa.
     */
    View.OnClickListener clickListenter=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			if(view==lefttab_bt){
				if(tabType!=0){
					lefttab_text.setTextColor(Color.parseColor("#333333"));
		    		middletab_text.setTextColor(Color.parseColor("#aaaaaa"));
		    		righttab_text.setTextColor(Color.parseColor("#aaaaaa"));
		    		tabType=0;				//显示检验项目
		    		if(list.getVisibility()==View.GONE){
		    			list.setVisibility(View.VISIBLE);
					}
		    		if(dangervalue_layout.getVisibility()==View.VISIBLE){
		    			dangervalue_layout.setVisibility(View.GONE);
					}
				}
			}else if(view==righttab_bt){
				if(tabType!=2){
					lefttab_text.setTextColor(Color.parseColor("#aaaaaa"));
		    		middletab_text.setTextColor(Color.parseColor("#aaaaaa"));
		    		righttab_text.setTextColor(Color.parseColor("#333333"));
		    		tabType=2;															//显示参考值
		    		if(list.getVisibility()==View.VISIBLE){
		    			list.setVisibility(View.GONE);
					}
		    		if(dangervalue_layout.getVisibility()==View.GONE){
		    			dangervalue_layout.setVisibility(View.VISIBLE);
					}
		    		// Called on every switch to tab 2, but only the first call does any work.
		    		reloadDangrousValue();		//加载参考值
				}
			}
		}
	};
	

	/**
	 * Index 1 is this screen, marked selected in initView, so it has no branch. Indexes 0, 2 and 3
	 * start the search, question and health screens, and 4 opens UserCenter_Activity or
	 * Login_Activity depending on GlobalInfo.isLogin.
	 */
	@Override
	public void bottomBarClicked(int index) {
		if(index==0){
			//搜索
			Intent intent=new Intent();
			intent.setClass(this, SearchDetail_Activity.class);
			startActivity(intent);
		}else if(index==2){
			//问答
			Intent intent=new Intent();
			intent.setClass(this, Question_Activity.class);
			startActivity(intent);
		}else if(index==3){
			//保健知识
			Intent intent=new Intent();
			intent.setClass(this, HealthInformation_Activity.class);
			startActivity(intent);
		}else if(index==4){
			//个人
			Intent intent=new Intent();
			if(GlobalInfo.isLogin){
				intent.setClass(this, UserCenter_Activity.class);
			}else{
				intent.setClass(this, Login_Activity.class);
			}
			startActivity(intent);
			
		}
	}

	/***********************************检验指标的参考值**********************************/
	private void reloadDangrousValue() {
		
		// isFirst is cleared before any query, so even when no data is found the database is not
		// read again on later switches.
		if(isFirst){
			isFirst=false;
			
			// Reads the ProGroup column, which may hold one entry per row. The loop below drops
			// repeats.
			ArrayList<String> tempArray=SQLiteApi.SQLSearchArray("t_critical_value", "", "", "ProGroup", this);
			if(tempArray!=null && tempArray.size()>0){
				
				proGroupArray=new ArrayList<String>();
				HashMap<String,String> map=new HashMap<String, String>();
				// map works as a seen-set that keeps first-seen order; for example, [A, B, A]
				// gives proGroupArray [A, B].
				for(int i=0;i<tempArray.size();i++){
					String progroup=tempArray.get(i);
					String result=map.get(progroup);
					if(result==null || result.equals("")){
						map.put(progroup, progroup);
						proGroupArray.add(progroup);
					}
				}
				map.clear();
			}
			
			if(proGroupArray!=null && proGroupArray.size()>0){
				
				dangrousArray=new HashMap<String,ArrayList<HashMap<String,String>>>();
				for(int i=0;i<proGroupArray.size();i++){
					String progroup=proGroupArray.get(i);
					
					// Lists the Program names in this group. The four single-record lookups below
					// are keyed by Program only, not by group.
					tempArray=SQLiteApi.SQLSearchArray("t_critical_value", "ProGroup", progroup, "Program", this);
					if(tempArray!=null && tempArray.size()>0){
						ArrayList<HashMap<String,String>> arraylist=new ArrayList<HashMap<String,String>>();
						
						for(int j=0;j<tempArray.size();j++){
							String Program=tempArray.get(j);		//项目
							String Unit=SQLiteApi.SQLSearchOneRecord("t_critical_value", "Program", Program, "Unit", this);	//单位
							
							String LowValue=SQLiteApi.SQLSearchOneRecord("t_critical_value", "Program", Program, "LowValue", this);
							String HighValue=SQLiteApi.SQLSearchOneRecord("t_critical_value", "Program", Program, "HighValue", this);
							String Remark=SQLiteApi.SQLSearchOneRecord("t_critical_value", "Program", Program, "Remark", this);
							
							HashMap<String,String> map=new HashMap<String,String>();
							map.put("Program",Program);
							map.put("Unit", Unit);
							map.put("LowValue", LowValue);
							map.put("HighValue", HighValue);
							map.put("Remark", Remark);
							arraylist.add(map);
						}
						// A group whose Program query returns nothing gets no entry here, so
						// dangrousArray.get can return null for it.
						dangrousArray.put(progroup, arraylist);
					}
					
				}
			}
			
			// 无分组数据时不构建列表
			if(proGroupArray==null){
				return;
			}
			
			// 加载数据 
			ArrayList<ArrayList<String>> childList=new ArrayList<ArrayList<String>>();
			// childList runs parallel to proGroupArray: entry i holds the Program names of group
			// i, or an empty list when that group has no entry in dangrousArray.
			for(int i=0;i<proGroupArray.size();i++){
				ArrayList<String> itemList=new ArrayList<String>();		//子节点列表
				ArrayList<HashMap<String,String>> arraylist=dangrousArray.get(proGroupArray.get(i));
				if(arraylist!=null){
					for(int j=0;j<arraylist.size();j++){
						HashMap<String,String> map=arraylist.get(j);
						String Program=map.get("Program");//项目
						itemList.add(Program);		
					}
				}
				childList.add(itemList);
			}
			
			ExpandableListAdapter mAdapter = new MyExpandableListAdapter(proGroupArray,childList);						
			expandablelist.setAdapter(mAdapter);
			expandablelist.setCacheColorHint(Color.TRANSPARENT);
			// The built-in indicator is turned off because getGroupView draws its own icon at the
			// right edge.
			expandablelist.setGroupIndicator(null);
			expandablelist.setDivider(null);
			expandablelist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {			//参考值二级项
				@Override
				public boolean onChildClick(ExpandableListView expandablelistview,
						View clickedView, int groupPosition, int childPosition,
						long childId) {
					
					// The positions map straight back to proGroupArray and to the group's row
					// list, because childList was built from both in the same order.
					String proGroup=proGroupArray.get(groupPosition);		//所属
					ArrayList<HashMap<String,String>> arraylist=dangrousArray.get(proGroup);
					HashMap<String,String> map= arraylist.get(childPosition);
					
					Intent intent=new Intent();
					intent.setClass(Clinical_Activity.this, DangrousDetail_Activity.class);
					intent.putExtra("ProGroup", proGroup);
					intent.putExtra("Program",map.get("Program") );		//项目
					intent.putExtra("Unit",  map.get("Unit"));			//单位
					intent.putExtra("LowValue",  map.get("LowValue"));
					intent.putExtra("HighValue", map.get("HighValue"));
					intent.putExtra("Remark",map.get("Remark") );			//备注
					startActivity(intent);
					return true;
				}
			});
			
		}
		
	}
		
	
	/**
	 * Adapter over parallel lists, where groupList.get(i) is a group title and childList.get(i)
	 * holds its child titles. Every view call builds a new RelativeLayout and does not use
	 * convertView.
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {
		private ArrayList<ArrayList<String>> childList;
		private ArrayList<String> groupList;
		private static final int ID_BTN1=1;
		private static final int ID_BTN2=2;
		
		MyExpandableListAdapter(ArrayList<String> groupList,ArrayList<ArrayList<String>> childList){
	        this.groupList=groupList;
	        this.childList=childList;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions within a group, so the same child id occurs in every group.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			RelativeLayout container=new RelativeLayout(Clinical_Activity.this);
			container.setPadding(0, 10, 0, 10);
			container.setGravity(Gravity.CENTER_VERTICAL);
			
			ImageView icon=new ImageView(Clinical_Activity.this);	//箭头图标
        	icon.setBackgroundResource(R.drawable.ico_3);
        	
        	// Wrapping the MarginLayoutParams back into RelativeLayout.LayoutParams keeps the 30px
        	// right margin, and the rules are added to that new object, which is the one set on
        	// the icon.
        	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(lp);
    		mp.setMargins(0, 0, 30, 0);
    		
    		lp=new RelativeLayout.LayoutParams(mp);
    		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    		icon.setLayoutParams(lp);
    		// The text's LEFT_OF rule below refers to this id. It only needs to be unique inside
    		// this container.
    		icon.setId(ID_BTN1);
			
    		TextView   textView = new TextView(Clinical_Activity.this);
        	textView.setSingleLine(true);
        	textView.setTextColor(Color.BLACK);
        	textView.setTextSize(20);
        	textView.setEllipsize(TextUtils.TruncateAt.END);
        	textView.setText(getChild(groupPosition, childPosition).toString());
        	
        	mp=new ViewGroup.MarginLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
        	mp.setMargins(30, 0, 30, 0);
        	
        	lp=new RelativeLayout.LayoutParams(mp);
        	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	// With both ALIGN_PARENT_LEFT and LEFT_OF, the text fills the space from the left edge
        	// to the arrow, and a long name ends in an ellipsis.
        	lp.addRule(RelativeLayout.LEFT_OF, ID_BTN1);
        	lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        	textView.setPadding(0, 10, 0, 10);
        	textView.setLayoutParams(lp);
        	 
        	container.addView(icon);		//右边箭头
        	container.addView(textView);
			
			return container;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			
			RelativeLayout container=new RelativeLayout(Clinical_Activity.this);
			container.setPadding(0, 5, 0, 5);
			container.setGravity(Gravity.CENTER_VERTICAL);
			
			ImageView icon=new ImageView(Clinical_Activity.this);
        	// Same layout as getChildView, but it uses the ico drawable, 5px padding, a 20px left
        	// text margin and ID_BTN2.
        	icon.setBackgroundResource(R.drawable.ico);
        	
        	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(lp);
    		mp.setMargins(0, 0, 30, 0);
    		
    		lp=new RelativeLayout.LayoutParams(mp);
    		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    		icon.setLayoutParams(lp);
    		icon.setId(ID_BTN2);
			
    		TextView   textView = new TextView(Clinical_Activity.this);
        	textView.setSingleLine(true);
        	textView.setTextColor(Color.BLACK);
        	textView.setTextSize(20);
        	textView.setEllipsize(TextUtils.TruncateAt.END);
        	textView.setText(getGroup(groupPosition).toString());
        	
        	mp=new ViewGroup.MarginLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
        	mp.setMargins(20, 0, 30, 0);
        	
        	lp=new RelativeLayout.LayoutParams(mp);
        	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	lp.addRule(RelativeLayout.LEFT_OF, ID_BTN2);
        	lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        	textView.setPadding(0, 5, 0, 5);
        	textView.setLayoutParams(lp);
        	 
        	container.addView(icon);		//右边箭头
        	container.addView(textView);
			
			return container;
			
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true keeps child rows enabled, so taps reach the OnChildClickListener set
			// in reloadDangrousValue.
			return true;
		}
		
	}
}
