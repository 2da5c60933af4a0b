/*
 * Shows the test items of one category as a tappable list and opens a detail page for the chosen
 * item. onCreate takes the category name and id from the launching Intent. initView then wires the
 * bottom bar and back button, queries t_detail for that category's Program and DetailId columns
 * and pairs them into array. reloadListContent copies the Program names into listData for the
 * adapter. A tap reads the same position from array and starts TestDetail4_Activity with that
 * row's Program and DetailId. When the two queries can't be paired, this screen forwards straight
 * to TestDetail4_Activity and finishes itself.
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

/**
 * 列表界面，显示检验项目分类的项目
 */
public class TestDetail3_Activity extends Activity implements Delegate_BottomBar {


    private ListView list;
    /**
     * Backing rows for listAdapter, one map per row holding only a "title" key; the adapter is
     * built over this exact list object, so reloadListContent refills it in place rather than
     * replacing it.
     */
    private List<Map<String, String>> listData;
    private SimpleAdapter listAdapter;
    private TextView titleName;
    private ImageButton backbt;
    /**
     * Program/DetailId pairs in the same order as the rows of listData, so a row's position
     * indexes straight into it; it stays null when no TypeId was passed, and in that case the list
     * has no rows to tap.
     */
    private ArrayList<HashMap<String, String>> array;
    //种类名称
    private String TypeName;
    //种类id
    private String TypeId;
    //检验id
    private String DetailId;
    private String Program;
    private BottomBar bottombar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testdetail2);

        // Extras may be absent; then TypeName and TypeId stay null, the title keeps the layout's
        // text and no query runs.
        Bundle bd = this.getIntent().getExtras();
        if (bd != null) {
            TypeName = bd.getString("TypeName");
            System.out.println("TypeName第一次等于" + TypeName);
            TypeId = bd.getString("TypeId");
            System.out.println("TypeId第一次等于" + TypeId);
        }

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        // 底部菜单栏
        bottombar = (BottomBar) findViewById(R.id.bottom_bar);
        bottombar.delegate = this;
        // Index 1 is the entry that bottomBarClicked maps to Clinical_Activity.
        bottombar.setButtonSelected(1);

        backbt = (ImageButton) findViewById(R.id.back_bt);//后退按钮
        backbt.setOnClickListener(clickListenter);
        titleName = (TextView) findViewById(R.id.title_text);//标题名称

        if (TypeName != null)
            titleName.setText(TypeName);

        // 列表
        list = (ListView) this.findViewById(R.id.list);
        listData = new ArrayList<Map<String, String>>();
        listAdapter = new SimpleAdapter(this, listData, R.layout.liststyle3, new String[]{"title"}, new int[]{R.id.listitem_text});
        list.setAdapter(listAdapter);
        list.setDivider(null);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The position matches the index in array because reloadListContent builds
                // listData from array in the same order; for example, tapping the third row reads
                // array.get(2).
                DetailId = array.get(position).get("DetailId");
                System.out.println("DetailId第一次等于" + DetailId);
                Program = array.get(position).get("Program");
                System.out.println("Program第一次等于" + Program);
                Intent intent = new Intent();
                intent.setClass(TestDetail3_Activity.this, TestDetail4_Activity.class);
                intent.putExtra("Program", Program);
                intent.putExtra("DetailId", DetailId);
                startActivity(intent);
            }
        });

        if (TypeId != null) {
            array = new ArrayList<HashMap<String, String>>();
            ArrayList<String> programs = SQLiteApi.SQLSearchArray("t_detail", "TypeId", TypeId, "Program", this);
            System.out.println("temp第一次等于" + programs);
            ArrayList<String> detailIds = SQLiteApi.SQLSearchArray("t_detail", "TypeId", TypeId, "DetailId", this);
            System.out.println("temp2第一次等于" + detailIds);
            // Both queries filter t_detail by the same TypeId and are paired by index, so entry i
            // takes Program from programs and DetailId from detailIds. The size check is the only
            // guard against the two lists going out of step. If either list is null or the counts
            // differ, the list is skipped and the detail page opens instead.
            if ((programs != null) && (detailIds != null) && (programs.size() == detailIds.size())) {
                for (int i = 0; i < programs.size(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Program", programs.get(i));
                    map.put("DetailId", detailIds.get(i));
                    array.add(map);
                }

                // When both queries return empty lists the sizes match, no pairs are added and the
                // list stays blank; the forwarding branch below is not taken in that case.
                if (array.size() > 0) {
                    reloadListContent();
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(TestDetail3_Activity.this, TestDetail4_Activity.class);
                intent.putExtra("Program", Program);
                intent.putExtra("TypeName", TypeName);
                intent.putExtra("TypeId", TypeId);
                startActivity(intent);
                // finish removes this screen from the back stack, so Back on the detail page
                // returns to whatever opened this list.
                finish();
            }
        }
    }

    /** 刷新列表数据 */
    private void reloadListContent() {
        // Any exception while building the rows is printed and swallowed, so the screen stays open
        // with whatever rows listData held at that point.
        try {
            String[] namearray = new String[array.size()];

            // Only the Program name of each pair is taken for display; DetailId stays in array for
            // the click handler. For example, two pairs give a namearray of length 2 and so two
            // rows.
            for (int i = 0; i < array.size(); i++) {
                // 将每个检验项目名称放入数组中
                namearray[i] = array.get(i).get("Program");
            }
            // 对列表标题项目进行添加处理
            if (namearray != null) {
                // 对listData列表进行清空
                if (listData == null)
                    listData = new ArrayList<Map<String, String>>();
                else
                    listData.clear();
                // 对listData列表进行添加处理
                for (int i = 0; i < namearray.length; i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("title", namearray[i]);
                    listData.add(map);
                }
                // Makes the ListView redraw from the refilled listData.
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 响应事件调用方法
     */
    View.OnClickListener clickListenter = new View.OnClickListener() {
        public void onClick(View v) {
            // Only the back button is registered with this listener, and a click on it just closes
            // the screen.
            if (v == backbt) {
                TestDetail3_Activity.this.finish();
            }
        }
    };

    /**
     * Maps bottom bar positions 0 to 4 to their screens and starts each on top of this one without
     * finishing it. Index 4 opens the user center when GlobalInfo.isLogin is set and the login
     * screen otherwise. Any other index does nothing.
     */
    public void bottomBarClicked(int index) { // 底部菜单栏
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
        } else if (index == 3) {
            Intent intent = new Intent();
            intent.setClass(this, HealthInformation_Activity.class);
            startActivity(intent);
        } else if (index == 4) {
            Intent intent = new Intent();
            if (GlobalInfo.isLogin) {
                intent.setClass(this, UserCenter_Activity.class);
            } else {
                intent.setClass(this, Login_Activity.class);
            }
            startActivity(intent);
        }
    }
}
