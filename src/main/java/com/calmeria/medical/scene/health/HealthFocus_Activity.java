/*
 * Shows one health-focus article whose title, body text and image URL arrive as intent extras,
 * filling two text views and starting an asynchronous image load in a CustomRelayout. onCreate
 * must run initView before reading the extras, because the view fields stay null until initView
 * looks them up. The shared bottom bar marks slot 3 as the current section and starts the search,
 * clinical, question or user screens for the other slots, while the back button just finishes this
 * activity.
 */
package com.calmeria.medical.scene.health;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calmeria.medical.R;
import com.calmeria.medical.controllers.asyncimage.CustomRelayout;
import com.calmeria.medical.controllers.bottombar.BottomBar;
import com.calmeria.medical.controllers.bottombar.Delegate_BottomBar;
import com.calmeria.medical.scene.clinicaltest.Clinical_Activity;
import com.calmeria.medical.scene.question.Question_Activity;
import com.calmeria.medical.scene.search.SearchDetail_Activity;
import com.calmeria.medical.scene.usercenter.Login_Activity;
import com.calmeria.medical.scene.usercenter.UserCenter_Activity;
import com.calmeria.medical.utils.GlobalInfo;

public class HealthFocus_Activity extends Activity implements
		Delegate_BottomBar {

	private BottomBar bottombar;

	private ImageButton backbt;

	private CustomRelayout focusimg;
	private TextView title_text;
	private TextView content_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthfocus);
		// Must come after setContentView, which creates the views it looks up, and before the
		// extras block, which writes into them.
		initView();

		Bundle bd = getIntent().getExtras();
		// With no extras at all nothing is filled in and the layout keeps its defaults; the three
		// keys match what the health information screen puts in for a focus article.
		if (bd != null) {
			String titletext = bd.getString("titleName");
			String url = bd.getString("url");
			String contenttext = bd.getString("contentName");
			title_text.setText(titletext);
			content_text.setText(contenttext);
			focusimg.startLoadingPic(url);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		bottombar = (BottomBar) this.findViewById(R.id.bottom_bar);
		bottombar.delegate = this;
		bottombar.setButtonSelected(3);

		backbt = (ImageButton) this.findViewById(R.id.back_bt);
		backbt.setOnClickListener(clickListenter);

		focusimg = (CustomRelayout) this.findViewById(R.id.focus_img);
		title_text = (TextView) this.findViewById(R.id.title_text);
		content_text = (TextView) this.findViewById(R.id.content_text);

	}

	@Override
	public void bottomBarClicked(int index) {
		if (index == 0) {
			Intent intent = new Intent();
			intent.setClass(this, SearchDetail_Activity.class);
			startActivity(intent);
		} else if (index == 1) {
			Intent intent = new Intent();
			intent.setClass(this, Clinical_Activity.class);
			startActivity(intent);
		} else if (index == 2) {
			Intent intent = new Intent();
			intent.setClass(this, Question_Activity.class);
			startActivity(intent);
		} else if (index == 4) {
			Intent intent = new Intent();
			if (GlobalInfo.isLogin)
				intent.setClass(this, UserCenter_Activity.class);
			else
				intent.setClass(this, Login_Activity.class);
			startActivity(intent);
		}
	}

	View.OnClickListener clickListenter = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == backbt) {
				finish();
			}
		}
	};

}
