package com.valrerel.newstroe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valrerel.newstroe.activity.HomeActivity;
import com.valrerel.newstroe.fragment.IndexFragment;
import com.valrerel.newstroe.fragment.NearbyFragment;
import com.valrerel.newstroe.fragment.PersonalCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void bottomMenuSwitchesTabs() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof IndexFragment);
		home.findViewById(R.id.ll2).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof NearbyFragment);
		assertEquals("附近", ((TextView) home.findViewById(R.id.title)).getText().toString());
		home.findViewById(R.id.ll3).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PersonalCenterFragment);
		assertEquals("您尚未登录，点击头像登录", ((TextView) home.findViewById(R.id.account)).getText().toString());
		home.findViewById(R.id.ll1).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof IndexFragment);
	}
}
