package com.calmeria.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calmeria.medical.scene.health.HealthFocus_Activity;
import com.calmeria.medical.scene.health.HealthInformation_Activity;
import com.calmeria.medical.scene.health.HealthNews_Activity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

// The tab switch calls Color.parseColor("") (its strings are hidden in the source) and throws, so
// the focus tab can't be reached from this screen: no test covers it.
public class HealthTest extends AppTestBase {

	@Before
	public void server() throws Exception {
		startLabServer();
	}

	private static void assertArticle(HealthNews_Activity news, String title, String date, String text) {
		assertEquals(title, text(news, R.id.title_text));
		assertEquals(date, text(news, R.id.time_text));
		assertEquals(text, text(news, R.id.content_text));
	}

	@Test
	public void theNewsLoadAndOpen() {
		HealthInformation_Activity health = Robolectric.buildActivity(HealthInformation_Activity.class).setup().get();
		waitFor(() -> health.findViewById(R.id.news_layout).getVisibility() == View.VISIBLE);
		assertEquals("春季流感高发，检验提示", text(health, R.id.news_title_text));
		assertEquals("流感抗原检测可在发病早期帮助诊断。", text(health, R.id.news_content_text));
		ListView list = health.findViewById(R.id.news_list);
		assertEquals(Arrays.asList("体检前的准备", "如何看懂血常规报告"), titles(list));

		shadowOf(list).performItemClick(1);
		assertArticle(openNext(health, HealthNews_Activity.class), "如何看懂血常规报告", "2026-03-10", "血常规报告中箭头表示结果高于或低于参考范围，需结合临床判断。");
		health.findViewById(R.id.news_title_text).performClick();
		assertArticle(openNext(health, HealthNews_Activity.class), "春季流感高发，检验提示", "2026-03-01", "发热、咳嗽时可做流感病毒抗原检测，结果约半小时可出。");
	}

	@Test
	public void healthFocusShowsItsTextAndLoadsItsPicture() {
		Intent focus = new Intent().putExtra("titleName", "关注肝功能").putExtra("contentName", "转氨酶升高的常见原因。")
				.putExtra("url", "http://api.clinic.example/attachment/focus1.png");
		HealthFocus_Activity screen = Robolectric.buildActivity(HealthFocus_Activity.class, focus).setup().get();
		assertEquals("关注肝功能", text(screen, R.id.title_text));
		assertEquals("转氨酶升高的常见原因。", text(screen, R.id.content_text));
		ImageView picture = screen.findViewById(R.id.focus_img).findViewById(R.id.image);
		waitFor(() -> picture.getDrawable() != null);
		assertNotNull(picture.getDrawable());
	}
}
