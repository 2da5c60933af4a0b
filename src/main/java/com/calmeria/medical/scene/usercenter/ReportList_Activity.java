/*
 * Lists the reports held in GlobalInfo.reportItems and, when a row is tapped, fetches that
 * report's detail rows from a server and opens ReportResult_Activity. initView builds the adapter
 * over listData and fills it through reloadListContent. A tap goes to startNetwork, which records
 * the row in currentPosition, fills the placeholders of GlobalInfo.querysamplelistdetailApi, shows
 * the loading dialog and starts a MyTask with this activity as its callback. getResponseResult
 * parses the JSON reply, stores the detail rows in GlobalInfo.reportDetailItems and passes the
 * tapped row's summary fields as extras.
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
import com.calmeria.medical.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Delegate_BottomBar to receive bottom bar taps, and ITask so it can be handed to
 * MyTask to receive the request's outcome.
 */
public class ReportList_Activity extends Activity implements Delegate_BottomBar, ITask{

	private BottomBar bottombar;// 底部按钮组
	
	private ImageButton backbt;// 返回按钮
	private ListView list;
	
	private List<Map<String, String>> listData;// 列表数据
	private SimpleAdapter listAdapter;// 列表适配器
	private LoadingDialog loading;// 加载界面
	private MyTask mt;// 长任务线程
	
	/**
	 * Index into GlobalInfo.reportItems of the row last tapped; getResponseResult reads it when
	 * building extras, so a second tap before the first reply arrives changes which row's summary
	 * is sent.
	 */
	private int currentPosition;
	
	/**
	 * The back button is the only view given this listener.
	 */
	View.OnClickListener clickListenter = new View.OnClickListener(){
		public void onClick(View v) {
			if(v == backbt){
				finish();
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reportlist);
		initView();
	}
	
	/**
	 * 活动获取焦点时执行的方法
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化活动
	 */
	private void initView() {
		//设置底部按钮/
		bottombar = (BottomBar)findViewById(R.id.bottom_bar);
        bottombar.delegate = this;
        // Number 4 matches none of the branches in bottomBarClicked, so selecting it starts
        // nothing.
        bottombar.setButtonSelected(4);
  
		// 设置返回按钮
		backbt = (ImageButton) findViewById(R.id.back_bt);
		backbt.setOnClickListener(clickListenter);
		
		list = (ListView)findViewById(R.id.list);
		// 初始化报告列表
		listData = new ArrayList<Map<String, String>>();
		// The six keys map in order onto the six view ids, so each map that reloadListContent
		// builds must use exactly these keys.
		listAdapter = new SimpleAdapter(this, listData, R.layout.liststyle6, 
    			new String[]{"id","name", "age","date", "doctorname", "sample"}, 
    			new int[]{R.id.id_text, R.id.name_text, R.id.age_text, R.id.date_text, R.id.doctorname_text, R.id.sample_text});
		list.setAdapter(listAdapter);
		list.setDivider(null);
		// Position equals the index in GlobalInfo.reportItems because listData is built from that
		// list in the same order.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				startNetwork(position);
			}
		});
		
		// The adapter is attached before loading, so notifyDataSetChanged in reloadListContent
		// refreshes the visible list.
		reloadListContent();
	}
	
	@Override
	public void bottomBarClicked(int number) {
		// Numbers 0 to 3 each start one screen on top of this one, which stays open; any other
		// number does nothing.
		if(number == 0){
			Intent intent = new Intent();
			intent.setClass(ReportList_Activity.this, SearchDetail_Activity.class);
			startActivity(intent);	
		}else if(number == 1){
			Intent intent = new Intent();
			intent.setClass(ReportList_Activity.this, Clinical_Activity.class);	
			startActivity(intent);	
		}
		else if(number == 2){
			Intent intent = new Intent();
			intent.setClass(ReportList_Activity.this, Question_Activity.class);
			startActivity(intent);	
		}
		else if(number == 3){
			Intent intent = new Intent();
			intent.setClass(ReportList_Activity.this, HealthInformation_Activity.class);		
			startActivity(intent);	
		}
	}
	
	/**
	 * 重新设置列表内容
	 */
	private void reloadListContent(){
		try
		{
			// With no report items the method returns and the list stays empty.
			if(GlobalInfo.reportItems == null || GlobalInfo.reportItems.size() < 1)
			{
				return;
			}
			
			// Each row copies six fields in a fixed order (ybid, brxm, brnl, cdrq, sjys, bblx),
			// and indexes 0 to 5 below rely on that order; a missing key gives a null entry.
			ArrayList<ArrayList<String>> listContent = new ArrayList<ArrayList<String>>();
			int itemcount = GlobalInfo.reportItems.size();
			for(int i=0;i<itemcount;i++)
			{
				ArrayList<String> tempstringlist = new ArrayList<String>();
				tempstringlist.add(GlobalInfo.reportItems.get(i).get("ybid"));
				tempstringlist.add(GlobalInfo.reportItems.get(i).get("brxm"));
				tempstringlist.add(GlobalInfo.reportItems.get(i).get("brnl"));
				tempstringlist.add(GlobalInfo.reportItems.get(i).get("cdrq"));
				tempstringlist.add(GlobalInfo.reportItems.get(i).get("sjys"));
				tempstringlist.add(GlobalInfo.reportItems.get(i).get("bblx"));
				listContent.add(tempstringlist);
			}
			
			if (listContent != null) {
	    		// 添加进listData
	    		if (listData == null) {
	    			listData = new ArrayList<Map<String, String>>();
	    		} else {
	    			// Clearing keeps the same list object the adapter was given; assigning a new
	    			// list would leave the adapter showing the old one.
	    			listData.clear();
	    		}
	    		for (int i = 0; i < listContent.size(); i++) {
	    			Map<String, String> tempData = new HashMap<String, String>();
	    			for (int j = 0; j < 6; j++) {
	    				tempData.put("id", listContent.get(i).get(0));
	    				tempData.put("name", listContent.get(i).get(1));
	    				tempData.put("age", listContent.get(i).get(2));
	    				tempData.put("date", listContent.get(i).get(3));
	    				tempData.put("doctorname", listContent.get(i).get(4));
	    				tempData.put("sample", listContent.get(i).get(5));
	    			}
	    			listData.add(tempData);
	    		}
	    		listAdapter.notifyDataSetChanged();
	    	}
		}catch(Exception e)
		{
			// Any exception is only printed, leaving listData with the rows added before the
			// failure.
			e.printStackTrace();
		}
	}
	
	private void startNetwork(int position)
	{	
		currentPosition = position;
		// yqdh and ybbh are used only for the request and never appear in the list.
		String cdrq = GlobalInfo.reportItems.get(position).get("cdrq");
		String yqdh = GlobalInfo.reportItems.get(position).get("yqdh");
		// All three values are passed through Utils.encodeString, which also turns a '$' or '\'
		// into %24 or %5C, so replaceFirst takes them literally.
		cdrq = Utils.encodeString(cdrq);
		yqdh = Utils.encodeString(yqdh);
		String ybbh = Utils.encodeString(GlobalInfo.reportItems.get(position).get("ybbh"));
		String api = GlobalInfo.querysamplelistdetailApi;
		// replaceFirst treats its first argument as a regex; these placeholder names contain no
		// special characters, so each matches literally, and only its first occurrence is
		// replaced.
		api = api.replaceFirst("cdrqReplace", cdrq);
		api = api.replaceFirst("yqdhReplace", yqdh);
		api = api.replaceFirst("ybbhReplace", ybbh);
		StringBuffer sb = new StringBuffer("https://reports.example/");  
		sb.append(api);
		// The dialog is shown, and mt assigned, before execute so that the dialog's cancel
		// listener can reach the running task.
		showLoading();
		mt = new MyTask(sb.toString(), "", this);
		mt.execute();
	}
	
	/**
	 * Nothing to do here; startNetwork already shows the dialog.
	 */
	@Override
	public void preExecute() {
	}

	@Override
	public void getResponseResult(String resultString) 
	{
		// A null result means the request failed; both branches dismiss the dialog.
		if(resultString != null)
		{
			if(loading!=null)
			{
				loading.dismiss();
			}
			
			try
			{
				JSONObject json = new JSONObject(resultString);
				if(json != null)
				{
					// getString throws if "success" is absent, which lands in the catch below;
					// only "1" after trimming counts as success.
					String success = json.getString("success");
					if(success!=null&&success.trim().equals("1"))
					{
						JSONArray items = json.getJSONArray("items");
						if(items!=null&&items.length()>0)
						{
							int itemcount = items.length();
							ArrayList<HashMap<String, String>> reportDetailItems = new ArrayList<HashMap<String, String>>();
							for(int i=0;i<itemcount;i++)
							{
								// Each item must carry all five keys as values getString can read,
								// otherwise the exception abandons the whole reply and nothing is
								// stored.
								JSONObject obj = (JSONObject)items.get(i);
								String xm = obj.getString("xm");
								String jg = obj.getString("jg");
								String ckz = obj.getString("ckz");
								String dw = obj.getString("dw");
								String gdbz = obj.getString("gdbz");
								
								HashMap<String, String> tempMap = new HashMap<String, String>();
								tempMap.put("xm", xm);
								tempMap.put("jg", jg);
								tempMap.put("ckz", ckz);
								tempMap.put("dw", dw);
								tempMap.put("gdbz", gdbz);
								
								reportDetailItems.add(tempMap);
								System.out.println("arraylist这一次是真的+++++==="+reportDetailItems);
							}
							// Detail rows are passed through this static field, while only the
							// summary strings travel as Intent extras.
							GlobalInfo.reportDetailItems = reportDetailItems;
							Intent intent = new Intent();
							// currentPosition still refers to the row whose tap started this
							// request.
							String id = GlobalInfo.reportItems.get(currentPosition).get("ybid");
							String name = GlobalInfo.reportItems.get(currentPosition).get("brxm");
							String age = GlobalInfo.reportItems.get(currentPosition).get("brnl");
							String date = GlobalInfo.reportItems.get(currentPosition).get("cdrq");
							String doctorname = GlobalInfo.reportItems.get(currentPosition).get("sjys");
							String sample = GlobalInfo.reportItems.get(currentPosition).get("bblx");
							
							intent.putExtra("id", id);
							intent.putExtra("name", name);
							intent.putExtra("age", age);
							intent.putExtra("date", date);
							intent.putExtra("doctorname", doctorname);
							intent.putExtra("sample", sample);
							
							intent.setClass(ReportList_Activity.this, ReportResult_Activity.class);
							startActivity(intent);
						}
						else
						{
							Toast.makeText(ReportList_Activity.this, "没有数据", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						// If the reply has no "message" key, getString throws and the generic
						// error toast below is shown instead.
						String message = json.getString("message");
						if(message == null)
						{
							message = "未知原因";
						}
						Toast.makeText(ReportList_Activity.this, message, Toast.LENGTH_SHORT).show();
					}
				}
			}
			catch(Exception e)
			{
				// Catches malformed JSON, missing keys and wrongly typed values alike.
				Toast.makeText(ReportList_Activity.this, "与服务器交互异常，请稍后再尝试重新请求", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(ReportList_Activity.this, "联网返回失败，请重新尝试", Toast.LENGTH_SHORT).show();
			if(loading!=null)
			{
				loading.dismiss();
			}
		}
		
	}

	@Override
	public void cancelNetwork() {
		if(loading!=null)
		{
			loading.dismiss();
		}
		mt = null;
	}
	
	private void showLoading() {
    	// The dialog is created once and reused, so its settings and cancel listener are applied
    	// only on first use.
    	if(loading == null) {
    		loading = new LoadingDialog(this);
			loading.setCanceledOnTouchOutside(false);// 设置点击屏幕让无效，按返回键取消show界面
			loading.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling with the back key cancels the task and closes this screen.
					if(mt!=null){
						mt.cancel(true);
						mt = null;
					}
					ReportList_Activity.this.finish();
				}
    		});
    	}
    	loading.show();
    }
}
