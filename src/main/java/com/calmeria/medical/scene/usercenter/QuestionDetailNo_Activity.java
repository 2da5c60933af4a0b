/*
 * Shows a pending question's title and description, read from the extras that MyQuestion_Activity
 * sets, above the shared bottom bar. onCreate binds the views in initView before it reads the
 * extras. It leaves a view untouched if its extra, or the whole bundle, is missing. The back
 * button closes the screen, and bottom-bar buttons 0 to 3 open other screens.
 */
package com.calmeria.medical.scene.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeria.medical.R;
import com.calmeria.medical.controllers.bottombar.BottomBar;
import com.calmeria.medical.controllers.bottombar.Delegate_BottomBar;
import com.calmeria.medical.scene.clinicaltest.Clinical_Activity;
import com.calmeria.medical.scene.health.HealthInformation_Activity;
import com.calmeria.medical.scene.question.Question_Activity;
import com.calmeria.medical.scene.search.SearchDetail_Activity;

//问答详情未解决
public class QuestionDetailNo_Activity extends Activity implements Delegate_BottomBar {

	private BottomBar bottombar;
	private ImageButton backbt;
	private TextView title; //标题
	private ImageView pic; //图片
	private TextView content; //描述

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_questiondetail_no);
		
		initView();
		
		// Read after initView, because title and content are null until it has bound them.
		Bundle bd = this.getIntent().getExtras();
		if (bd != null ){
			String t =  bd.getString("title");
			if (t != null){
				title.setText(t);
			}
			
			// The "question" extra fills the description view.
			String question = bd.getString("question");
			if (question != null){
				content.setText(question);
			}
		}
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
		
	}
	
	private void initView()
	{
		bottombar = (BottomBar) this.findViewById(R.id.bottom_bar);
		bottombar.delegate = this;	
		// Button 4 is shown selected here too, and bottomBarClicked has no branch for it.
		bottombar.setButtonSelected(4);
		
		backbt = (ImageButton) this.findViewById(R.id.back_bt);
		backbt.setOnClickListener(clickListenter);
		title = (TextView) this.findViewById(R.id.title_text);
		content = (TextView) this.findViewById(R.id.content_text);
		pic = (ImageView) this.findViewById(R.id.pic_img);

	}
	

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
	 * Only the back button reacts, finishing this screen and returning to the one below it.
	 */
	View.OnClickListener clickListenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backbt){
				finish();
			}
		}
	};




}
