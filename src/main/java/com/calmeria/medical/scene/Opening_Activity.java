/*
 * Shows a splash layout, waits two seconds on a background thread, then loads a keyword list and
 * opens Search_Activity_of_My. run() sleeps and posts GUIUPDATEIDENTIFIER to myHandler, whose
 * handleMessage calls startNetwork() on the UI thread. When Utils.goodNet returns false,
 * startNetwork() builds the list from GlobalInfo.hotKeyword and GlobalInfo.hotString. Otherwise it
 * shows the loading dialog and starts a MyTask whose reply arrives in getResponseResult. Both
 * paths store the list in GlobalInfo.keywordItems before starting the search screen and finishing
 * this one, while mt and loading are shared by the request, the dialog's cancel listener and
 * cancelNetwork().
 */
package com.calmeria.medical.scene;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calmeria.medical.R;
import com.calmeria.medical.net.ITask;
import com.calmeria.medical.net.MyTask;
import com.calmeria.medical.scene.search.Search_Activity_of_My;
import com.calmeria.medical.utils.GlobalInfo;
import com.calmeria.medical.utils.LoadingDialog;
import com.calmeria.medical.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class Opening_Activity extends Activity implements ITask, Runnable{
	/** Message code posted by run() after the delay. */
	protected static final int GUIUPDATEIDENTIFIER =0x101;
	/**
	 * The request in flight. It is set in startNetwork() and set back to null when the dialog is
	 * cancelled or cancelNetwork() runs, so a non-null value means there is a task the cancel
	 * listener can still stop.
	 */
	private MyTask mt;
	/**
	 * Created on the first showLoading() call and reused after that, so it stays null until a
	 * request has been started.
	 */
	private LoadingDialog loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_opening);
		// The activity itself is the Runnable, so the sleep in run() happens off the UI thread and
		// the layout is drawn at once.
		new Thread(this).start();
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		// Runs on every resume; on first launch it comes right after onCreate started the delay
		// thread, so it normally finishes before startNetwork() reads GlobalInfo two seconds
		// later.
		GlobalInfo.initValue();
	}



	/**
	 * Created on the UI thread, so startNetwork() and the dialogs and toasts it shows always run
	 * on the main thread. A screen that was closed or destroyed during the wait starts nothing.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
	                case GUIUPDATEIDENTIFIER:
	                	if (!isFinishing() && !isDestroyed())
	                		startNetwork();
	                	break;
			}
			super.handleMessage(msg);
		}
	};
	
	/* 模拟2秒延时 */
	@Override
	public void run() {
		try {
			Thread.sleep(2000);	
			Message m = new Message();
			m.what = GUIUPDATEIDENTIFIER;
			myHandler.sendMessage(m);	
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	 /**
	  * Returns true only when an active NetworkInfo exists and reports isAvailable(); in every
	  * other case it shows a toast and returns false. startNetwork() calls Utils.goodNet, not this
	  * method.
	  */
	 public boolean hasNetwork(Context context) {
         
		 	boolean flag=false;
	         //获得手机所有连接管理对象（包括对wi-fi,net等连接的管理）
	         ConnectivityManager con=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	         //获得网络连接信息
	         NetworkInfo workinfo=con.getActiveNetworkInfo();
	         
	         if(workinfo!=null && workinfo.isAvailable()){
	        	 flag=true;
	         }else{
	        	 Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
	         }
	         return flag;
	 }
	
	
	private void startNetwork(){
		
		boolean isnetwork=Utils.goodNet(this);
		if(!isnetwork){						//没网络，则取静态数据进行显示
			
				// The two strings are parallel lists split on ';'. For example "a;b" with "x;y"
				// gives two maps, one with detailid a and keyword x and one with detailid b and
				// keyword y.
				String[] hotkey=GlobalInfo.hotKeyword.split(";");
				String[] hotStr=GlobalInfo.hotString.split(";");
				if(hotkey!=null && hotStr!=null){
					// When the counts differ, no list is built and no navigation happens.
					if(hotkey.length==hotStr.length){
						int itemcount=hotkey.length;
						ArrayList<HashMap<String,String>> arraylist=new ArrayList<HashMap<String,String>>();
						for(int i=0;i<itemcount;i++){
							HashMap<String,String> map=new HashMap<String,String>();
							map.put("detailid", hotkey[i]);
							map.put("keyword", hotStr[i]);
							arraylist.add(map);
						}
						GlobalInfo.keywordItems=arraylist;
						Intent intent=new Intent();
						intent.setClass(this, Search_Activity_of_My.class);
						startActivity(intent);
						finish();
						return;
					}
				}
			
		}else{
			showLoading();
			// The request URL is the fixed base address followed by GlobalInfo.keywordsApi.
			StringBuffer sb=new StringBuffer("http://api.lab-service.example/");
			sb.append(GlobalInfo.keywordsApi);			//加载热门搜索的内容
			// Passing this makes the activity the ITask callback that receives the reply.
			mt=new MyTask(sb.toString(),"",this);
			mt.execute();
		}
	}

	@Override
	public void preExecute() {
		
	}

	@Override
	public void getResponseResult(String responseStr) {
		if(responseStr!=null){
			
			if(loading!=null){
				loading.dismiss();
			}
			try {
				JSONObject json = new JSONObject(responseStr);
				if(json!=null){
					// getString and getJSONArray throw when a key is absent, so a reply missing
					// success, count, items, detailid, keyword or message ends in the catch
					// block's toast.
					String success=json.getString("success");
					// Only the value "1" (after trimming) counts as success. Any other value shows
					// the reply's message and leaves the user on this screen.
					if(success!=null && success.trim().equals("1")){
						String count=json.getString("count");
						GlobalInfo.count=count;
						
						JSONArray items=json.getJSONArray("items");
						if(items!=null){
							int itemcount=items.length();
							ArrayList<HashMap<String,String>> arraylist=new ArrayList<HashMap<String,String>>();
							for(int i=0;i<itemcount;i++){
								JSONObject obj=(JSONObject) items.get(i);
								
								String detailid=obj.getString("detailid");
								String keyword=obj.getString("keyword");
								HashMap<String,String> map=new HashMap<String,String>();
								map.put("detailid", detailid);
								map.put("keyword", keyword);
								arraylist.add(map);
							} 
							GlobalInfo.keywordItems=arraylist;
						}
						
						// Navigation happens only after GlobalInfo.keywordItems is replaced, so the
						// search screen reads the new list.
						Intent intent=new Intent();
						intent.setClass(this, Search_Activity_of_My.class);
						startActivity(intent);
						finish();
					}else{
						String message=json.getString("message");
						if(message==null){
							message="未知原因";
						}
						Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, "与服务器交互异常，请稍后再尝试重新请求", Toast.LENGTH_SHORT).show();
			} 
		}else{
			Toast.makeText(this, "联网返回失败，请重新尝试", Toast.LENGTH_SHORT).show();
			if(loading!=null){
				loading.dismiss();
			}
		}
	}

	@Override
	public void cancelNetwork() {
		if(loading!=null){
			loading.dismiss();
		}
		// Clearing mt stops a later dialog cancel from calling cancel on a task that has already
		// ended.
		mt=null;
	}
	
	
	private void showLoading(){
		if(loading==null){
			loading=new LoadingDialog(this);
			// Because touching outside does nothing, onCancel runs only on a back press, which
			// both stops the request and closes this activity.
			loading.setCanceledOnTouchOutside(false);
			loading.setOnCancelListener(new DialogInterface.OnCancelListener() {	
				@Override
				public void onCancel(DialogInterface arg0) {
					if(mt!=null){
						// The running request is cancelled, so its reply never reaches getResponseResult.
						mt.cancel(true);
						mt=null;
					}
					finish();
				}
			});
		}
		loading.show();
	}
}
