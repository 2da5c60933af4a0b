/*
 * Checks the home screen's bottom bar. The first tab is shown as the current one and disabled, and
 * each other tab starts its section's activity. Which screen the fifth tab opens depends on
 * GlobalInfo.isLogin.
 */
package com.calmeria.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.calmeria.medical.scene.clinicaltest.Clinical_Activity;
import com.calmeria.medical.scene.health.HealthInformation_Activity;
import com.calmeria.medical.scene.question.Question_Activity;
import com.calmeria.medical.scene.search.Search_Activity_of_My;
import com.calmeria.medical.scene.usercenter.Login_Activity;
import com.calmeria.medical.scene.usercenter.UserCenter_Activity;
import com.calmeria.medical.utils.GlobalInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BottomBarTest extends AppTestBase {

	/**
	 * Clicks a tab and returns the class name of the activity it started. getNextStartedActivity
	 * also removes that intent, so each call sees only its own tap.
	 */
	private String tap(Search_Activity_of_My home, int button) {
		home.findViewById(button).performClick();
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theTabsOpenTheirSections() throws Exception {
		startLabServer();
		Search_Activity_of_My home = Robolectric.buildActivity(Search_Activity_of_My.class).setup().get();

		assertFalse(home.findViewById(R.id.bottom_bt_1).isEnabled());
		assertEquals(View.VISIBLE, home.findViewById(R.id.bottombg_1).getVisibility());
		assertEquals(Clinical_Activity.class.getName(), tap(home, R.id.bottom_bt_2));
		assertEquals(Question_Activity.class.getName(), tap(home, R.id.bottom_bt_3));
		assertEquals(HealthInformation_Activity.class.getName(), tap(home, R.id.bottom_bt_4));
		assertEquals(Login_Activity.class.getName(), tap(home, R.id.bottom_bt_5));
		// Only the flag is set, with no real login, so that the fifth tab switches from the login
		// screen to the user center.
		GlobalInfo.isLogin = true;
		assertEquals(UserCenter_Activity.class.getName(), tap(home, R.id.bottom_bt_5));
	}
}
