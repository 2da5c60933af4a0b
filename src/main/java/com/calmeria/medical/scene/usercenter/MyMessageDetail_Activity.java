/*
 * Displays a single message whose title, time and content arrive as the intent extras titleName,
 * timeName and contentName. onCreate finds the views first and only then fills them, because the
 * text views are looked up in initView. The back button closes the screen, and the bottom bar
 * opens the other main tabs on top of it.
 */
package com.calmeria.medical.scene.usercenter;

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
import com.calmeria.medical.scene.search.SearchDetail_Activity;

public class MyMessageDetail_Activity extends Activity implements Delegate_BottomBar {

	private BottomBar bottombar;
	
	private ImageButton backbt;
	
	private TextView title_text;
	private TextView time_text;
	private TextView content_text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessagedetail);
		
		// Must come before the extras are read, since the text views are found here.
		initView();
		
		Bundle bd = getIntent().getExtras();
		// Without extras the layout's own text stays; a missing key gives null for that view.
		if(bd != null) {
			String titletext = bd.getString("titleName");
			String timetext = bd.getString("timeName");
			String contenttext = bd.getString("contentName");
			
			title_text.setText(titletext);
			time_text.setText(timetext);
			content_text.setText(contenttext);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		bottombar = (BottomBar)findViewById(R.id.bottom_bar);
		bottombar.delegate = this;
		// Tab 4 is highlighted as the current tab and has no branch in bottomBarClicked.
		bottombar.setButtonSelected(4);
		
		backbt = (ImageButton)findViewById(R.id.back_bt);
		backbt.setOnClickListener(clickListenter);
		
		title_text = (TextView)findViewById(R.id.title_text);
		time_text = (TextView)findViewById(R.id.time_text);
		content_text = (TextView)findViewById(R.id.content_text);
	}
	
	//defined click event
	View.OnClickListener clickListenter = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if(view == backbt) {
				finish();
			}
		}
	};
	
	@Override
	public void bottomBarClicked(int index) {
		if(index == 0) {		//主页
			Intent intent=new Intent();
			intent.setClass(MyMessageDetail_Activity.this, SearchDetail_Activity.class);
			startActivity(intent);
		} else if(index == 1) {		//临床检验
			Intent intent=new Intent();
			intent.setClass(MyMessageDetail_Activity.this, Clinical_Activity.class);
			startActivity(intent);
		} else if(index == 2) {		//健康问答
			Intent intent=new Intent();
			intent.setClass(MyMessageDetail_Activity.this, Question_Activity.class);
			startActivity(intent);
		} else if(index == 3) {		//健康资讯
			Intent intent=new Intent();
			intent.setClass(MyMessageDetail_Activity.this, HealthInformation_Activity.class);
			startActivity(intent);
		}
	}
}
