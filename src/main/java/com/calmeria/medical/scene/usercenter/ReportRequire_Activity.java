/*
 * Lets the user look up lab reports in one of three modes: by specimen number, typed or filled
 * from a barcode scan; by sampling date range; or by test date range. The mode tabs set searchType
 * and swap the scan and date panels. The date buttons open Activity_Calendar, and onResume copies
 * a date found in GlobalInfo's year, month and day fields into the start or end button. The search
 * button checks the range with time() in the date modes, then startNetwork fills a URL template
 * and runs MyTask. Its callback, getResponseResult, turns the JSON items into maps in
 * GlobalInfo.reportItems and opens ReportList_Activity.
 */
package com.calmeria.medical.scene.usercenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.calmeria.medical.utils.Utils;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITask so MyTask can report back through preExecute, getResponseResult and
 * cancelNetwork.
 */
public class ReportRequire_Activity extends Activity implements Delegate_BottomBar,ITask {
    
	private BottomBar bottombar;
	private ImageButton backbt;
	private Button in_bt;
	private Button leftbt;
	private Button rightbt;
	private Button searchbt;
	private Button scan_bt;
	private TextView timetype;
	
	private EditText input_et;
	/**
	 * 0 means specimen number, 1 sampling time and 2 test time; the value picks both the URL
	 * template and the type tag stored with each result row.
	 */
	private int searchType;//默认是送检验编号
	private RelativeLayout time_layout;
	private RelativeLayout scan_layout;
	
	/**
	 * The text of these two buttons is the date string sent in the query, in the year-month-day
	 * form built in onResume.
	 */
	private Button starttimebt;
	private Button  endtimebt;
	
	private String endtime;
	private String starttime;
	/**
	 * The numeric parts of the chosen dates are kept beside the button text because time()
	 * compares these fields, not the text; they stay 0 until a date is applied.
	 */
	private int startMonth;
	private int startDay;
	private int startYear;
	private int endMonth;
	private int endDay;
	private int endYear;
	
	
	/**
	 * This is 0 when the start button opened the calendar and 1 for the end button; onResume uses
	 * it to decide which date the shared fields fill.
	 */
	private int daybuttonindex;
	
	private LoadingDialog loading;
	/**
	 * Holds the running task, or null when there is none; the dialog's cancel listener checks it
	 * before cancelling.
	 */
	private MyTask mt;
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportrequire);
        
        initView();
        
        // Opens CaptureActivity with request code 0; its result comes back in onActivityResult.
        scan_bt = (Button)findViewById(R.id.scan_bt);
        scan_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 Intent openCameraIntent = new Intent(ReportRequire_Activity.this,CaptureActivity.class);  
				    startActivityForResult(openCameraIntent, 0);
			}
        });
    }
    
    /**
     * 处理扫描结果  
     */ 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        
        // Only a successful scan changes the field; the decoded text from the "result" extra
        // replaces whatever was typed.
        if (resultCode == RESULT_OK) {  
            Bundle bundle = data.getExtras();  
            String scanResult = bundle.getString("result");  
            input_et.setText(scanResult);
        }  
    }  

 
    
    public void onResume(){
    	super.onResume();

    	
    	// All three shared parts must be non-null and non-empty, otherwise nothing is applied on
    	// this resume.
    	if(GlobalInfo.strYear!=null&&!GlobalInfo.strYear.equals("")&&GlobalInfo.strMonth!=null&&!GlobalInfo.strMonth.equals("")&&GlobalInfo.strDay!=null&&!GlobalInfo.strDay.equals("")){
    		
    		// The parts are joined with no padding, so a month part "5" and a day part "7" end the
    		// text with "-5-7".
    		StringBuffer sb = new StringBuffer();
    		sb.append(GlobalInfo.strYear);
    		sb.append("-");
    		sb.append(GlobalInfo.strMonth);
    		sb.append("-");
    		sb.append(GlobalInfo.strDay);
    		
    		if(daybuttonindex == 0){
    			starttimebt.setText(sb.toString());
    			
    			// The parts must be decimal integers, since parseInt throws on anything else.
    			startYear = Integer.parseInt(GlobalInfo.strYear);
    			startMonth= Integer.parseInt(GlobalInfo.strMonth);
    			startDay = Integer.parseInt(GlobalInfo.strDay);
    			
    		}else{
    			endtimebt.setText(sb.toString());
    			
    			endYear = Integer.parseInt(GlobalInfo.strYear);
    			endMonth= Integer.parseInt(GlobalInfo.strMonth);
    			endDay = Integer.parseInt(GlobalInfo.strDay);
    			
    			
    		}
    			
    		// Clearing the shared fields makes each picked date apply once; a later resume with no
    		// new pick leaves both buttons as they are.
    		GlobalInfo.strYear = "";
    		GlobalInfo.strMonth = "";
    		GlobalInfo.strDay = "";
    	}
    	
    
    } 

	private void initView(){
		bottombar = (BottomBar)findViewById (R.id.bottom_bar);
		bottombar.delegate = this;
		// Index 4 marks this screen's tab, and bottomBarClicked has no branch for it.
		bottombar.setButtonSelected(4);
		
		input_et = (EditText)findViewById(R.id.input_bt);
		
		backbt = (ImageButton)findViewById(R.id.back_bt);
		leftbt = (Button)findViewById(R.id.left_bt);
		in_bt = (Button)findViewById(R.id.in_bt);
		rightbt = (Button)findViewById(R.id.right_bt);
		searchbt = (Button)findViewById(R.id.search_bt);
		
		starttimebt = (Button)findViewById(R.id.starttime_bt);
		endtimebt = (Button)findViewById(R.id.endtime_bt);
		
		
		backbt.setOnClickListener(clickListenter);
		in_bt.setOnClickListener(clickListenter);
		leftbt.setOnClickListener(clickListenter);
		rightbt.setOnClickListener(clickListenter);
		searchbt.setOnClickListener(clickListenter);
		
		starttimebt.setOnClickListener(clickListenter);
		endtimebt.setOnClickListener(clickListenter);
		 
		timetype =(TextView)findViewById(R.id.timetype_text);
		
		time_layout = (RelativeLayout)findViewById (R.id.time_layout);
		scan_layout = (RelativeLayout)findViewById (R.id.scan_layout);
		
	
	
}

	
	/**
	 * Indices 0 to 3 each start another section as a new activity on top of this one; any other
	 * index does nothing.
	 */
	@Override
	public void bottomBarClicked(int index) {
		
		if(index == 0){
			Intent intent = new Intent();
			intent.setClass(this, SearchDetail_Activity.class);
			startActivity(intent);
			
		}else if(index == 1){
			Intent intent = new Intent();
			intent.setClass(this, Clinical_Activity.class);
			startActivity(intent);
			
		}else if(index == 2){
			Intent intent = new Intent();
			intent.setClass(this, Question_Activity.class);
			startActivity(intent);
			
		}else if(index == 3){
			Intent intent = new Intent();
			intent.setClass(this, HealthInformation_Activity.class);
			startActivity(intent);
			
		}
		
	}
	
	

/**
 * One listener serves every button and dispatches by comparing the clicked view with the stored
 * fields.
 */
View.OnClickListener clickListenter = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if(view == backbt){
				
				finish();
				
			}else if(view ==in_bt){
				// Number mode hides the date panel and shows the scan panel; each tab's highlight
				// is shown by swapping its background and text colour.
				searchType = 0;
				
				in_bt.setBackgroundResource(R.drawable.tabbg_over);
				in_bt.setTextColor(Color.parseColor("#ffffff"));
				
				leftbt.setBackgroundResource(R.drawable.tabbg);
				leftbt.setTextColor(Color.parseColor("#666666"));
				
				rightbt.setBackgroundResource(R.drawable.tabbg);
				rightbt.setTextColor(Color.parseColor("#666666"));
				
				time_layout.setVisibility(View.GONE);
				scan_layout.setVisibility(View.VISIBLE);
				
			}else if(view == leftbt){
				searchType = 1;
				leftbt.setBackgroundResource(R.drawable.tabbg_over);
				leftbt.setTextColor(Color.parseColor("#ffffff"));
				
				rightbt.setBackgroundResource(R.drawable.tabbg);
				rightbt.setTextColor(Color.parseColor("#666666"));
				
				in_bt.setBackgroundResource(R.drawable.tabbg);
				in_bt.setTextColor(Color.parseColor("#666666"));
				
				// Only the label differs between modes 1 and 2; both use the same two date buttons
				// and fields, so a range chosen in one mode carries over.
				timetype.setText("采样时间：");
				
				scan_layout.setVisibility(View.GONE);
				time_layout.setVisibility(View.VISIBLE);
				
				// The range is checked whenever a date mode is chosen; here time() only shows
				// its toast, and the search button refuses a range that it rejects.
				time();
			
			}else if(view == rightbt){
				searchType= 2;
				
				leftbt.setBackgroundResource(R.drawable.tabbg);
				leftbt.setTextColor(Color.parseColor("#666666"));
				
				rightbt.setBackgroundResource(R.drawable.tabbg_over);
				rightbt.setTextColor(Color.parseColor("#ffffff"));
				
				in_bt.setBackgroundResource(R.drawable.tabbg);
				in_bt.setTextColor(Color.parseColor("#666666"));
				
				timetype.setText("测定时间：");
				
				scan_layout.setVisibility(View.GONE);
				time_layout.setVisibility(View.VISIBLE);
				
				time();
			}
			else if(view == starttimebt){
				daybuttonindex = 0;
				Intent intent = new Intent();
				intent.setClass(ReportRequire_Activity.this, Activity_Calendar.class);
				startActivity(intent);
				
				
			
			}else if (view == endtimebt){
				
				
				daybuttonindex = 1;
				Intent intent = new Intent();
				intent.setClass(ReportRequire_Activity.this, Activity_Calendar.class);
				startActivity(intent);
			}

			else if(view == searchbt){
				// The || short-circuits, so number mode skips time() and needs no dates.
				if(searchType == 0 || time()){
					startNetwork();
				}
			}
		}
		
	};
	
	
	
	

	
/**
 * Validates the chosen range: the start must not be after the end, and the span must be at most
 * three months by calendar month and day. Across a year boundary the months of the year gap are
 * counted too, so Nov 20 to Feb 20 is three months. Returns false, after its toast, when the range
 * is refused.
 */
private boolean time(){
	//开始时间
	 this.starttime = this.starttimebt.getText().toString();
	//结束时间
	 this.endtime = this.endtimebt.getText().toString();
		
	// An empty button text means no date has been applied to it yet.
	if (this.starttime == null || this.starttime.equals("")){
		Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
		return false;
	}else if (this.endtime == null || this.endtime.equals("")){
		Toast.makeText(this, "请选择截止时间", Toast.LENGTH_SHORT).show();
		return false;
		
	}else if(startYear > endYear){
		Toast.makeText(this, "开始与截止时间不正确，开始时间不能晚于截止时间", Toast.LENGTH_SHORT).show();
		return false;
	}else if (startYear < endYear){
		
		// The months of the year gap count as well.
		int months = (endYear - startYear) * 12 + endMonth - startMonth;
		// For example, Oct 5 to Jan 5 gives months = 12 + 1 - 10 = 3 and startDay - endDay = 0, so
		// it is accepted, while Oct 5 to Jan 6 gives -1 and is refused.
		if(months > 3){
			Toast.makeText(this, "开始与截止时间间隔不能超出3个月，请重新选择时间", Toast.LENGTH_SHORT).show();
			return false;
		}else if(months == 3 && startDay - endDay  <0){
			Toast.makeText(this, "开始与截止时间间隔不能超出3个月，请重新选择时间", Toast.LENGTH_SHORT).show();
			return false;
		}
		
	} else{
			// In the same year, months are compared first, and at exactly three months the day
			// decides: Mar 10 to Jun 10 passes, while Mar 10 to Jun 11 is refused.
			if (startMonth > endMonth){
				Toast.makeText(this, "开始与截止时间不正确，开始时间不能晚于截止时间", Toast.LENGTH_SHORT).show();
				return false;
			}else if(endMonth - startMonth>3){
				Toast.makeText(this, "开始与截止时间间隔不能超出3个月，请重新选择时间", Toast.LENGTH_SHORT).show();
				return false;
			}else if (endMonth - startMonth==3){
				 if(startDay - endDay  <0){
					Toast.makeText(this, "开始与截止时间间隔不能超出3个月，请重新选择时间", Toast.LENGTH_SHORT).show();
					return false;
				}
			}else{
					if(startDay > endDay){
						Toast.makeText(this, "开始与截止时间不正确，开始时间不能晚于截止时间", Toast.LENGTH_SHORT).show();
						return false;
					}
			}
		}
	
	return true;
}
	
private void startNetwork(){
	
	// Re-reads the button texts so the query uses what is shown, including in number mode where
	// time() was not called.
	this.starttime = this.starttimebt.getText().toString();
	this.endtime = this.endtimebt.getText().toString();	
	
	String temp = null;
	// searchType only takes the values 0, 1 and 2 in this class, so one of the three branches
	// always sets temp.
	if(searchType == 0 ){
		System.out.println("code+++++++++++++++++=" + input_et.getText().toString());
		 temp = GlobalInfo.queryybidlistApi;
		 // replace swaps every occurrence of the token, while the date tokens below use
		 // replaceFirst, which treats its second argument as a regex replacement, so a '$' or '\'
		 // in the value would be interpreted specially. The typed code is URL-encoded.
		 temp =  temp.replace("ybidReplace", Utils.encodeString(input_et.getText().toString()));
		 System.out.println("temp+++++++++++++++++=" + temp);
		
	}
	else if(searchType == 1 ){
		 temp = GlobalInfo.querysamplelistApi;
		 System.out.println("temp+++++++++++++++++=" + temp);
		 temp =  temp.replaceFirst("cystartReplace", starttime);
		 temp =  temp.replaceFirst("cyendReplace", endtime);
		
	}
	else if(searchType == 2){
		 temp = GlobalInfo.querytestlistApi;
		 System.out.println("temp+++++++++++++++++=" + temp);
		 temp =  temp.replaceFirst("cdstartReplace", starttime);
		 temp =  temp.replaceFirst("cdendReplace", endtime);
	}
	
	// Applied to every mode's template; if the token is absent, the string stays unchanged.
	temp =  temp.replaceFirst("usernameReplace", GlobalInfo.username);
	
	// The filled template is appended to the fixed base address to form the request URL.
	StringBuffer sb = new StringBuffer("https://api.lab-reports.example/");
	sb.append(temp);
	
	System.out.println("temp++++" + temp);
	
	// The dialog is shown before the task starts and is dismissed in getResponseResult or
	// cancelNetwork.
	showLoading();
	// Passes this as the ITask that receives the task's outcome.
	mt = new MyTask(sb.toString(),"" ,this);
	mt.execute();
	
}
/**
 * A null response only shows a retry toast. Otherwise the JSON needs success "1" and a non-empty
 * items array before the list screen opens.
 */
@Override
public void getResponseResult(String responseStr){
	if(responseStr != null){
		if (loading != null){
			loading.dismiss();
		}
		
		try{
			JSONObject json = new JSONObject(responseStr);
			if ( json != null){
				
				String success = json.getString("success");
				// success is compared as trimmed text, so " 1 " also counts.
				if (success != null && success.trim().equals("1")){
					
					JSONArray items = json.getJSONArray("items");
					if (items != null && items.length() > 0){
					
						int itemcount = items.length();
						ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
						for (int i=0; i <itemcount; i++){
								
								// Each item must hold all nine fields, because a missing key makes
								// getString throw and the catch below then shows a generic server
								// error instead of a partial list.
								JSONObject obj = (JSONObject) items.get(i);
								
								String ybid = obj.getString("ybid");
								String brxm = obj.getString("brxm"); 
								String brnl = obj.getString("brnl");
								String cyrq = obj.getString("cyrq");
								String sjys = obj.getString("sjys");
								String bblx = obj.getString("bblx");
								String cdrq = obj.getString("cdrq");
								String yqdh = obj.getString("yqdh");
								String ybbh = obj.getString("ybbh");
							
								
								HashMap<String, String> map = new HashMap<String, String>();
								// The type tag records which mode produced the row: yb, cy or cd.
								if(searchType == 0){
									map.put("type", "yb");
								}else if(searchType == 1){
									map.put("type", "cy");
								}else if (searchType == 2){
									map.put("type", "cd");
								}
								
								map.put("ybid", ybid);
								map.put("brxm", brxm);
								map.put("brnl", brnl);
								map.put("cyrq", cyrq);
								map.put("sjys", sjys);
								map.put("bblx", bblx);
								map.put("cdrq", cdrq);
								map.put("yqdh", yqdh);
								map.put("ybbh", ybbh);
								arraylist.add(map);
						}
						// The list goes to ReportList_Activity through the shared GlobalInfo
						// field, replacing any earlier result, not through the intent.
						GlobalInfo.reportItems = arraylist;
						Intent intent = new Intent();
						intent.setClass(this, ReportList_Activity.class);
						startActivity(intent);
						
					
					}else{
						Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
						
					}
				}else{
					// A failed response with no message key also throws and ends in the generic
					// toast.
					String message = json.getString("message");
					if (message == null){
						message = "未知原因";
					}
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			}
		}catch (Exception e){
			
			Toast.makeText(this, "与服务器交互异常，请稍后再尝试重新请求", Toast.LENGTH_SHORT).show();
		}
		
	}else{
		Toast.makeText(this, "联网返回失败，请重新尝试", Toast.LENGTH_SHORT).show();
		if (loading != null){
			loading.dismiss();
		}
		
	}
}

@Override
public void preExecute() {
}


/**
 * Dismisses the dialog and drops the task reference, so a later cancel of the dialog finds no task
 * to cancel.
 */
@Override
public void cancelNetwork() {
	if (loading != null){
		loading.dismiss();
	}
	mt =null;
}

/**
 * Builds the dialog once and reuses it for later searches; touches outside it are ignored, so only
 * cancelling it, for example with Back, closes it early.
 */
private void showLoading(){
	if (loading == null){
		
		loading = new LoadingDialog(this);
		loading.setCanceledOnTouchOutside(false);
		loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels the task; the screen then closes.
				if (mt != null){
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
