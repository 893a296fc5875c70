package com.game.mds.common;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesLoaderTest {
	@Test
	public void committedValuesAreReadBackFromTheLoadedPreferences() throws Exception {
		SharedPreferencesLoader loader = new SharedPreferencesLoader();
		SharedPreferences prefs = loader.loadPreferences(RuntimeEnvironment.getApplication(), "mds_test", null).get();
		loader.commit("uid", "u1");
		loader.commit("count", 3);
		assertEquals("u1", prefs.getString("uid", null));
		assertEquals(3, prefs.getInt("count", 0));
	}
}
