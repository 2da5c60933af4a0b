/*
 * Shows a titled screen that reuses the activity_searchwithillness layout; the only content set in
 * code is the title passed as the titleName extra. initView looks up the bottom bar, the back
 * button and the title view first, so onCreate can then set the title. Without the extra, the
 * layout's own title stays.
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

public class SampleDetail2_Activity extends Activity implements Delegate_BottomBar {
	private ImageButton backbt;
	private TextView titleName;
	private BottomBar bottombar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchwithillness);

		initView();

		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			String titlename = bd.getString("titleName");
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
	    // Marks button 0 as current, unlike the sibling screens that mark 1; tapping 0 still opens
	    // a new SearchDetail_Activity.
	    bottombar.setButtonSelected(0);
	    
		backbt = (ImageButton) findViewById(R.id.back_bt);
		backbt.setOnClickListener(this.clickListenter);
		titleName = (TextView) findViewById(R.id.title_text);
	}

	/**
	 * Only the back button finishes the screen; other views are ignored.
	 */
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
	 * Indices 0, 2, 3 and 4 start a section activity on top of this one; index 1 and any other
	 * value are ignored.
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
			  // Read on every tap, so index 4 opens the user centre or the login screen depending
			  // on the current login state.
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
