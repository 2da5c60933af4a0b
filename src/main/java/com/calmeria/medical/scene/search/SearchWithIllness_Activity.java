/*
 * Shows the title and content of one illness, as sent by SearchDetail_Activity after an illness
 * row is opened. onCreate builds the views first and then copies the titleName and content extras
 * into the two text views. The back button closes the screen and the bottom bar opens the other
 * sections.
 */
package com.calmeria.medical.scene.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calmeria.medical.R;
import com.calmeria.medical.controllers.bottombar.BottomBar;
import com.calmeria.medical.controllers.bottombar.Delegate_BottomBar;
import com.calmeria.medical.scene.clinicaltest.Clinical_Activity;
import com.calmeria.medical.scene.health.HealthInformation_Activity;
import com.calmeria.medical.scene.question.Question_Activity;
import com.calmeria.medical.scene.usercenter.Login_Activity;
import com.calmeria.medical.scene.usercenter.UserCenter_Activity;
import com.calmeria.medical.utils.GlobalInfo;

public class SearchWithIllness_Activity extends Activity implements Delegate_BottomBar{
	private BottomBar bottombar;
	private ImageButton backbt;
	private TextView titleName,content_text;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchwithillness);
		initView();
		// initView has run by now, so the text views exist; a missing extra, or no extras at all,
		// leaves that view's layout text in place.
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			String titlename = bd.getString("titleName");
			if(titlename!=null){
				titleName.setText(titlename);
			}
			String contentstr = bd.getString("content");
			if(contentstr!=null){
				content_text.setText(contentstr);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	private void initView(){
		bottombar=(BottomBar)findViewById(R.id.bottom_bar);
		bottombar.delegate=this;
		// Button 0 is shown as selected; bottomBarClicked has no branch for index 0, so tapping it
		// does nothing.
		bottombar.setButtonSelected(0);
		
		backbt=(ImageButton)findViewById(R.id.back_bt);
		backbt.setOnClickListener(clickListenter);
		
		titleName=(TextView)findViewById(R.id.title_text);
		content_text=(TextView)findViewById(R.id.content_text);
	}
	
	
	//底部菜单回调以及菜单点击响应事件
	@Override
	public void bottomBarClicked(int index){
		// Indexes 1 to 3 open their sections directly; index 4 opens the user centre when
		// GlobalInfo.isLogin is set, otherwise the login screen.
		if(index==1){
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
			if(GlobalInfo.isLogin){
				intent.setClass(this, UserCenter_Activity.class);
			}
			else{
				intent.setClass(this, Login_Activity.class);
			}
			startActivity(intent);
		}
	}
	
	
	//各个按钮的监听
	View.OnClickListener clickListenter=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// finish closes only this screen and returns to the one below it.
			if(v==backbt){
				finish();
			}
		}
	};
	
}
