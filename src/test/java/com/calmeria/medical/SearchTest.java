package com.calmeria.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeria.medical.scene.clinicaltest.TestDetail4_Activity;
import com.calmeria.medical.scene.search.SearchDetail_Activity;
import com.calmeria.medical.scene.search.SearchWithAnswer_Activity;
import com.calmeria.medical.scene.search.SearchWithIllness_Activity;
import com.calmeria.medical.scene.search.Search_Activity;
import com.calmeria.medical.utils.GlobalInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

	private static void search(android.app.Activity screen, String text) {
		((EditText) screen.findViewById(R.id.editText1)).setText(text);
		screen.findViewById(R.id.serach_bt).performClick();
	}

	@Test
	public void theKeywordButtonsCarryTheItemsAndTheRestHide() throws Exception {
		startLabServer();
		GlobalInfo.keywordItems = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			HashMap<String, String> item = new HashMap<>();
			item.put("detailid", String.valueOf(1001 + i));
			item.put("keyword", "关键字" + i);
			GlobalInfo.keywordItems.add(item);
		}
		Search_Activity screen = Robolectric.buildActivity(Search_Activity.class).setup().get();
		android.support.v4.view.ViewPager pager = screen.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		View page1 = pager.getChildAt(1);
		Button second = page1.findViewById(R.id.bt_2);
		assertEquals("关键字9", second.getText().toString());
		assertEquals("1010", second.getTag());
		assertEquals(View.GONE, ((Button) page1.findViewById(R.id.bt_3)).getVisibility());

		Button first = pager.getChildAt(0).findViewById(R.id.bt_1);
		first.performClick();
		TestDetail4_Activity itemScreen = openNext(screen, TestDetail4_Activity.class);
		assertEquals("关键字0", text(itemScreen, R.id.title_text));
		assertEquals("升高见于肝细胞损伤，如病毒性肝炎、药物性肝损伤。", text(itemScreen, R.id.content2_text));

		search(screen, "乙肝");
		Intent detail = nextStarted(screen);
		assertEquals(SearchDetail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("乙肝病毒DNA检测前需要空腹吗", GlobalInfo.items.get(0).get("subject"));
		// Opened again after the search, the screen still shows the keywords.
		Search_Activity again = Robolectric.buildActivity(Search_Activity.class).setup().get();
		Button firstAgain = ((android.support.v4.view.ViewPager) again.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.bt_1);
		assertEquals("关键字0", firstAgain.getText().toString());
		assertEquals("1001", firstAgain.getTag());
	}

	@Test
	public void questionsAndIllnessesAreFoundAndOpened() throws Exception {
		startLabServer();
		SearchDetail_Activity screen = Robolectric.buildActivity(SearchDetail_Activity.class).setup().get();
		ListView list = screen.findViewById(R.id.list);
		shadowOf(list).populateItems();

		search(screen, "空腹");
		waitFor(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).performItemClick(1);
		SearchWithAnswer_Activity answerScreen = openNext(screen, SearchWithAnswer_Activity.class);
		assertEquals("乙肝病毒DNA检测前需要空腹吗", ((TextView) answerScreen.findViewById(R.id.question_text)).getText().toString());
		assertEquals("乙肝病毒DNA检测不受进食影响，无需空腹。", ((TextView) answerScreen.findViewById(R.id.answer_text)).getText().toString());

		// A switch of tab with an empty box clears the old tab's rows.
		((EditText) screen.findViewById(R.id.editText1)).setText("");
		screen.findViewById(R.id.righttab_bt).performClick();
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
		search(screen, "肝炎");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("乙型病毒性肝炎", ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("title"));
		shadowOf(list).performItemClick(0);
		SearchWithIllness_Activity illnessScreen = openNext(screen, SearchWithIllness_Activity.class);
		assertEquals("乙型病毒性肝炎", ((TextView) illnessScreen.findViewById(R.id.title_text)).getText().toString());
		assertEquals(labTable("illnesses").get(1).get("content"), ((TextView) illnessScreen.findViewById(R.id.content_text)).getText().toString());
	}

	@Test
	public void aFailedRequestReachesTheScreenAsNull() throws Exception {
		startLabServer();
		SearchDetail_Activity screen = Robolectric.buildActivity(SearchDetail_Activity.class).setup().get();
		GlobalInfo.items = new ArrayList<>();
		HashMap<String, String> unknown = new HashMap<>();
		unknown.put("tid", "1&mod=none"); // a call the server does not serve: 404
		GlobalInfo.items.add(unknown);
		ListView list = screen.findViewById(R.id.list);
		shadowOf(list).populateItems();
		list.performItemClick(null, 0, 0);
		waitFor(() -> "联网返回失败，请重新尝试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
