package com.calmeria.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calmeria.medical.scene.Opening_Activity;
import com.calmeria.medical.scene.search.Search_Activity_of_My;
import com.calmeria.medical.utils.GlobalInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	@Test
	public void offlineStartUsesTheBuiltInHotKeywords() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Opening_Activity opening = Robolectric.buildActivity(Opening_Activity.class).setup().get();

		Intent next = nextStarted(opening);
		assertEquals(Search_Activity_of_My.class.getName(), next.getComponent().getClassName());
		assertEquals(32, GlobalInfo.keywordItems.size());
		assertEquals("1206", GlobalInfo.keywordItems.get(0).get("detailid"));
		assertEquals("乳腺癌21基因", GlobalInfo.keywordItems.get(0).get("keyword"));
		assertEquals("162", GlobalInfo.keywordItems.get(31).get("detailid"));
		assertEquals("儿茶酚胺", GlobalInfo.keywordItems.get(31).get("keyword"));
	}

	@Test
	public void onlineStartLoadsTheServersKeywords() throws Exception {
		startLabServer();
		// Started as the host starts the app: the launcher activity that the manifest names.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.calmeria.medical");
		assertEquals(Opening_Activity.class.getName(), launch.getComponent().getClassName());
		Opening_Activity opening = Robolectric.buildActivity(Opening_Activity.class, launch).setup().get();

		Intent next = nextStarted(opening);
		assertEquals(Search_Activity_of_My.class.getName(), next.getComponent().getClassName());
		assertEquals(labTable("keywords").size(), GlobalInfo.keywordItems.size());
		assertEquals("1001", GlobalInfo.keywordItems.get(0).get("detailid"));
		assertEquals("丙氨酸氨基转移酶(ALT)", GlobalInfo.keywordItems.get(0).get("keyword"));
		assertTrue(opening.isFinishing());
	}

	@Test
	public void closingTheSplashDuringTheWaitStartsNothing() throws Exception {
		startLabServer();
		ActivityController<Opening_Activity> splash = Robolectric.buildActivity(Opening_Activity.class).setup();
		splash.get().finish();
		splash.pause().stop().destroy();
		idleFor(3500);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void cancellingTheLoadingDropsTheKeywordsThatComeLate() throws Exception {
		startLabServer();
		Opening_Activity opening = Robolectric.buildActivity(Opening_Activity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().cancel();
		idleFor(2500);
		assertTrue(opening.isFinishing());
		assertNull(shadowOf(opening).getNextStartedActivity());
		assertNull(GlobalInfo.keywordItems);
	}

	@Test
	public void aRefusalShowsTheServersMessageAndStays() throws Exception {
		startLabServer();
		List<Map<String, String>> keywords = new ArrayList<>(labTable("keywords"));
		labTable("keywords").clear();
		try {
			Opening_Activity opening = Robolectric.buildActivity(Opening_Activity.class).setup().get();
			waitFor(() -> "暂无热门关键字".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(opening).getNextStartedActivity());
			assertFalse(opening.isFinishing());
		} finally {
			labTable("keywords").addAll(keywords);
		}
	}
}
