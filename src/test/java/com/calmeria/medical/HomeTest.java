package com.calmeria.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calmeria.medical.scene.clinicaltest.TestDetail5_Activity;
import com.calmeria.medical.scene.search.KeywordsFlow;
import com.calmeria.medical.scene.search.SearchDetail_Activity;
import com.calmeria.medical.scene.search.Search_Activity_of_My;
import com.calmeria.medical.utils.GlobalInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

	private Search_Activity_of_My home;
	private KeywordsFlow cloud;

	@Before
	public void openHome() throws Exception {
		startLabServer();
		home = Robolectric.buildActivity(Search_Activity_of_My.class).setup().get();
		cloud = home.findViewById(R.id.frameLayout1);
		waitFor(() -> cloud.getChildCount() == 8);
	}

	private void swipe(Search_Activity_of_My screen) {
		screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 100, 0));
	}

	private Set<String> shownKeywords() {
		Set<String> shown = new HashSet<>();
		for (int i = 0; i < cloud.getChildCount(); i++) {
			shown.add(((TextView) cloud.getChildAt(i)).getText().toString());
		}
		return shown;
	}

	@Test
	public void theCloudShowsServerKeywordsAndATapOpensTheItem() throws Exception {
		assertEquals(8, cloud.getChildCount());
		Set<String> served = new HashSet<>();
		labTable("keywords").forEach(row -> served.add(row.get("keyword")));
		assertTrue(served.containsAll(shownKeywords()));

		swipe(home);
		assertEquals(8, cloud.getChildCount());

		TextView word = (TextView) cloud.getChildAt(0);
		String keyword = word.getText().toString();
		word.performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(TestDetail5_Activity.class.getName(), detail.getComponent().getClassName());
		String id = labTable("keywords").stream().filter(r -> r.get("keyword").equals(keyword)).findFirst().get().get("detailid");
		assertEquals(id, detail.getStringExtra("DetailId"));
		assertEquals(keyword, detail.getStringExtra("TypeName"));
	}

	@Test
	public void withoutKeywordsFromTheServerTheCloudStaysEmpty() throws Exception {
		List<Map<String, String>> keywords = new ArrayList<>(labTable("keywords"));
		labTable("keywords").clear();
		try {
			Search_Activity_of_My bare = Robolectric.buildActivity(Search_Activity_of_My.class).setup().get();
			idleFor(1500);
			swipe(bare);
			assertEquals(0, ((KeywordsFlow) bare.findViewById(R.id.frameLayout1)).getChildCount());
		} finally {
			labTable("keywords").addAll(keywords);
		}
	}

	@Test
	public void aDeviceWithoutMobileDataShowsTheCloudOverWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Search_Activity_of_My tablet = Robolectric.buildActivity(Search_Activity_of_My.class).setup().get();
		KeywordsFlow words = tablet.findViewById(R.id.frameLayout1);
		waitFor(() -> words.getChildCount() == 8);
		swipe(tablet);
		assertEquals(8, words.getChildCount());
	}

	@Test
	public void aSearchOpensTheFoundQuestions() {
		((EditText) home.findViewById(R.id.editText1)).setText("血糖");
		((ImageButton) home.findViewById(R.id.serach_bt)).performClick();

		Intent detail = nextStarted(home);
		assertEquals(SearchDetail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("血糖", detail.getStringExtra("searchkey"));
		assertEquals(1, GlobalInfo.items.size());
		assertEquals("空腹血糖偏高怎么办", GlobalInfo.items.get(0).get("subject"));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backAsksBeforeLeaving() {
		home.onBackPressed();
		assertEquals("是否退出此应用？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void anEmptySearchOnlyToasts() {
		((ImageButton) home.findViewById(R.id.serach_bt)).performClick();
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
