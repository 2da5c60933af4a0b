/*
 * Shows the next level of the t_type hierarchy: the children of the TypeId passed in, listed by
 * TypeName using the liststyle3 row layout. Two SQLiteApi queries on ParentTypeId return names and
 * ids, which are paired by index into array and copied into listData for the adapter. A tapped row
 * sends its TypeName and TypeId on to TestDetail3_Activity. When a query gives null, or the lists
 * have different lengths, the screen passes its own type to TestDetail3_Activity instead and
 * finishes.
 */
package com.calmeria.medical.scene.clinicaltest;

import android.app.Activity;
import android.content.Intent;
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
import com.calmeria.medical.scene.health.HealthInformation_Activity;
import com.calmeria.medical.scene.question.Question_Activity;
import com.calmeria.medical.scene.search.SearchDetail_Activity;
import com.calmeria.medical.scene.usercenter.Login_Activity;
import com.calmeria.medical.scene.usercenter.UserCenter_Activity;
import com.calmeria.medical.utils.GlobalInfo;
import com.calmeria.medical.utils.SQLiteApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestDetail2_Activity extends Activity implements Delegate_BottomBar {
	/**
	 * Both come from the launch extras and stay null when the extras are missing; TypeId is the
	 * parent key for the query.
	 */
	private String TypeName;
	private String TypeId;
	
	private ImageButton backbt;
	private TextView titleName;
	private ListView list;
	private SimpleAdapter listAdapter;
	private List<Map<String, String>> listData;
	/**
	 * One map per child type, holding TypeName and TypeId in query order; the click listener reads
	 * it by row position.
	 */
	private ArrayList<HashMap<String, String>> array;
	
	private BottomBar bottombar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testdetail2);
		
		Bundle bd = this.getIntent().getExtras();
		if(bd!=null){
			
			this.TypeName = bd.getString("TypeName");
			this.TypeId = bd.getString("TypeId");
			
		}
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		bottombar=(BottomBar)findViewById(R.id.bottom_bar);
	    bottombar.delegate=this;
	    bottombar.setButtonSelected(1);
	    
		backbt = (ImageButton) findViewById(R.id.back_bt);
		backbt.setOnClickListener(this.clickListenter);
		titleName=(TextView)findViewById(R.id.title_text);
		// A missing TypeName keeps the layout's own title.
		if (this.TypeName != null) {
			titleName.setText(TypeName);
		}
		
		list=(ListView)findViewById(R.id.list);
		listData=new ArrayList<Map<String,String>>();
		listAdapter=new SimpleAdapter(this, listData, R.layout.liststyle3,new String[]{"title"},new int[]{R.id.listitem_text});
		list.setAdapter(listAdapter);
		list.setDivider(null);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The row position matches the index in array, because reloadListContent adds rows
				// in array order.
				String TypeName=array.get(position).get("TypeName");
				String TypeId=array.get(position).get("TypeId");
				Intent intent=new Intent();
	            intent.setClass(TestDetail2_Activity.this, TestDetail3_Activity.class);
	            intent.putExtra("TypeName", TypeName);
	            intent.putExtra("TypeId", TypeId);
	            startActivity(intent);	
			}
		});
		
		
		// No TypeId means no query, no array and an empty list.
		if(this.TypeId!=null){
			array=new ArrayList<HashMap<String,String>>();
			// Two queries with the same condition, paired by position below; a name and an id
			// belong together only if both results come back in the same row order.
			ArrayList<String> typeNames = SQLiteApi.SQLSearchArray("t_type","ParentTypeId",this.TypeId,"TypeName",this);
			ArrayList<String> typeIds =SQLiteApi.SQLSearchArray("t_type","ParentTypeId",this.TypeId,"TypeId",this);
			if(typeNames==null || typeIds==null || typeNames.size()!=typeIds.size()){
				// Null results or unequal counts, such as 3 names against 2 ids, send this
				// screen's own TypeName and TypeId forward. finish keeps it off the back stack.
				// Two empty results count as equal and show an empty list instead.
				Intent intent=new Intent();
				intent.setClass(this, TestDetail3_Activity.class);
				intent.putExtra("TypeName", TypeName);
				intent.putExtra("TypeId", TypeId);
				startActivity(intent);
	            // Execution continues after finish, but array is empty on this path, so the reload
	            // below is skipped.
	            finish();
			}
			else{
				// Example: names [X, Y, Z] with ids [4, 5, 6] give three entries, X with 4, Y with
				// 5 and Z with 6.
				for(int i=0;i<typeNames.size();i++){
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("TypeName", typeNames.get(i));
					map.put("TypeId", typeIds.get(i));
					array.add(map);
				}
			}
			if(array.size()>0){
				reloadListContent();
			}
		}
	}
	/**
	 * Takes the TypeName of each array entry in order, clears listData and refills it under
	 * "title", then notifies the adapter. Reusing the same list keeps the adapter bound to it.
	 */
	private void reloadListContent(){
		try {
			String namearray[]=new String[array.size()];
			for(int i=0;i<array.size();i++){
				namearray[i]=array.get(i).get("TypeName");
			}
			
			if(namearray!=null){
				if(listData==null){
					listData=new ArrayList<Map<String,String>>();
				}
				else{
					listData.clear();
				}
				for(int i=0;i<namearray.length;i++){
					Map<String, String> map=new HashMap<String, String>();
					map.put("title", namearray[i]);
					listData.add(map);
				}
				listAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// A failure is only printed, and the screen stays open.
			e.printStackTrace();
		}
	}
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
	 * Indices 0 to 4 each open a section activity on top of this one; index 1 starts a new
	 * Clinical_Activity even though its button is already marked, and other indices do nothing.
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
			  // Login state is read when the tab is tapped, choosing between the user centre and
			  // the login screen.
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
