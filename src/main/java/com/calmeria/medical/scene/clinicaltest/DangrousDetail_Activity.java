/*
 * Shows the details of one test item, whose values arrive as string extras from the screen that
 * opened it. onCreate copies the six extras into fields before calling initView, which puts them
 * into the header and four content text views, so that order matters. The back button finishes the
 * screen. The shared bottom bar, with button 1 marked, opens other sections through
 * bottomBarClicked.
 */
package com.calmeria.medical.scene.clinicaltest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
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

public class DangrousDetail_Activity extends Activity implements Delegate_BottomBar {
	/**
	 * Set only from the launch extras in onCreate; a missing key or a missing bundle leaves the
	 * field null.
	 */
	private String ProGroup;//组别
	private String Program;  //项目名称
	private String Unit;  //单位
	private String LowValue;  //参考值-低值
	private String HighValue;  //参考值-高值
	private String Remark;//临床意义

	private ImageButton backbt;
	private TextView titleName;
	private TextView dangrousName;
	private TextView content1_text;
	private TextView content2_text;
	private TextView content3_text;
	private TextView content4_text;
	
	private BottomBar bottombar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dangrousdetail);
		
		Bundle bd = this.getIntent().getExtras();
		if(bd!=null){
			
			this.ProGroup = bd.getString("ProGroup");
			this.Program = bd.getString("Program");
			this.Unit = bd.getString("Unit");
			this.LowValue = bd.getString("LowValue");
			this.HighValue = bd.getString("HighValue");
			this.Remark = bd.getString("Remark");
		}
		// Must run after the extras are read, because initView copies these fields straight into
		// the text views.
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		bottombar=(BottomBar)findViewById(R.id.bottom_bar);
	    // Registering this activity as the delegate sends bottom-bar taps to bottomBarClicked.
	    bottombar.delegate=this;
	    // Marks button 1 as current; tapping it still opens a new Clinical_Activity, because
	    // bottomBarClicked has a branch for index 1.
	    bottombar.setButtonSelected(1);
	    
		backbt = (ImageButton) findViewById(R.id.back_bt);
		backbt.setOnClickListener(this.clickListenter);
		
		titleName=(TextView)findViewById(R.id.title_text);
		dangrousName=(TextView)findViewById(R.id.value_text);
		
		content1_text =(TextView)findViewById(R.id.content1_text);
		content2_text =(TextView)findViewById(R.id.content2_text);
		content3_text =(TextView)findViewById(R.id.content3_text);
		content4_text =(TextView)findViewById(R.id.content4_text);

		// The header shows the group and the large value text shows the item name.
		titleName.setText(ProGroup);
		dangrousName.setText(Program);
		
		// Unit, low value, high value and remark fill content1 to content4, in that order.
		content1_text.setText(this.Unit);
		content2_text.setText(this.LowValue);
		content3_text.setText(this.HighValue);
		content4_text.setText(this.Remark);
	}

	/**
	 * Only the back button finishes the screen; any other view passed in is ignored.
	 */
	View.OnClickListener clickListenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backbt) {
				//返回功能
				finish();
			}
		}

	};
	/**
	 * Maps bottom-bar indices 0 to 4 to sections; each tap starts a new activity on top without
	 * finishing this one, and any other index does nothing.
	 */
	@Override
	public void bottomBarClicked(int index) {
		  if(index == 0)
		  {
			  Intent intent=new Intent();
			  intent.setClass(this, SearchDetail_Activity.class);
			  startActivity(intent);
		  }
		  else if(index == 1)
		  {
			  Intent intent=new Intent();
			  intent.setClass(this, Clinical_Activity.class);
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
			  // Login state is read at tap time, so index 4 opens the user centre when logged in
			  // and the login screen otherwise.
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
