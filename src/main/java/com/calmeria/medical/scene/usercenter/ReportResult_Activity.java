/*
 * Shows one lab report: header fields arrive as intent extras, and the result rows are read from
 * the shared GlobalInfo.reportDetailItems list. initView binds the views and fills the list before
 * onCreate copies the extras into the header, so both sources must be set before this screen
 * starts. Each detail row's xm, jg, ckz, dw and gdbz values are copied into a map under the
 * adapter keys project, result, reference, unit and gdbz, and shown through liststyle7 rows.
 */
package com.calmeria.medical.scene.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calmeria.medical.R;
import com.calmeria.medical.controllers.bottombar.BottomBar;
import com.calmeria.medical.controllers.bottombar.Delegate_BottomBar;
import com.calmeria.medical.scene.clinicaltest.Clinical_Activity;
import com.calmeria.medical.scene.health.HealthInformation_Activity;
import com.calmeria.medical.scene.question.Question_Activity;
import com.calmeria.medical.scene.search.SearchDetail_Activity;
import com.calmeria.medical.utils.GlobalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportResult_Activity extends Activity implements Delegate_BottomBar {
    
	private BottomBar bottombar;
	private ImageButton backbt;
	private TextView id_text;
	private TextView name_text;
	private TextView age_text;
	private TextView date_text;
	private TextView doctorname_text;
	private TextView sample_text;
	
	private ListView list;
	private List<Map<String, String>> listData;
	private SimpleAdapter listAdapter;
	
	
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportresult);
        
        initView();
        
        // Each extra is applied only when present, so a missing one leaves that view with its
        // layout text.
        Bundle bd = getIntent().getExtras();
        if ( bd != null ){
        	
        	String id = bd.getString("id");
        	if (id != null ){
        		id_text.setText(id);
        	}
        	String name = bd.getString("name");
        	if (name != null ){
        		name_text.setText(name);
        	}
        	String age = bd.getString("age");
        	if (age != null ){
        		age_text.setText(age);
        	}
        	String date = bd.getString("date");
        	if (date != null ){
        		date_text.setText(date);
        	}
        	String doctorname = bd.getString("doctorname");
        	if (doctorname != null ){
        		doctorname_text.setText(doctorname);
        	}
        	String sample = bd.getString("sample");
        	if (sample != null ){
        		sample_text.setText(sample);
        	}
        }
        
    }
    
    public void onResume(){
    	super.onResume();
    	
    	
    	
    } 

	private void initView(){
		bottombar = (BottomBar)findViewById (R.id.bottom_bar);
		bottombar.delegate = this;
		// Index 4 marks this screen's tab, and bottomBarClicked has no branch for it.
		bottombar.setButtonSelected(4);
		
		backbt = (ImageButton)findViewById(R.id.back_bt);
		backbt.setOnClickListener(clickListenter);
		
		id_text = (TextView)findViewById(R.id.id_text);
		name_text = (TextView)findViewById(R.id.name_text);
		age_text = (TextView)findViewById(R.id.age_text);
		date_text = (TextView)findViewById(R.id.date_text);
		doctorname_text = (TextView)findViewById(R.id.doctorname_text);
		sample_text = (TextView)findViewById(R.id.sample_text);
		
		list = (ListView)findViewById (R.id.list);
		listData = new ArrayList<Map<String, String>>();
		// The adapter keeps listData itself, so reloadListContent must refill that same list in
		// place; the five keys map in order to the five row text views.
		listAdapter = new SimpleAdapter(this, listData,
				R.layout.liststyle7, new String[]{"project", "result","reference","unit","gdbz"},
				new int[]{R.id.project_text, R.id.result_text, R.id.reference_text, R.id.unit_text,R.id.gdz_text});
		list.setAdapter(listAdapter);
		list.setDivider(null);
		list.setEnabled(true);
		// The transparent selector and the empty click handler below mean a tapped row shows no
		// highlight and does nothing.
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				
				
			}
		});
		reloadListContent();
}
	
	/**
	 * Indices 0 to 3 each start another section on top of this screen; any other index does
	 * nothing.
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
	
	

View.OnClickListener clickListenter = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if(view == backbt){
				
				finish();
				
			}
		}
		
	};

	/**
	 * A null or empty source leaves the list empty. Otherwise each source row is first copied into
	 * a five-element list in fixed order, with index 0 holding xm and index 4 gdbz, and each list
	 * then becomes a map. Any exception is printed and swallowed instead of ending the screen.
	 */
	private void reloadListContent(){
		try{
			if ( GlobalInfo.reportDetailItems == null || GlobalInfo.reportDetailItems.size()<1){
				
			}else{
				
				ArrayList<ArrayList<String>> arraylist = new ArrayList<ArrayList<String>>();
				
				for (int i=0; i <GlobalInfo.reportDetailItems.size(); i++){
					ArrayList<String> list = new ArrayList<String>();
					list.add(GlobalInfo.reportDetailItems.get(i).get("xm"));
					list.add(GlobalInfo.reportDetailItems.get(i).get("jg"));
					list.add(GlobalInfo.reportDetailItems.get(i).get("ckz"));
					list.add(GlobalInfo.reportDetailItems.get(i).get("dw"));
					list.add(GlobalInfo.reportDetailItems.get(i).get("gdbz"));
					arraylist.add(list);
					System.out.println("arraylist++++++++++++++++++++++"+arraylist);
				}
				if (arraylist != null){
					if (listData == null){
						listData = new ArrayList<Map<String, String>>();
					}else{
						// Clearing before refilling keeps repeated calls from adding duplicate
						// rows.
						listData.clear();
					}
					for (int i=0; i< arraylist.size(); i++){
						Map<String, String> map = new HashMap<String, String>();
						for(int j=0;j<4;j++){
							map.put("project", arraylist.get(i).get(0));
							map.put("result", arraylist.get(i).get(1));
							map.put("reference", arraylist.get(i).get(2));
							map.put("unit", arraylist.get(i).get(3));
							map.put("gdbz",arraylist.get(i).get(4));
						}
						listData.add(map);
					}
					// This is needed because the adapter was built on the list before the rows
					// were added.
					listAdapter.notifyDataSetChanged();
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
