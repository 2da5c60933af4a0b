/*
 * Runs the registration screen: the register button validates the four input fields, fills the
 * placeholders in the GlobalInfo.registParam template, and posts it with a new MyTask while a
 * loading dialog is shown. The activity passes itself to MyTask as the ITask, and the reply
 * arrives in getResponseResult. On success, the signature and user fields go into static
 * GlobalInfo fields, the login flag is set, and the user is sent to questions or the user center.
 * The field mt is shared between startNetwork, cancelNetwork and the dialog's cancel listener. The
 * bottom bar opens the other sections.
 */
package com.calmeria.medical.scene.usercenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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

import org.json.JSONObject;

import java.util.regex.Matcher;

/************************************************************************************
 ************************************************************************************
 * 功能：注册
 ************************************************************************************
 ************************************************************************************/
public class Regist_Activity extends Activity implements Delegate_BottomBar,ITask{

	/**
	 * Taps on this bar come back through bottomBarClicked because initView makes this activity its
	 * delegate.
	 */
	private BottomBar bottombar;
	
	//注册相关
	private ImageButton regist_bt;
	private EditText username_edit;
	private EditText password_edit;
	private EditText repassword_edit;
	private EditText email_edit;
	
	/**
	 * Holds the request currently running, so that cancelling the dialog can stop it; it is set to
	 * null once cancelled.
	 */
	private MyTask mt;
	/**
	 * Built lazily by showLoading and reused for later requests, so its cancel listener is
	 * attached once.
	 */
	private LoadingDialog loading; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Must run after setContentView, because findViewById only finds views in the layout already
	 * set.
	 */
	private void initView(){
		bottombar = (BottomBar)findViewById(R.id.bottom_bar);
		bottombar.delegate = this;
		
		// bottomBarClicked acts only on indexes 0 to 3, so this highlighted slot starts nothing
		// when it is tapped here.
		bottombar.setButtonSelected(4);
		
		regist_bt =(ImageButton) findViewById(R.id.regist_bt);
		regist_bt.setOnClickListener(clickListenter);
		
		username_edit = (EditText)findViewById(R.id.username_edit);
		password_edit = (EditText)findViewById(R.id.password_edit);
		repassword_edit = (EditText)findViewById(R.id.repassword_edit);
		email_edit = (EditText)findViewById(R.id.email_edit);
	}
	
	@Override
	public void bottomBarClicked(int index) {
		if(index==0){
			//搜索
			Intent intent = new Intent();
			intent.setClass(this, SearchDetail_Activity.class);
			startActivity(intent);
		}else if(index==1){
			//临床试验
			Intent intent = new Intent();
			intent.setClass(this, Clinical_Activity.class);
			startActivity(intent);
		}else if(index==2){
			//问答
			Intent intent = new Intent();
			intent.setClass(this, Question_Activity.class);
			startActivity(intent);
		}else if(index==3){
			//健康资讯
			Intent intent = new Intent();
			intent.setClass(this, HealthInformation_Activity.class);
			startActivity(intent);
		}
		
	}
	
	//监听器
	View.OnClickListener clickListenter = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only the register button uses this listener; other views never reach startNetwork.
			if(view==regist_bt){
				startNetwork();
			}
		}
	};
	
	//发送注册请求
	private void startNetwork(){
		// The checks run in a fixed order, and the first one that fails shows its toast and
		// returns before any request is made; for example, the username "a b" stops at the space
		// check.
		String username = username_edit.getText().toString();
		if(username==null || username.equals("")){
			Toast.makeText(Regist_Activity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		}
		if(username.contains(" ")){
			Toast.makeText(Regist_Activity.this, "用户名中不能包含空格，请检查后重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
		// The username is encoded here, after its checks, so they see the raw text. The password
		// and email stay raw until substitution, so the match check and the email check test what
		// the user typed.
		username = Utils.encodeString(username);
		
		String password = password_edit.getText().toString();
		if(password==null || password.equals("")){
			Toast.makeText(Regist_Activity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(password.contains(" ")){
			Toast.makeText(Regist_Activity.this, "密码中不能包含空格，请检查后重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String repassword = repassword_edit.getText().toString();
		if(repassword==null || repassword.equals("")){
			Toast.makeText(Regist_Activity.this, "请重复输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The comparison is exact and case-sensitive, so "Abc" and "abc" count as different.
		if(!password.equals(repassword)){
			Toast.makeText(Regist_Activity.this, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String email = email_edit.getText().toString();
		if(email==null || email.equals("")){
			Toast.makeText(Regist_Activity.this, "请输入邮箱地址", Toast.LENGTH_SHORT).show();
			return;
		}
		boolean successed = Utils.checkEmail(email);
		if(successed==false){
			Toast.makeText(Regist_Activity.this, "请输入正确的邮箱格式", Toast.LENGTH_SHORT).show();
			return;
		}
		
		//替换值按字面处理，避免 $ 和 \ 被当作分组引用；各值经编码后放在 HTTPS 的 POST 正文里
		String temp = GlobalInfo.registParam;
		// replaceFirst fills only the first occurrence of each token, and its first argument is
		// read as a regular expression.
		temp = temp.replaceFirst("usernameReplace", Matcher.quoteReplacement(username));
		temp = temp.replaceFirst("passwordReplace", Matcher.quoteReplacement(Utils.encodeString(password)));
		temp = temp.replaceFirst("emailReplace", Matcher.quoteReplacement(Utils.encodeString(email)));
		
		// The endpoint is a fixed base address with GlobalInfo.registApi appended.
		StringBuffer sb = new StringBuffer("https://api.labservice.example/");
		sb.append(GlobalInfo.registApi);
		
		// The dialog is shown before the task starts, so the callbacks can dismiss it; each tap
		// builds a new MyTask.
		showLoading();
		mt = new MyTask(sb.toString(), temp, Regist_Activity.this);
		mt.execute();
	}
	
	@Override
	public void getResponseResult(String responseStr) {
		// A null reply counts as a network failure; the dialog is dismissed on both branches.
		if(responseStr!=null){//联网返回成功
			if(loading!=null){
				loading.dismiss();
			}
			
			try{
				// JSONObject.getString throws when a key is missing, so a reply without success,
				// signature or userinfo lands in the catch block and shows the generic toast.
				JSONObject json = new JSONObject(responseStr);
				if(json!=null){
					String success = json.getString("success");
					// The value is trimmed before comparing: " 1 " succeeds, while "0" or "true"
					// go to the failure branch.
					if(success!=null && success.trim().equals("1")){//注册成功
						String signature = json.getString("signature");
						// These values are stored before any navigation, so the next screen can
						// read them from GlobalInfo.
						GlobalInfo.signature = signature;
						
						JSONObject userinfo = json.getJSONObject("userinfo");
						if(userinfo!=null){
							String uid = userinfo.getString("uid");
							GlobalInfo.uid = uid;
							
							String username = userinfo.getString("username");
							GlobalInfo.username = username;
							
							String type = userinfo.getString("type");
							GlobalInfo.type = type;
						}
						
						//标记登录标志
						GlobalInfo.isLogin = true;
						
						// The flag is reset first, so the next registration goes to the user
						// center. Every activity in usercentetArray is finished along with this
						// one.
						if(GlobalInfo.isFromQuestion==true){//回到问答
							GlobalInfo.isFromQuestion=false;
							
							//跳转到问答
							Intent intent  = new Intent();
							intent.setClass(this, Question_Activity.class);
							startActivity(intent);
							
							if(GlobalInfo.usercentetArray.size()>0){
								for(int i=0;i<GlobalInfo.usercentetArray.size();i++){
									Activity activity = GlobalInfo.usercentetArray.get(i);
									activity.finish();
								}
							}
							
							finish();
						}else{
							//跳转到个人中心
							Intent intent  = new Intent();
							intent.setClass(this, UserCenter_Activity.class);
							startActivity(intent);
							
							finish();
						}
						
					}else{//注册失败
						// A reply without a message key throws here and shows the generic
						// exception toast instead.
						String message = json.getString("message");
						
						if(message==null){
							message = "未知原因";
						}
						Toast.makeText(Regist_Activity.this, message, Toast.LENGTH_SHORT).show();
					}
				}
			}catch(Exception e){
				Toast.makeText(Regist_Activity.this, "与服务器交互异常，请稍后再尝试重新请求", Toast.LENGTH_SHORT).show();
			}
			
		}else{//联网返回失败
			Toast.makeText(Regist_Activity.this, "联网返回失败，请重新尝试", Toast.LENGTH_SHORT).show();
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

		mt = null;
	}

	@Override
	public void preExecute() {
		
	}
	
	/**
	 * Touching outside the dialog does not close it. Cancelling it, for example with back, cancels
	 * the task with interruption allowed and also closes this screen.
	 */
	private void showLoading() {
		if (loading == null) {
			loading = new LoadingDialog(this);
			loading.setCanceledOnTouchOutside(false);
			loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mt != null) {
						mt.cancel(true);
						mt = null;
					}
					Regist_Activity.this.finish();
				}
			});
		}
		loading.show();
	}
}
