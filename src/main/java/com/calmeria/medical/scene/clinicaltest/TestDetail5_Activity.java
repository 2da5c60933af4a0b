/*
 * Shows the stored details of one test item, titled with a category name rather than an item name.
 * The launching Intent supplies TypeName and DetailId. initView wires the bottom bar and back
 * button, then reads the BBType, LCSign and Remark columns of the t_detail row matching DetailId
 * into three TextViews. It reuses the activity_testdetail4 layout, so it has the same views as
 * TestDetail4_Activity.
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
import com.calmeria.medical.utils.SQLiteApi;

/**
 * 详细信息页，显示检验项目详细信息
 */
public class TestDetail5_Activity extends Activity implements Delegate_BottomBar{

    private TextView titleName;
    private ImageButton backbt;

    //种类id
    private String TypeId;
    private String TypeName;
    //项目id
    private String DetailId;
    //检验项目名称
    private String Program;
    private TextView content1_text;
    private TextView content2_text;
    private TextView content3_text;
    private BottomBar bottombar;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testdetail4);

        // Only TypeName and DetailId are read from the extras; with no extras both stay null.
        Bundle bd = this.getIntent().getExtras();
        if (bd != null) {
            TypeName  = bd.getString("TypeName");
            System.out.println("TypeName+++++++++" + TypeName);
            DetailId = bd.getString("DetailId");
            System.out.println("DetailId+++++++++" + DetailId);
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
        // Marks index 1, the entry bottomBarClicked maps to Clinical_Activity, as selected.
        bottombar.setButtonSelected(1);

        backbt = (ImageButton) findViewById(R.id.back_bt);//后退按钮
        backbt.setOnClickListener(clickListenter);
        titleName = (TextView) findViewById(R.id.title_text);//标题

        content1_text = (TextView) this.findViewById(R.id.content1_text);//检验项目内容
        content2_text = (TextView) this.findViewById(R.id.content2_text);//临床意义内容
        content3_text = (TextView) this.findViewById(R.id.content3_text);//危险指征内容

        // These lookups have no DetailId null check, so they run even when no id was passed; what
        // they return then depends on SQLiteApi.SQLSearchOneRecord.
        String BBType = SQLiteApi.SQLSearchOneRecord("t_detail", "DetailId", DetailId ,"BBType", this);
        System.out.println("BBType+++++++++"+BBType);
        String LCSign = SQLiteApi.SQLSearchOneRecord("t_detail", "DetailId", DetailId ,"LCSign", this);
        System.out.println("LCSign+++++++++"+LCSign);
        String Remark = SQLiteApi.SQLSearchOneRecord("t_detail", "DetailId", DetailId ,"Remark", this);
        System.out.println("Remark+++++++++"+Remark);

        // The title and each content text are set independently, so any null value just leaves
        // that view with its layout text.
        if(TypeName != null)
            titleName.setText(TypeName);//检验项目名称
        if(BBType != null)
            content1_text.setText(BBType);
        if(LCSign != null)
            content2_text.setText(LCSign);
        if(Remark != null)
            content3_text.setText(Remark);
    }

    /**
     * 响应事件调用方法
     */
    View.OnClickListener clickListenter = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Only the back button is registered with this listener; a click on it closes this
            // page.
            if (v == backbt)
            {
                TestDetail5_Activity.this.finish();
            }
        }
    };

    @Override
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
            System.out.println("");
            startActivity(intent);
        }
    }
}
