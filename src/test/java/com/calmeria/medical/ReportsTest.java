package com.calmeria.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.calmeria.medical.scene.usercenter.Activity_Calendar;
import com.calmeria.medical.scene.usercenter.ReportDetail_Activity;
import com.calmeria.medical.scene.usercenter.ReportList_Activity;
import com.calmeria.medical.scene.usercenter.ReportRequire_Activity;
import com.calmeria.medical.scene.usercenter.ReportResult_Activity;
import com.calmeria.medical.utils.GlobalInfo;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ReportsTest extends AppTestBase {

	private ActivityController<ReportRequire_Activity> controller;
	private ReportRequire_Activity require;

	@Before
	public void openAsHospitalAccount() throws Exception {
		startLabServer();
		GlobalInfo.isLogin = true;
		GlobalInfo.username = "doctor";
		GlobalInfo.type = "1";
		controller = Robolectric.buildActivity(ReportRequire_Activity.class).setup();
		require = controller.get();
	}

	/** Picks a day on one of the date buttons through Activity_Calendar. */
	private void pick(int button, int year, int month, int day) {
		require.findViewById(button).performClick();
		Activity_Calendar picker = openNext(require, Activity_Calendar.class);
		((DatePicker) content(picker).getChildAt(0)).updateDate(year, month - 1, day);
		assertTrue(picker.isFinishing());
		controller.pause().resume();
	}

	private static ViewGroup content(Activity screen) {
		return (ViewGroup) screen.findViewById(android.R.id.content);
	}

	private List<String> searchedIds() {
		require.findViewById(R.id.search_bt).performClick();
		Intent list = nextStarted(require);
		assertEquals(ReportList_Activity.class.getName(), list.getComponent().getClassName());
		List<String> ids = new ArrayList<>();
		for (Map<String, String> sample : GlobalInfo.reportItems) {
			ids.add(sample.get("ybid"));
		}
		return ids;
	}

	private void assertToastOnTab(int tab, String toast) {
		require.findViewById(tab).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void byCodeTypedOrScanned() {
		((EditText) require.findViewById(R.id.input_bt)).setText("260315002");
		assertEquals(List.of("260315002"), searchedIds());

		require.findViewById(R.id.scan_bt).performClick();
		Intent scan = shadowOf(require).getNextStartedActivityForResult().intent;
		shadowOf(require).getNextStartedActivity();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		ViewGroup form = (ViewGroup) content(scanner).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("260301001");
		form.getChildAt(1).performClick();
		shadowOf(require).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("260301001", text(require, R.id.input_bt));
		assertEquals(List.of("260301001"), searchedIds());

		((EditText) require.findViewById(R.id.input_bt)).setText("999");
		require.findViewById(R.id.search_bt).performClick();
		waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bySamplingAndMeasurementDate() {
		assertToastOnTab(R.id.left_bt, "请选择开始时间");
		assertEquals(View.VISIBLE, require.findViewById(R.id.time_layout).getVisibility());
		assertEquals(View.GONE, require.findViewById(R.id.scan_layout).getVisibility());
		pick(R.id.starttime_bt, 2026, 3, 1);
		assertEquals("2026-3-1", text(require, R.id.starttime_bt));
		assertToastOnTab(R.id.right_bt, "请选择截止时间");
		pick(R.id.endtime_bt, 2026, 3, 15);
		assertEquals("2026-3-15", text(require, R.id.endtime_bt));
		assertEquals(List.of("260301001"), searchedIds());

		require.findViewById(R.id.left_bt).performClick();
		assertEquals(List.of("260301001", "260315002"), searchedIds());
	}

	@Test
	public void theRangeChecksToast() {
		require.findViewById(R.id.left_bt).performClick();
		pick(R.id.starttime_bt, 2026, 3, 20);
		pick(R.id.endtime_bt, 2026, 3, 1);
		assertToastOnTab(R.id.right_bt, "开始与截止时间不正确，开始时间不能晚于截止时间");
		pick(R.id.starttime_bt, 2026, 1, 1);
		pick(R.id.endtime_bt, 2026, 5, 2);
		assertToastOnTab(R.id.left_bt, "开始与截止时间间隔不能超出3个月，请重新选择时间");
	}

	@Test
	public void aListedSampleOpensItsResults() {
		((EditText) require.findViewById(R.id.input_bt)).setText("260301001");
		require.findViewById(R.id.search_bt).performClick();
		ReportList_Activity list = openNext(require, ReportList_Activity.class);
		ListView rows = list.findViewById(R.id.list);
		assertEquals(1, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(0);
		ReportResult_Activity result = openNext(list, ReportResult_Activity.class);
		assertEquals("260301001", text(result, R.id.id_text));
		assertEquals("张三", text(result, R.id.name_text));
		assertEquals("45", text(result, R.id.age_text));
		assertEquals("2026-03-02", text(result, R.id.date_text));
		assertEquals("李医生", text(result, R.id.doctorname_text));
		assertEquals("血清", text(result, R.id.sample_text));
		ListView lines = result.findViewById(R.id.list);
		assertEquals(3, lines.getAdapter().getCount());
		assertEquals("↑", ((Map<?, ?>) lines.getAdapter().getItem(1)).get("gdbz"));
	}

	@Test
	public void reportDetailSwitchesItsPanels() {
		Activity detail = Robolectric.buildActivity(ReportDetail_Activity.class,
				new Intent().putExtra("titleName", "血常规报告")).setup().get();
		assertEquals("血常规报告", text(detail, R.id.title_text));
		int[] tabs = { R.id.lefttab_bt, R.id.middletab_bt, R.id.righttab_bt };
		int[] panels = { R.id.left_layout, R.id.middle_layout, R.id.right_layout };
		for (int tab : new int[] { 1, 2, 0, 2 }) {
			detail.findViewById(tabs[tab]).performClick();
			for (int panel = 0; panel < 3; panel++) {
				assertEquals(panel == tab ? View.VISIBLE : View.GONE, detail.findViewById(panels[panel]).getVisibility());
			}
		}
	}
}
