/*
 * Shows a report detail screen whose title comes from the optional "titleName" intent extra. Three
 * tab buttons switch which of three layouts is visible and which tab label is drawn dark; tabType
 * records the current tab so that tapping it again does nothing. One click listener handles the
 * back button and all three tabs. The bottom bar opens the other sections, as on the other
 * user-center screens.
 */
package com.calmeria.medical.scene.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeria.medical.R;
import com.calmeria.medical.controllers.bottombar.BottomBar;
import com.calmeria.medical.controllers.bottombar.Delegate_BottomBar;
import com.calmeria.medical.scene.clinicaltest.Clinical_Activity;
import com.calmeria.medical.scene.health.HealthInformation_Activity;
import com.calmeria.medical.scene.question.Question_Activity;
import com.calmeria.medical.scene.search.SearchDetail_Activity;

/************************************************************************************
 ************************************************************************************
 * 功能：报告详情
 ************************************************************************************
 ************************************************************************************/
public class ReportDetail_Activity extends Activity implements Delegate_BottomBar{
	
	private BottomBar bottombar;
	private ImageButton backbt;
	
	private Button lefttab_bt;
	private Button middletab_bt;
	private Button righttab_bt;
	private TextView lefttab_text;
	private TextView middletab_text;
	private TextView righttab_text;
	
	/**
	 * Starts at Java's default of 0, so the left tab counts as selected at first and tapping it
	 * does nothing until another tab is chosen.
	 */
	private int tabType;//0:左侧标签，1:中间标签，2:右侧标签

	private RelativeLayout leftlayout;
	private RelativeLayout middlelayout;
	private RelativeLayout rightlayout;
	
	private TextView titleName;
	
	private TextView id_text;//编号
	private TextView name_text;//姓名
	private TextView age_text;//年龄
	private TextView date_text;//检测日期
	private TextView doctorname_text;//医生姓名
	private TextView sample_text;//样本性质
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reportdetail);
		
		// The views are bound first, because the extras are written into titleName.
		initView();
		
		Bundle bd = getIntent().getExtras();
		// Both the extras and the key may be missing; the title then keeps the layout's text.
		if(bd!=null){
			String titlenameStr = bd.getString("titleName");
			if(titlenameStr!=null){
				titleName.setText(titlenameStr);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	///init view
	private void initView(){
		bottombar = (BottomBar)findViewById(R.id.bottom_bar);
		bottombar.delegate = this;
		// Index 4 is not handled by bottomBarClicked, so tapping that slot here starts nothing.
		bottombar.setButtonSelected(4);
		
		backbt = (ImageButton)findViewById(R.id.back_bt);
		backbt.setOnClickListener(clickListenter);
		
		lefttab_bt = (Button)findViewById(R.id.lefttab_bt);
		middletab_bt = (Button)findViewById(R.id.middletab_bt);
		righttab_bt = (Button)findViewById(R.id.righttab_bt);
		
		// One listener serves the three tabs and the back button, and tells them apart by view
		// identity.
		lefttab_bt.setOnClickListener(clickListenter);
		middletab_bt.setOnClickListener(clickListenter);
		righttab_bt.setOnClickListener(clickListenter);
		
		lefttab_text  = (TextView)findViewById(R.id.lefttab_text);
		middletab_text = (TextView)findViewById(R.id.middletab_text);
		righttab_text = (TextView)findViewById(R.id.righttab_text);
		
		leftlayout = (RelativeLayout)findViewById(R.id.left_layout);
		middlelayout = (RelativeLayout)findViewById(R.id.middle_layout);
		rightlayout = (RelativeLayout)findViewById(R.id.right_layout);
		
		titleName = (TextView)findViewById(R.id.title_text);
		
		id_text = (TextView)findViewById(R.id.id_text);
		name_text = (TextView)findViewById(R.id.name_text);
		age_text = (TextView)findViewById(R.id.age_text);
		date_text = (TextView)findViewById(R.id.date_text);
		doctorname_text = (TextView)findViewById(R.id.doctorname_text);
		sample_text = (TextView)findViewById(R.id.sample_text);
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
	
	///监听器
	View.OnClickListener clickListenter = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==backbt){
				finish();
			}else if(v==lefttab_bt){
				// The selected label is set to #333333 and the other two to #aaaaaa.
				if(tabType!=0){
					lefttab_text.setTextColor(Color.parseColor("#333333"));
					middletab_text.setTextColor(Color.parseColor("#aaaaaa"));
					righttab_text.setTextColor(Color.parseColor("#aaaaaa"));
					tabType = 0;
					
					// The target layout is shown, then one visible layout is hidden through
					// else-if; this keeps exactly one layout visible only if that was true before.
					// For example, from tab 1 to tab 0: left is shown, middle is hidden, right is
					// left alone.
					if(leftlayout.getVisibility()==View.GONE){
						leftlayout.setVisibility(View.VISIBLE);
					}
					
					if(middlelayout.getVisibility()==View.VISIBLE){
						middlelayout.setVisibility(View.GONE);
					}else if(rightlayout.getVisibility()==View.VISIBLE){
						rightlayout.setVisibility(View.GONE);
					}
				}
			}else if(v==middletab_bt){
				// Same switch as the left tab, aimed at the middle layout.
				if(tabType!=1){
					lefttab_text.setTextColor(Color.parseColor("#aaaaaa"));
					middletab_text.setTextColor(Color.parseColor("#333333"));
					righttab_text.setTextColor(Color.parseColor("#aaaaaa"));
					tabType = 1;
					
					if(middlelayout.getVisibility()==View.GONE){
						middlelayout.setVisibility(View.VISIBLE);
					}
					
					if(leftlayout.getVisibility()==View.VISIBLE){
						leftlayout.setVisibility(View.GONE);
					}else if(rightlayout.getVisibility()==View.VISIBLE){
						rightlayout.setVisibility(View.GONE);
					}
				}
			}else if(v==righttab_bt){
				// Same switch as the left tab, aimed at the right layout.
				if(tabType!=2){
					lefttab_text.setTextColor(Color.parseColor("#aaaaaa"));
					middletab_text.setTextColor(Color.parseColor("#aaaaaa"));
					righttab_text.setTextColor(Color.parseColor("#333333"));
					tabType = 2;
					
					if(rightlayout.getVisibility()==View.GONE){
						rightlayout.setVisibility(View.VISIBLE);
					}
					
					if(leftlayout.getVisibility()==View.VISIBLE){
						leftlayout.setVisibility(View.GONE);
					}else if(middlelayout.getVisibility()==View.VISIBLE){
						middlelayout.setVisibility(View.GONE);
					}
				}
			}
		}
	};
	
}
