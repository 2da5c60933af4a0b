package com.calmeria.medical;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calmeria.medical.scene.Opening_Activity;
import com.calmeria.medical.scene.search.Search_Activity_of_My;
import com.calmeria.medical.utils.GlobalInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void offlineStartUsesTheBuiltInHotKeywords() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Opening_Activity<?> opening = Robolectric.buildActivity(Opening_Activity.class).setup().get();

		Intent next = nextStarted(opening);
		assertEquals(Search_Activity_of_My.class.getName(), next.getComponent().getClassName());
		assertEquals(32, GlobalInfo.items.size());
		assertEquals("1206", GlobalInfo.items.get(0).get("detailid"));
		assertEquals("乳腺癌21基因", GlobalInfo.items.get(0).get("keyword"));
		assertEquals("162", GlobalInfo.items.get(31).get("detailid"));
		assertEquals("儿茶酚胺", GlobalInfo.items.get(31).get("keyword"));
	}
}
