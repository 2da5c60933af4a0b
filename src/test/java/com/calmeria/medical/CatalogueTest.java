/*
 * Walks the clinical test catalogue through its screens. It covers the type levels down to an
 * item's details, a type whose screens forward straight through, the grouped reference values,
 * items opened directly by DetailId, the name search and the sample screens. The expected titles
 * and values come from the bundled database, which AppTestBase resets before each test. Any change
 * to that data has to be mirrored here.
 */
package com.calmeria.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.calmeria.medical.scene.clinicaltest.Clinical_Activity;
import com.calmeria.medical.scene.clinicaltest.DangrousDetail_Activity;
import com.calmeria.medical.scene.clinicaltest.SampleDetail1_Activity;
import com.calmeria.medical.scene.clinicaltest.SampleDetail2_Activity;
import com.calmeria.medical.scene.clinicaltest.TestDetail1_Activity;
import com.calmeria.medical.scene.clinicaltest.TestDetail2_Activity;
import com.calmeria.medical.scene.clinicaltest.TestDetail3_Activity;
import com.calmeria.medical.scene.clinicaltest.TestDetail4_Activity;
import com.calmeria.medical.scene.clinicaltest.TestDetail5_Activity;
import com.calmeria.medical.scene.clinicaltest.TestDetail6_Activity;
import com.calmeria.medical.scene.search.SearchDetail_Activity;

import com.calmeria.medical.utils.GlobalInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CatalogueTest extends AppTestBase {

	/** Taps a row and opens the screen it starts, checking which one it is. */
	private static <T extends Activity> T open(Activity from, int row, Class<T> expected) {
		// Each screen used with this helper must keep its rows under R.id.list. Rows count from 0.
		ListView list = from.findViewById(R.id.list);
		shadowOf(list).performItemClick(row);
		return openNext(from, expected);
	}

	/**
	 * Beyond the title, the three content fields hold the specimen, the meaning and a remark, in
	 * that order.
	 */
	private static void assertDetails(Activity screen, String title, String specimen, String meaning, String remark) {
		assertEquals(title, text(screen, R.id.title_text));
		assertEquals(specimen, text(screen, R.id.content1_text));
		assertEquals(meaning, text(screen, R.id.content2_text));
		assertEquals(remark, text(screen, R.id.content3_text));
	}

	@Test
	public void theCatalogueLeadsThroughTheTypesToAnItem() {
		Clinical_Activity clinical = Robolectric.buildActivity(Clinical_Activity.class).setup().get();
		// The three top-level types must appear in this order, since the tests below open them by
		// row index.
		assertEquals(Arrays.asList("临床生化", "免疫学检验", "分子诊断"), titles(clinical.findViewById(R.id.list)));

		TestDetail1_Activity level1 = open(clinical, 0, TestDetail1_Activity.class);
		assertEquals("临床生化", text(level1, R.id.title_text));
		assertEquals(Arrays.asList("肝功能", "肾功能"), titles(level1.findViewById(R.id.list)));
		TestDetail2_Activity level2 = open(level1, 0, TestDetail2_Activity.class);
		assertEquals(Arrays.asList("转氨酶类"), titles(level2.findViewById(R.id.list)));
		TestDetail3_Activity items = open(level2, 0, TestDetail3_Activity.class);
		assertEquals("转氨酶类", text(items, R.id.title_text));
		assertEquals(Arrays.asList("丙氨酸氨基转移酶(ALT)", "天门冬氨酸氨基转移酶(AST)", "γ-谷氨酰转移酶(GGT)"),
				titles(items.findViewById(R.id.list)));
		// Row 1 is the second item, AST, so its details are expected and not ALT's.
		TestDetail4_Activity item = open(items, 1, TestDetail4_Activity.class);
		assertDetails(item, "天门冬氨酸氨基转移酶(AST)", "血清", "升高见于心肌和肝细胞损伤。", "避免溶血");
	}

	@Test
	public void aTypeWithoutChildrenForwardsToTheNextLevel() {
		Clinical_Activity clinical = Robolectric.buildActivity(Clinical_Activity.class).setup().get();
		// Row 2 is the third type. Its first- and second-level screens each finish and start the
		// next one at once, and openNext follows that chain down to the item list.
		TestDetail1_Activity level1 = open(clinical, 2, TestDetail1_Activity.class);
		assertTrue(level1.isFinishing());
		TestDetail2_Activity level2 = openNext(level1, TestDetail2_Activity.class);
		assertTrue(level2.isFinishing());
		TestDetail3_Activity list = openNext(level2, TestDetail3_Activity.class);
		assertEquals(Arrays.asList("乙肝病毒DNA(HBV-DNA)检测", "HPV病毒学检测"), titles(list.findViewById(R.id.list)));
	}

	@Test
	public void theReferenceValuesListEachGroupOnceAndOpenAnItem() {
		Clinical_Activity clinical = Robolectric.buildActivity(Clinical_Activity.class).setup().get();
		clinical.findViewById(R.id.righttab_bt).performClick();
		ExpandableListView groups = clinical.findViewById(R.id.expandablelist);
		// Group 1 must hold three children. Groups 0 and 2 are checked by name only.
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
		assertEquals("血液学", groups.getExpandableListAdapter().getGroup(0));
		assertEquals("凝血", groups.getExpandableListAdapter().getGroup(2));
		assertEquals(3, groups.getExpandableListAdapter().getChildrenCount(1));

		groups.expandGroup(1);
		shadowOf(groups).populateItems();
		// With only group 1 expanded, flat position 0 is group 0, 1 is group 1 and 2 is group 1's
		// first child, so the click opens that child.
		groups.performItemClick(null, 2, 0);
		DangrousDetail_Activity detail = openNext(clinical, DangrousDetail_Activity.class);
		assertEquals("生化", text(detail, R.id.title_text));
		assertEquals("血钾", text(detail, R.id.value_text));
		assertEquals("mmol/L", text(detail, R.id.content1_text));
		assertEquals("2.8", text(detail, R.id.content2_text));
		assertEquals("6.2", text(detail, R.id.content3_text));
		assertEquals("警惕心律失常", text(detail, R.id.content4_text));
	}

	@Test
	public void itemsOpenedByTheirDetailIdShowTheirDetails() {
		// TestDetail5 takes its title from TypeName and TestDetail6 from Program. Both find the
		// details by DetailId.
		Intent keyword = new Intent().putExtra("DetailId", "1005").putExtra("TypeName", "甲胎蛋白(AFP)");
		assertDetails(Robolectric.buildActivity(TestDetail5_Activity.class, keyword).setup().get(),
				"甲胎蛋白(AFP)", "血清", "明显升高见于原发性肝癌和生殖细胞肿瘤。", "动态观察");
		Intent found = new Intent().putExtra("DetailId", "1003").putExtra("Program", "肌酐(Cr)");
		assertDetails(Robolectric.buildActivity(TestDetail6_Activity.class, found).setup().get(),
				"肌酐(Cr)", "血清", "升高提示肾小球滤过功能下降。", "避免剧烈运动");
	}

	@Test
	public void searchDetailFindsTestItemsByName() {
		SearchDetail_Activity search = Robolectric.buildActivity(SearchDetail_Activity.class).setup().get();
		// An empty keyword is refused with a toast before any search runs.
		search.findViewById(R.id.righttab_bt1).performClick();
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.editText1)).setText("转移酶");
		search.findViewById(R.id.serach_bt).performClick();
		ListView list = search.findViewById(R.id.list);
		// All three transaminase names contain the keyword. Row 2 is GGT, whose DetailId is 1009.
		assertEquals(3, list.getAdapter().getCount());
		TestDetail6_Activity item = open(search, 2, TestDetail6_Activity.class);
		assertEquals("1009", item.getIntent().getStringExtra("DetailId"));
		assertEquals("γ-谷氨酰转移酶(GGT)", text(item, R.id.title_text));

		((EditText) search.findViewById(R.id.editText1)).setText("不存在的项目");
		search.findViewById(R.id.serach_bt).performClick();
		assertEquals("没有相关内容，请重新输入查询条件", ShadowToast.getTextOfLatestToast());

		// Opened on this tab, it lists the database's items, not the server rows of an earlier search.
		HashMap<String, String> illness = new HashMap<>();
		// A server-style row is placed in GlobalInfo.items so the check below can tell it apart
		// from the database match for the search key.
		illness.put("title", "糖尿病");
		illness.put("aid", "1");
		GlobalInfo.items = new ArrayList<>(Arrays.asList(illness));
		SearchDetail_Activity onTab2 = Robolectric.buildActivity(SearchDetail_Activity.class,
				new Intent().putExtra("tabIndex", 2).putExtra("searchkey", "肌酐")).setup().get();
		assertEquals(Arrays.asList("肌酐(Cr)"), titles(onTab2.findViewById(R.id.list)));
	}

	@Test
	public void theSampleScreensShowTheirNamesAndTitle() {
		SampleDetail1_Activity samples = Robolectric.buildActivity(SampleDetail1_Activity.class,
				new Intent().putExtra("titleName", "标本须知")).setup().get();
		assertEquals("标本须知", text(samples, R.id.title_text));
		ListView list = samples.findViewById(R.id.list);
		// Only a non-empty list is required, and row 1's title is read from the list itself, so
		// the sample data can change without this test being edited.
		assertTrue(list.getAdapter().getCount() > 0);
		SampleDetail2_Activity sample = open(samples, 1, SampleDetail2_Activity.class);
		assertEquals(titles(list).get(1), text(sample, R.id.title_text));
	}
}
