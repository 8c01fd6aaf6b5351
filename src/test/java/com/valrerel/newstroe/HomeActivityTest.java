/*
 * Checks the home screen's bottom menu and its first tab under Robolectric. setUp restarts the
 * Backend and simulates a location and geocoder address but leaves the cache empty. The home tab
 * therefore has to locate the device itself before it can load the area's markets, malls and ads.
 * Tab switches are fragment transactions, so each one is flushed with executePendingTransactions
 * before the content fragment is checked.
 */
package com.valrerel.newstroe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrerel.newstroe.activity.AreaSelectActivity;
import com.valrerel.newstroe.activity.HomeActivity;
import com.valrerel.newstroe.activity.MarketDetailActivity;
import com.valrerel.newstroe.activity.MarketListActivity;
import com.valrerel.newstroe.activity.ShopDetailActivity;
import com.valrerel.newstroe.cache.ApplicationCache;
import com.valrerel.newstroe.fragment.IndexFragment;
import com.valrerel.newstroe.fragment.NearbyFragment;
import com.valrerel.newstroe.fragment.PersonalCenterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.placeDevice();
	}

	@Test
	public void bottomMenuSwitchesTabs() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof IndexFragment);
		// ll2, ll3 and ll1 put the nearby, personal and home fragments into the content frame.
		home.findViewById(R.id.ll2).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof NearbyFragment);
		assertEquals("附近", ((TextView) home.findViewById(R.id.title)).getText().toString());
		home.findViewById(R.id.ll3).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PersonalCenterFragment);
		// reset cleared the user, so the personal tab shows the not-logged-in prompt.
		assertEquals("您尚未登录，点击头像登录", ((TextView) home.findViewById(R.id.account)).getText().toString());
		home.findViewById(R.id.ll1).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof IndexFragment);
	}

	@Test
	public void homeTabLocatesAndShowsTheArea() {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final LinearLayout parent = (LinearLayout) home.findViewById(R.id.parent);
		// All three loads must be done before asserting: shops, markets and the ad pager's
		// adapter.
		TestSupport.waitFor(() -> ((LinearLayout) home.findViewById(R.id.shopll)).getChildCount() > 0
				&& ((LinearLayout) home.findViewById(R.id.marketll)).getChildCount() > 0
				&& ((ViewPager) parent.getChildAt(0)).getAdapter() != null);
		// Area 100 comes from the geocoder's 广东省 广州市 天河区 address; reset had left it at 0.
		assertEquals(100, ApplicationCache.INSTANCE.getAreaId());
		assertEquals("广州市\n 天河区", ((TextView) home.findViewById(R.id.location)).getText().toString().trim());
		assertEquals(2, ((ViewPager) parent.getChildAt(0)).getAdapter().getCount());
		// six markets and six malls of 天河区, three to a row
		String markets = TestSupport.texts(home.findViewById(R.id.marketll)).toString();
		assertEquals("[天河农贸市场, 石牌市场, 岗顶电脑城, 五山花鸟市场, 龙口西市场, 棠下菜市场]", markets);
		assertEquals("[天河城, 正佳广场, 太古汇, 万菱汇, 维多利广场, 天环广场]",
				TestSupport.texts(home.findViewById(R.id.shopll)).toString());

		// started takes each tap's intent in firing order: the first market, the first category
		// (id "1"), the more-markets list and the area picker.
		home.findViewById(R.id.rl1).performClick();
		assertEquals("天河农贸市场", ((TextView) TestSupport.started(home, MarketDetailActivity.class)
				.findViewById(R.id.title)).getText().toString());
		home.findViewById(R.id.catll1).performClick();
		assertEquals("1", TestSupport.started(home, ShopDetailActivity.class).getIntent().getStringExtra("id"));
		home.findViewById(R.id.more_market).performClick();
		assertEquals("本地市场", ((TextView) TestSupport.started(home, MarketListActivity.class)
				.findViewById(R.id.title)).getText().toString());
		home.findViewById(R.id.location).performClick();
		TestSupport.started(home, AreaSelectActivity.class);
	}
}
