/*
 * Shows a search screen with a text box and four swipeable pages of eight keyword buttons each,
 * filled from the shared GlobalInfo.keywordItems list. Tapping a keyword button looks up that
 * entry's TypeId in the local t_detail table and opens TestDetail4_Activity. Tapping the search
 * button builds a request address from GlobalInfo.searchquestionApi and runs it through a MyTask
 * that receives this activity as its ITask. The response handler dismisses the loading dialog,
 * stores the count and a tid/subject list in GlobalInfo, then opens SearchDetail_Activity. The
 * bottom bar switches to the other sections, and Back asks before ending the process.
 */
package com.calmeria.medical.scene.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.calmeria.medical.R;
import com.calmeria.medical.controllers.bottombar.BottomBar;
import com.calmeria.medical.controllers.bottombar.Delegate_BottomBar;
import com.calmeria.medical.net.ITask;
import com.calmeria.medical.net.MyTask;
import com.calmeria.medical.scene.clinicaltest.Clinical_Activity;
import com.calmeria.medical.scene.clinicaltest.TestDetail4_Activity;
import com.calmeria.medical.scene.health.HealthInformation_Activity;
import com.calmeria.medical.scene.question.Question_Activity;
import com.calmeria.medical.scene.usercenter.Login_Activity;
import com.calmeria.medical.scene.usercenter.UserCenter_Activity;
import com.calmeria.medical.utils.GlobalInfo;
import com.calmeria.medical.utils.LoadingDialog;
import com.calmeria.medical.utils.SQLiteApi;
import com.calmeria.medical.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//搜索界面
public class Search_Activity extends Activity implements Delegate_BottomBar, ITask {

    /**
     * The shared click listener also compares against this field to tell the search button apart
     * from the keyword buttons.
     */
    private ImageButton serach_bt;            //搜索按钮
    private ViewPager mViewPager;            //分页视图
    private EditText searchedit;            //搜索输入框
    private ImageView icon1, icon2, icon3, icon4;    //分页图标
    private BottomBar bottombar;            //底部导航条
    /**
     * Created lazily on the first search and reused afterward; it stays null until then, which is
     * why every dismiss checks it first.
     */
    private LoadingDialog loading;            //加载框
    /**
     * Holds the request in flight so the dialog's cancel handler can cancel it; cleared on cancel.
     */
    private MyTask mt;                        //联网访问任务管理器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // initView needs the layout set above, since it finds every view by id.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //初始化View
    private void initView() {
        serach_bt = (ImageButton) findViewById(R.id.serach_bt);
        serach_bt.setOnClickListener(clickListenter);

        bottombar = (BottomBar) findViewById(R.id.bottom_bar);
        // Routes the bar's taps to bottomBarClicked below.
        bottombar.delegate = this;
        // Index 0 marks this screen as the current tab.
        bottombar.setButtonSelected(0);

        searchedit = (EditText) findViewById(R.id.editText1);

        icon1 = (ImageView) findViewById(R.id.icon1_img);
        // The first page is shown first, so its dot starts highlighted; ChangePageListener moves
        // the highlight afterward.
        icon1.setBackgroundResource(R.drawable.pagingico_over);
        icon2 = (ImageView) findViewById(R.id.icon2_img);
        icon3 = (ImageView) findViewById(R.id.icon3_img);
        icon4 = (ImageView) findViewById(R.id.icon4_img);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        final LayoutInflater mLi = LayoutInflater.from(this);
        // The four pages inflate the same layout, so each holds buttons with the ids bt_1 to bt_8;
        // the ids repeat across pages, which is why each button is looked up through its own page
        // view and not through the activity.
        final View view1 = mLi.inflate(R.layout.search_key_view, null);
        final View view2 = mLi.inflate(R.layout.search_key_view, null);
        final View view3 = mLi.inflate(R.layout.search_key_view, null);
        final View view4 = mLi.inflate(R.layout.search_key_view, null);

        // All 32 buttons share clickListenter, which reads the keyword's detailid back from the
        // button's tag.
        Button bt_1_1 = (Button) view1.findViewById(R.id.bt_1);
        Button bt_2_1 = (Button) view1.findViewById(R.id.bt_2);
        Button bt_3_1 = (Button) view1.findViewById(R.id.bt_3);
        Button bt_4_1 = (Button) view1.findViewById(R.id.bt_4);
        Button bt_5_1 = (Button) view1.findViewById(R.id.bt_5);
        Button bt_6_1 = (Button) view1.findViewById(R.id.bt_6);
        Button bt_7_1 = (Button) view1.findViewById(R.id.bt_7);
        Button bt_8_1 = (Button) view1.findViewById(R.id.bt_8);
        bt_1_1.setOnClickListener(clickListenter);
        bt_2_1.setOnClickListener(clickListenter);
        bt_3_1.setOnClickListener(clickListenter);
        bt_4_1.setOnClickListener(clickListenter);
        bt_5_1.setOnClickListener(clickListenter);
        bt_6_1.setOnClickListener(clickListenter);
        bt_7_1.setOnClickListener(clickListenter);
        bt_8_1.setOnClickListener(clickListenter);

        Button bt_1_2 = (Button) view2.findViewById(R.id.bt_1);
        Button bt_2_2 = (Button) view2.findViewById(R.id.bt_2);
        Button bt_3_2 = (Button) view2.findViewById(R.id.bt_3);
        Button bt_4_2 = (Button) view2.findViewById(R.id.bt_4);
        Button bt_5_2 = (Button) view2.findViewById(R.id.bt_5);
        Button bt_6_2 = (Button) view2.findViewById(R.id.bt_6);
        Button bt_7_2 = (Button) view2.findViewById(R.id.bt_7);
        Button bt_8_2 = (Button) view2.findViewById(R.id.bt_8);
        bt_1_2.setOnClickListener(clickListenter);
        bt_2_2.setOnClickListener(clickListenter);
        bt_3_2.setOnClickListener(clickListenter);
        bt_4_2.setOnClickListener(clickListenter);
        bt_5_2.setOnClickListener(clickListenter);
        bt_6_2.setOnClickListener(clickListenter);
        bt_7_2.setOnClickListener(clickListenter);
        bt_8_2.setOnClickListener(clickListenter);

        Button bt_1_3 = (Button) view3.findViewById(R.id.bt_1);
        Button bt_2_3 = (Button) view3.findViewById(R.id.bt_2);
        Button bt_3_3 = (Button) view3.findViewById(R.id.bt_3);
        Button bt_4_3 = (Button) view3.findViewById(R.id.bt_4);
        Button bt_5_3 = (Button) view3.findViewById(R.id.bt_5);
        Button bt_6_3 = (Button) view3.findViewById(R.id.bt_6);
        Button bt_7_3 = (Button) view3.findViewById(R.id.bt_7);
        Button bt_8_3 = (Button) view3.findViewById(R.id.bt_8);
        bt_1_3.setOnClickListener(clickListenter);
        bt_2_3.setOnClickListener(clickListenter);
        bt_3_3.setOnClickListener(clickListenter);
        bt_4_3.setOnClickListener(clickListenter);
        bt_5_3.setOnClickListener(clickListenter);
        bt_6_3.setOnClickListener(clickListenter);
        bt_7_3.setOnClickListener(clickListenter);
        bt_8_3.setOnClickListener(clickListenter);

        Button bt_1_4 = (Button) view4.findViewById(R.id.bt_1);
        Button bt_2_4 = (Button) view4.findViewById(R.id.bt_2);
        Button bt_3_4 = (Button) view4.findViewById(R.id.bt_3);
        Button bt_4_4 = (Button) view4.findViewById(R.id.bt_4);
        Button bt_5_4 = (Button) view4.findViewById(R.id.bt_5);
        Button bt_6_4 = (Button) view4.findViewById(R.id.bt_6);
        Button bt_7_4 = (Button) view4.findViewById(R.id.bt_7);
        Button bt_8_4 = (Button) view4.findViewById(R.id.bt_8);
        bt_1_4.setOnClickListener(clickListenter);
        bt_2_4.setOnClickListener(clickListenter);
        bt_3_4.setOnClickListener(clickListenter);
        bt_4_4.setOnClickListener(clickListenter);
        bt_5_4.setOnClickListener(clickListenter);
        bt_6_4.setOnClickListener(clickListenter);
        bt_7_4.setOnClickListener(clickListenter);
        bt_8_4.setOnClickListener(clickListenter);

        //通过bt的tag存贮detailid
        if (GlobalInfo.keywordItems != null) {
            // The order of adding fixes the mapping: keywordItems index i goes to page i / 8 + 1,
            // button i % 8 + 1; for example, index 10 lands on page 2, bt_3.
            ArrayList<Button> arraylist = new ArrayList<Button>();
            arraylist.add(bt_1_1);
            arraylist.add(bt_2_1);
            arraylist.add(bt_3_1);
            arraylist.add(bt_4_1);
            arraylist.add(bt_5_1);
            arraylist.add(bt_6_1);
            arraylist.add(bt_7_1);
            arraylist.add(bt_8_1);
            arraylist.add(bt_1_2);
            arraylist.add(bt_2_2);
            arraylist.add(bt_3_2);
            arraylist.add(bt_4_2);
            arraylist.add(bt_5_2);
            arraylist.add(bt_6_2);
            arraylist.add(bt_7_2);
            arraylist.add(bt_8_2);
            arraylist.add(bt_1_3);
            arraylist.add(bt_2_3);
            arraylist.add(bt_3_3);
            arraylist.add(bt_4_3);
            arraylist.add(bt_5_3);
            arraylist.add(bt_6_3);
            arraylist.add(bt_7_3);
            arraylist.add(bt_8_3);
            arraylist.add(bt_1_4);
            arraylist.add(bt_2_4);
            arraylist.add(bt_3_4);
            arraylist.add(bt_4_4);
            arraylist.add(bt_5_4);
            arraylist.add(bt_6_4);
            arraylist.add(bt_7_4);
            arraylist.add(bt_8_4);

            // limited becomes the last index to fill: with 10 keywords it is 9, so buttons 0 to 9
            // are filled and 10 to 31 hidden; with 40 it is capped at 32 and then becomes 31, so
            // all are filled; with 0 it becomes -1 and every button is hidden.
            int limited = GlobalInfo.keywordItems.size();
            if (limited >= 32) {
                limited = 32;
            }
            limited--;//以下判断不能放0不能放0
            // The loop always walks all 32 buttons, so buttons past the end of the list are hidden
            // rather than left showing their layout text.
            for (int i = 0; i < 32; i++) {
                Button bt = arraylist.get(i);
                if (i > limited) {
                    bt.setVisibility(View.GONE);
                } else {
                    // An entry that is null or has no detailid hides its button.
                    HashMap<String, String> map = GlobalInfo.keywordItems.get(i);
                    if (map != null && map.get("detailid") != null) {
                        bt.setText(map.get("keyword"));
                        // The tag carries the detailid that the click listener later reads.
                        bt.setTag(map.get("detailid"));
                    } else {
                        bt.setVisibility(View.GONE);
                    }
                }
            }
        }

        // The adapter serves these four prebuilt views; no page is inflated on demand.
        final ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);

        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            // Pages are removed from and re-added to the pager as it scrolls, always as the same
            // view objects, so the button text and tags set above survive.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return null;
            }

            // Adds the stored page to the pager and returns that page as the key that
            // isViewFromObject checks.
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(views.get(position));
                return views.get(position);
            }
        };
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ChangePageListener());
    }

    //按钮监听事件
    View.OnClickListener clickListenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The search button carries no tag, so it must be checked first; every other view
            // wired to this listener is a keyword button.
            if (v == serach_bt) {
                startNetwork();
            } else {
                // The tag holds the detailid set in initView; it is passed on as the DetailId
                // extra and also used to find TypeId in t_detail.
                String tag = v.getTag().toString();
                String TypeId = SQLiteApi.SQLSearchOneRecord("t_detail", "DetailId", tag, "TypeId", Search_Activity.this);
                Intent intent = new Intent();
                // TestDetail4 reads the item's name as "Program" and looks its details up by "DetailId".
                intent.putExtra("Program", ((Button) v).getText().toString());
                intent.putExtra("DetailId", tag);
                intent.putExtra("TypeId", TypeId);
                intent.setClass(Search_Activity.this, TestDetail4_Activity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Keeps the four dots under the pager in step with the page shown.
     */
    class ChangePageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // All dots are reset first and then only the selected page's dot is highlighted, so
            // with the adapter's four pages exactly one dot is lit.
            icon1.setBackgroundResource(R.drawable.pagingico);
            icon2.setBackgroundResource(R.drawable.pagingico);
            icon3.setBackgroundResource(R.drawable.pagingico);
            icon4.setBackgroundResource(R.drawable.pagingico);
            switch (position) {
                case 0:
                    icon1.setBackgroundResource(R.drawable.pagingico_over);
                    break;
                case 1:
                    icon2.setBackgroundResource(R.drawable.pagingico_over);
                    break;
                case 2:
                    icon3.setBackgroundResource(R.drawable.pagingico_over);
                    break;
                case 3:
                    icon4.setBackgroundResource(R.drawable.pagingico_over);
                    break;
            }
        }
    }

    //点击底部按钮
    @Override
    public void bottomBarClicked(int index) {
        // Index 0 is this search screen and has no branch, so tapping it starts nothing.
        if (index == 1) {            //科室自测
            Intent intent = new Intent();
            intent.setClass(this, Clinical_Activity.class);
            startActivity(intent);
        } else if (index == 2) {        //提问
            Intent intent = new Intent();
            intent.setClass(this, Question_Activity.class);
            startActivity(intent);
        } else if (index == 3) {        //健康信息
            Intent intent = new Intent();
            intent.setClass(this, HealthInformation_Activity.class);
            startActivity(intent);
        } else if (index == 4) {        //个人中心
            Intent intent = new Intent();
            // The personal center opens only when logged in; otherwise the login screen opens
            // instead.
            if (GlobalInfo.isLogin) {
                intent.setClass(this, UserCenter_Activity.class);
            } else {
                intent.setClass(this, Login_Activity.class);
            }
            startActivity(intent);
        }
    }

    //开始联网访问
    private void startNetwork() {
        String searchkey = searchedit.getText().toString();
        // An empty box stops here with a toast and sends no request; the text is not trimmed, so a
        // box holding only spaces goes on to the request.
        if (searchkey.equals("")) {
            Toast.makeText(this, "搜索关键字不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            searchkey = Utils.encodeString(searchkey);
            String itemname = "keywordReplace";
            // Only the first occurrence of keywordReplace in the template is swapped for the
            // encoded text; replaceFirst reads its arguments as a regular expression and a
            // replacement string, so a backslash or dollar sign in the encoded text is treated
            // specially.
            String temp = GlobalInfo.searchquestionApi.replaceFirst(itemname, searchkey);
            // The filled template is appended to a fixed base address to form the full request
            // address.
            StringBuffer sb = new StringBuffer("http://api.medlab.example/");
            sb.append(temp);
            // The dialog is shown before the task starts so that cancelling it can reach mt.
            showLoading();
            // The task receives this activity as its ITask, which is where getResponseResult,
            // cancelNetwork and preExecute are defined.
            mt = new MyTask(sb.toString(), "", this);
            mt.execute();
        }
    }

    //处理联网返回结果
    @Override
    public void getResponseResult(String responseStr) {
        // A null response means the request gave nothing back; the else branch below reports that
        // and still dismisses the dialog.
        if (responseStr != null) {
            if (loading != null) {
                loading.dismiss();
            }
            // Any JSON error, such as a missing success, count, items or message key, lands in the
            // catch below with one generic toast; the dialog is already dismissed by then.
            try {
                JSONObject json = new JSONObject(responseStr);
                if (json != null) {
                    String success = json.getString("success");
                    // Only a success value of "1", after trimming, counts as success; any other
                    // value shows the server's message.
                    if (success != null && success.trim().equals("1")) {
                        String count = json.getString("count");        //返回的总数
                        System.out.println("count++++++++++" + count);
                        // count is kept in shared state as the raw string from the response.
                        GlobalInfo.count = count;

                        JSONArray items = json.getJSONArray("items");    //返回的全部问题列表
                        System.out.println("items++++++++++" + items);
                        if (items != null) {
                            int itemcount = items.length();
                            ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
                            for (int i = 0; i < itemcount; i++) {
                                // Each element is cast to JSONObject; an element of another type
                                // throws and ends in the catch, leaving GlobalInfo.items as it
                                // was, although GlobalInfo.count has already been replaced.
                                JSONObject obj = (JSONObject) items.get(i);
                                String tid = obj.getString("tid");
                                System.out.println("tid++++++++++" + tid);
                                String subject = obj.getString("subject");
                                System.out.println("subject++++++++++" + subject);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("tid", tid);
                                map.put("subject", subject);
                                arraylist.add(map);
                            }
                            // The shared item list is replaced only when an "items" array came
                            // back; each entry holds just "tid" and "subject". The keywords of
                            // the buttons stay in GlobalInfo.keywordItems.
                            GlobalInfo.items = arraylist;
                        }
                        // searchedit is read again here, so the detail screen gets the text now in
                        // the box, not the encoded form that was sent, along with tabIndex 0.
                        Intent intent = new Intent();
                        intent.putExtra("tabIndex", 0);
                        intent.putExtra("searchkey", searchedit.getText().toString());
                        intent.setClass(this, SearchDetail_Activity.class);
                        startActivity(intent);
                    } else {
                        // A missing message key throws here and ends in the generic toast of the
                        // catch.
                        String message = json.getString("message");
                        if (message == null) {
                            message = "未知原因";
                        }
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(this, "与服务器交互异常，请稍后再尝试重新请求", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "联网返回失败，请重新尝试", Toast.LENGTH_SHORT).show();
            if (loading != null) {
                loading.dismiss();
            }
        }
    }

    //取消联网请求
    @Override
    public void cancelNetwork() {
        // Dismisses the dialog if one was ever created and drops the task reference, so a later
        // cancel of the dialog finds no task to cancel.
        if (loading != null) {
            loading.dismiss();
        }
        mt = null;
    }

    @Override
    public void preExecute() {

    }

    //显示加载框
    private void showLoading() {
        // The dialog is built once for each activity; later searches only show it again.
        if (loading == null) {
            loading = new LoadingDialog(this);
            // Touching outside does not close it, so only a cancel, such as pressing Back, closes
            // it early and runs the handler below.
            loading.setCanceledOnTouchOutside(false);
            loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // On cancel the task is cancelled and its reference cleared.
                    if (mt != null) {
                        mt.cancel(true);
                        mt = null;
                    }
                }
            });
        }
        loading.show();
    }

    @Override
    public void onBackPressed() {
        // Back never simply closes this screen; it asks first, and confirming ends the whole
        // process instead of finishing the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(Search_Activity.this);
        builder.setTitle("提示：");
        builder.setMessage("是否退出此应用？");
        builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // System.exit stops the process at once, so no further lifecycle callbacks of this
                // activity should be expected.
                System.exit(0);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog and leaves the user on this screen.
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
