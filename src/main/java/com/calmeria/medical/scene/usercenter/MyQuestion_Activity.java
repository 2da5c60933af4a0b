/*
 * Shows the user's own questions as an expandable list with two groups, pending and solved, and
 * opens a detail screen for a tapped question. The first onResume requests the pending list.
 * getResponseResult is the ITask callback given to each MyTask, and it parses that list into
 * unsolvedArray and then chains the solved-list request into solvedArray before reloadListData
 * builds the adapter. networkKey is the shared state that tells getResponseResult which request a
 * response belongs to, so it must be set before every startNetwork call. A child tap sets key 3 or
 * 2 and fetches that question by its tid, then starts QuestionDetailNo_Activity or
 * QuestionDetail_Activity with the returned fields.
 */
package com.calmeria.medical.scene.usercenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

import org.json.JSONArray;
import org.json.JSONObject;

// 我的问答
public class MyQuestion_Activity extends Activity implements Delegate_BottomBar, ITask{

	private BottomBar bottombar;
	private ImageButton backbt;
    private ExpandableListView expandablelist;
    /**
     * Group titles, and at the same indexes the lists of child titles shown under each group;
     * reloadListData rebuilds both and hands them to a new adapter.
     */
    private ArrayList<String> groupList;
	private ArrayList<ArrayList<String>> childList;
	private LoadingDialog loading;
    /**
     * The request in flight, kept so the loading dialog's cancel listener can stop it; cleared by
     * cancelNetwork and by that listener.
     */
    private MyTask mt;
    /**
     * Which request is running: 0 pending list, 1 solved list, 2 solved detail, 3 pending detail;
     * startNetwork picks the URL by it and getResponseResult picks the parser by it.
     */
    private int networkKey;
    /**
     * Makes only the first onResume load the lists, so coming back from a detail screen does not
     * fetch them again.
     */
    private boolean isFirst = true;
    /**
     * Each map holds a question's "tid" and "title"; a child's position in its group is its index
     * in the matching array.
     */
    private ArrayList<HashMap<String, String>> solvedArray; //已解决问题数组
    private ArrayList<HashMap<String, String>> unsolvedArray; //未解决问题数组

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_myquestion);
		
		initView();
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
		// The load starts here, after initView has bound the list in onCreate.
		if (isFirst)
		{
			isFirst = false;
			networkKey = 0;
			// -1 because list requests do not index an item.
			startNetwork(-1);
		}
	}
	
	private void initView()
	{
		bottombar = (BottomBar) this.findViewById(R.id.bottom_bar);
		bottombar.delegate = this;	
		// Button 4 is shown selected, and bottomBarClicked has no branch for it.
		bottombar.setButtonSelected(4);
		
		backbt = (ImageButton) this.findViewById(R.id.back_bt);
		backbt.setOnClickListener(clickListenter);
		expandablelist = (ExpandableListView) this.findViewById(R.id.expandablelist);

	}
	
	/**
	 * Group 0 is filled from unsolvedArray and group 1 from solvedArray, each in array order, so a
	 * childPosition indexes straight back into the same array. A null or empty array gives an
	 * empty group, for example when the server returned no items. A new adapter is set on every
	 * call.
	 */
	private void reloadListData()
	{
		groupList = new ArrayList<String>();
		groupList.add("待解决的问题");
		groupList.add("已解决的问题");
		ArrayList<String> itemList1 = new ArrayList<String>();
		if (unsolvedArray != null && unsolvedArray.size() > 0){
			for (int i = 0; i < unsolvedArray.size(); i++){
				String title = unsolvedArray.get(i).get("title");
		        itemList1.add(title);
			}
		}
		
		ArrayList<String> itemList2 = new ArrayList<String>();
		if (solvedArray != null && solvedArray.size() > 0){
			for (int i = 0; i < solvedArray.size(); i++){
				String title = solvedArray.get(i).get("title");
		        itemList2.add(title);
			}
		}
		 childList = new ArrayList<ArrayList<String>>();
		 childList.add(itemList1);
		 childList.add(itemList2);
		 ExpandableListAdapter mAdapter = new MyExpandableListAdapter(groupList, childList);
		 expandablelist.setAdapter(mAdapter);
		 expandablelist.setCacheColorHint(Color.TRANSPARENT);
		 expandablelist.setGroupIndicator(null); //去掉默认带的箭头
		 expandablelist.setDivider(null); //去掉分割线 
	
		 expandablelist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() { //如果每个group为空，那么点击都不起作用
		      public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition,long id) {
		    	  // Group 0 holds pending questions, so key 3 makes startNetwork look up
		    	  // unsolvedArray at childPosition.
		    	  if (groupPosition == 0){
		    		  System.out.println("点击第一个");
		    		  networkKey = 3;
		    		  startNetwork(childPosition);
		    		  System.out.println("childPosition1_________========"+childPosition);
		    	  }
		    	  // Group 1 holds solved questions, so key 2 looks up solvedArray instead.
		    	  if (groupPosition == 1){
		    		  networkKey = 2;
		    		  System.out.println("点击第二个");
		    		  startNetwork(childPosition);
		    		  System.out.println("childPosition2_________========"+childPosition);
		    	  }
				// Returning true marks the click as handled.
				return true;
		      }
		 });
	}

	/**
	 * Indexes 0 to 3 open the search, clinical, question and health-information screens on top of
	 * this one; any other index does nothing.
	 */
	@Override
	public void bottomBarClicked(int index) {
		if (index == 0)
		{
			Intent intent = new Intent();
			intent.setClass(this, SearchDetail_Activity.class);
			startActivity(intent);
		}
		else if (index == 1)
		{
			Intent intent = new Intent();
			intent.setClass(this, Clinical_Activity.class);
			startActivity(intent);		
		}else if (index == 2)
		{
			Intent intent = new Intent();
			intent.setClass(this, Question_Activity.class);
			startActivity(intent);		
		}else if (index == 3)
		{
			Intent intent = new Intent();
			intent.setClass(this, HealthInformation_Activity.class);
			startActivity(intent);		
		}	
	}
	
	/**
	 * Only the back button reacts; it closes this screen.
	 */
	View.OnClickListener clickListenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backbt){
				finish();
			}
		}
	};
	
	/**
	 * Serves the group and child strings it was given and builds every row view in code rather
	 * than from a layout.
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter{
		private ArrayList<String> groupList;
		private ArrayList<ArrayList<String>> childList;
	    private static final int ID_BTN1 = 1;
	    private static final int ID_BTN2 = 2;
	    private static final int ID_BTN3 = 3;
		MyExpandableListAdapter(ArrayList<String> groupList, ArrayList<ArrayList<String>> childList){
	         this.groupList = groupList;
	         this.childList = childList;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return childList.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are plain positions within a group; the lists never change under an adapter, because
		 * reloadListData replaces the whole adapter instead.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			
			return childList.get(groupPosition).size();
		}

		/**
		 * Builds a fresh row on each call. The row shows a single-line black title cut with an
		 * ellipsis, 30 px in from each side and centred vertically.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			RelativeLayout container = new RelativeLayout(MyQuestion_Activity.this);  
			container.setPadding(0, 10, 0, 10); //设置整体的上下两行的高度
			container.setGravity(Gravity.CENTER_VERTICAL);
			
			                        
			TextView textView = new TextView(MyQuestion_Activity.this);
		    textView.setSingleLine(true);
		    textView.setTextColor(Color.BLACK);
		    textView.setTextSize(20.0f);
		    
		    textView.setEllipsize(TextUtils.TruncateAt.END);//省略结尾  
		    textView.setText(getChild(groupPosition, childPosition).toString());

		    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
		    // Margins go on a MarginLayoutParams, which is then copied into a new
		    // RelativeLayout.LayoutParams that keeps them, before the alignment rules are added.
		    ViewGroup.MarginLayoutParams mp2 = new ViewGroup.MarginLayoutParams(lp2); 
		    mp2.setMargins(30, 0, 30, 0);  //设置每行的2端的宽度
		    lp2 = new RelativeLayout.LayoutParams(mp2);    
		    lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    lp2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);  //区域的上下居中
		    textView.setPadding(10,5,10,5);                     //设置按钮内容的2端的宽度
		    textView.setLayoutParams(lp2); 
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

		/**
		 * The header row has the group title on the left, the ico_3 icon on the right, and the
		 * group's child count just left of the icon. For example, three solved questions show
		 * "已解决的问题" and "3".
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
            RelativeLayout container = new RelativeLayout(MyQuestion_Activity.this);  
            container.setPadding(0, 5, 0, 5);
            container.setGravity(Gravity.CENTER_VERTICAL);
            //加入一个图片
      
            ImageView icon = new ImageView(MyQuestion_Activity.this);
            icon.setBackgroundResource(R.drawable.ico_3);
            
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(lp);
            mp.setMargins(0,0,30,0);//左上右下
            lp = new RelativeLayout.LayoutParams(mp);          
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);    //让图片右对齐
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);  //图片垂直居中
            icon.setLayoutParams(lp);
            // The id lets the count text be placed LEFT_OF this icon.
            icon.setId(ID_BTN2);
            
            TextView textView = new TextView(MyQuestion_Activity.this);
            textView.setSingleLine(true);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(20.0f);
            
            textView.setEllipsize(TextUtils.TruncateAt.END);//省略结尾  
            textView.setText(getGroup(groupPosition).toString());

            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
            ViewGroup.MarginLayoutParams mp2 = new ViewGroup.MarginLayoutParams(lp2); 
            mp2.setMargins(0,0,30,0);  
            lp2 = new RelativeLayout.LayoutParams(mp2);    
            lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);    
            lp2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);  
            textView.setPadding(20,5,40,5);//分类的2边
            textView.setLayoutParams(lp2);
			
			/**加入个数**/
			TextView textview_content = new TextView(MyQuestion_Activity.this);
			// The count comes from getChildrenCount, so it matches the rows under this group, and
			// shows 0 for an empty one.
			textview_content.setText(""+getChildrenCount(groupPosition));
			textview_content.setSingleLine(true);
			textview_content.setTextColor(Color.BLACK);
			textview_content.setTextSize(20.0f);
			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
            ViewGroup.MarginLayoutParams mp3 = new ViewGroup.MarginLayoutParams(lp3); 
            mp3.setMargins(20, 0, 10, 0);  
            lp3 = new RelativeLayout.LayoutParams(mp3);    
            lp3.addRule(RelativeLayout.LEFT_OF,ID_BTN2);  //设置其位于id为2按钮的左边;
            lp3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            textview_content.setPadding(0,5,0,5);
            textview_content.setLayoutParams(lp3);
			container.addView(icon);
			container.addView(textView);
			container.addView(textview_content);
			
			return container;
		}

		@Override
		public boolean hasStableIds() {
			
			return true;
		}

		/**
		 * Returning true lets the child-click listener set in reloadListData receive taps.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			
			return true;
		}
		 
	}

	/**
	 * Dispatches on networkKey. A success value other than "1" dismisses the dialog and toasts the
	 * server's message. A null response toasts a network error.
	 */
	@Override
	public void getResponseResult(String responseStr) {
		if (responseStr != null){
			JSONObject json;
			try {
				// A malformed body, or a missing "success", "items", "tid" or "title", throws and
				// shows the generic toast, and the loading dialog is dismissed.
				json = new JSONObject(responseStr);
				if (json != null){
					String success = json.getString("success");
					// trim() lets a padded value such as " 1 " count as success.
					if (success != null && success.trim().equals("1"))
					{
						
						// Pending list: fills unsolvedArray, then switches to key 1 and fetches
						// the solved list. The dialog stays up across both requests because this
						// branch does not dismiss it.
						if (networkKey == 0){
							JSONArray items = json.getJSONArray("items");
							// With no items, unsolvedArray is left as it was, which is null on the
							// first load, and group 0 shows empty.
							if (items != null && items.length() > 0){
								int itemcount = items.length();
								unsolvedArray = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < itemcount; i++){
									JSONObject obj = (JSONObject) items.get(i);
									String tid = obj.getString("tid");
									String title = obj.getString("title");
				
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("tid", tid);
									map.put("title", title);
		
									unsolvedArray.add(map);
								}
							}
							networkKey = 1;
							startNetwork(-1);
						}else if (networkKey == 1 ){
							JSONArray items = json.getJSONArray("items");
							if (items != null && items.length() > 0){
								int itemcount = items.length();
								solvedArray = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < itemcount; i++){
									JSONObject obj = (JSONObject) items.get(i);
									String tid = obj.getString("tid");
									String title = obj.getString("title");
				
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("tid", tid);
									map.put("title", title);
		
									solvedArray.add(map);
								}
							}
							reloadListData();
							if (loading != null)
							{
								loading.dismiss();
							}
						}else if (networkKey == 2){
							// For detail requests "items" is a single object, not an array; its
							// title and answer go to QuestionDetail_Activity.
							JSONObject items = json.getJSONObject("items");
							System.out.println("items___+++++++"+items);
							if (items != null){
								String title = items.getString("title");
								String answer = items.getString("answer");			
								
								Intent intent = new Intent();
								intent.setClass(this,QuestionDetail_Activity.class);
								intent.putExtra("title", title);
								intent.putExtra("answer", answer);
								startActivity(intent);
								
							}
							if (loading != null)
							{
								loading.dismiss();
							}
						}else if (networkKey == 3){
							System.out.println("请问点击成功了呢 点击成功了呢？~！！！");
							JSONObject items = json.getJSONObject("items");
							if (items != null){
								String title = items.getString("title");
								System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!items___+++++++"+items);
								String pic = items.getString("pic");
								System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!answer+++++++"+pic);
								String question = items.getString("question");
								
								Intent intent = new Intent();
								intent.setClass(this,QuestionDetailNo_Activity.class);
				
								intent.putExtra("title", title);
								intent.putExtra("pic", pic);
								intent.putExtra("question", question);
									
								startActivity(intent);
								
							}
							if (loading != null)
							{
								loading.dismiss();
							}
						}
									
					}else{
						if (loading != null)
						{
							loading.dismiss();
						}
						// If "message" is missing, getString throws and the catch shows the
						// generic toast instead.
						String message = json.getString("message");
						if(message == null) {
							message = "未知原因";
						}
						Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					}
				}
				
			} catch (Exception e) {
				if (loading != null)
				{
					loading.dismiss();
				}
				Toast.makeText(this, "与服务器交互异常，请稍后再尝试重新请求", Toast.LENGTH_SHORT).show();
			}
		}else{
			// Reached when the task delivered no body.
			Toast.makeText(this, "联网返回失败，请重新尝试", Toast.LENGTH_SHORT).show();
			if (loading != null)
			{
				loading.dismiss();
			}
		}
		
	}

	/**
	 * ITask callback: closes the dialog and drops the task reference, so the dialog's cancel
	 * listener no longer acts on it.
	 */
	@Override
	public void cancelNetwork() {
		if (loading != null)
		{
			loading.dismiss();
		}
		mt = null;
		
	}

	/**
	 * Nothing to do here, because startNetwork shows the dialog before the task starts.
	 */
	@Override
	public void preExecute() {
		
	}
	
	/**
	 * The dialog is created once and reused. Cancelling it cancels the running task.
	 */
	private void showLoading()
	{
		if (loading == null)
		{
			loading = new LoadingDialog(this);
			loading.setCanceledOnTouchOutside(false);
			loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
						if (mt != null)
						{
							mt.cancel(true);
							mt = null;
						}
				}
				
			});
		}
		loading.show();
	}
	
	/**
	 * Fills a GlobalInfo URL template for the current networkKey, shows the dialog and starts a
	 * MyTask with this activity as its ITask. position is used only by keys 2 and 3, as an index
	 * into the array its group was built from.
	 */
	private void startNetwork(int position)
	{
		String temp = null;
		if (networkKey == 0){
			//未解决问题列表
			temp = GlobalInfo.myquestionlistApi.replaceFirst("isreplyReplace", "0");
			// Only the list requests carry GlobalInfo.signature; the detail requests fill just the
			// tid. replaceFirst takes the placeholder as a regex and changes only its first match.
			temp = temp.replaceFirst("signatureReplace", GlobalInfo.signature);
		}else if(networkKey == 1){
			//已解决问题列表
			temp = GlobalInfo.myquestionlistApi.replaceFirst("isreplyReplace", "1");
			temp = temp.replaceFirst("signatureReplace", GlobalInfo.signature);
		}else if(networkKey == 2){
			// The solved-question detail uses solvedArray, and key 3 below uses
			// unsolvedArray.
			String tid = solvedArray.get(position).get("tid");
			//已解决的问题详情
			temp = GlobalInfo.showquestionApi.replaceFirst("tidReplace", tid);
		}else if(networkKey == 3){
			// Same detail template as key 2; only the array the tid comes from differs.
			String tid = unsolvedArray.get(position).get("tid");
			System.out.println("tid++++++++++++++---------"+tid);
			//未解决的问题详情
			temp = GlobalInfo.showquestionApi;
			System.out.println("temp++++++++++++++---------"+temp);
			temp = temp.replaceFirst("tidReplace", tid);
			System.out.println("temp第二个++++++++++++++---------"+temp);
		}

		//联网
		StringBuffer sb = new StringBuffer("https://api.clinic.example/");
		// The filled template is appended to the fixed base address.
		sb.append(temp);
		
		// The dialog is shown before the task starts, so cancelling it can stop the request while
		// it runs.
		showLoading();
		
		// A new task for each request; mt holds it for the cancel listener.
		mt = new MyTask(sb.toString(),"",this);
		System.out.println("MT____+"+mt);
		mt.execute();
	}

}
