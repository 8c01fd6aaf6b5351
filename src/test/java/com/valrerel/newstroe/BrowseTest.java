/*
 * Walks the app's browsing screens under Robolectric: the area picker, the home tab, the market
 * and mall lists, market detail, shop categories, the nearby tab, a shop's page and product
 * details. Before each test the Backend restarts, the static ApplicationCache and geocoder list
 * are cleared, a location and address are simulated, and the cache is filled as if the device were
 * already located in area 100. Each screen is built through setup(), then TestSupport.waitFor runs
 * the main looper until replies fill an adapter or layout. Rows are read with names and texts, and
 * each tap is followed with started, which builds the next activity from the intent the screen
 * fired.
 */
package com.valrerel.newstroe;

import static com.valrerel.newstroe.TestSupport.clickItem;
import static com.valrerel.newstroe.TestSupport.item;
import static com.valrerel.newstroe.TestSupport.names;
import static com.valrerel.newstroe.TestSupport.started;
import static com.valrerel.newstroe.TestSupport.texts;
import static com.valrerel.newstroe.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Address;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrerel.newstroe.activity.AreaSelectActivity;
import com.valrerel.newstroe.activity.GoodsDetailActivity;
import com.valrerel.newstroe.activity.GoodsListActivity;
import com.valrerel.newstroe.activity.HomeActivity;
import com.valrerel.newstroe.activity.LoginActivity;
import com.valrerel.newstroe.activity.MarketDetailActivity;
import com.valrerel.newstroe.activity.MarketListActivity;
import com.valrerel.newstroe.activity.PayActivity;
import com.valrerel.newstroe.activity.ShopDetailActivity;
import com.valrerel.newstroe.cache.ApplicationCache;
import com.valrerel.newstroe.orm.Advertisement;
import com.valrerel.newstroe.orm.Market;
import com.valrerel.newstroe.orm.Product;
import com.valrerel.newstroe.orm.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Browsing from the area picker to a product, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * Shop fixture in the loose JSON that Gson's fromJson accepts, with unquoted keys and single
	 * quotes. Its mobile and id come back in the dial URI and share text asserted in
	 * shopPageShowsItsProductsDialsSharesAndPays, so those assertions change with it.
	 */
	private static final String SHOP = "{id:'s1',name:'老王蔬菜',mobile:'020-88880001',address:'广州市天河区店铺1号',"
			+ "image:'http://portal.example/img/s1_big.png'}";

	/**
	 * reset must come first, because it clears the cache and geocoder list that placeDevice and
	 * located then fill. Screens then start in 天河区 (area 100) without waiting to locate.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.placeDevice();
		TestSupport.located();
	}

	/**
	 * Builds an activity whose intent carries one serializable extra, and takes it through create,
	 * start, resume and visible before returning it.
	 */
	private static <T extends Activity> T open(Class<T> type, String key, java.io.Serializable value) {
		Intent intent = new Intent().putExtra(key, value);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void areaPickerPreselectsTheCachedAreaAndStoresThePickedDistrict() {
		final AreaSelectActivity picker = Robolectric.buildActivity(AreaSelectActivity.class).setup().get();
		final ListView districts = (ListView) picker.findViewById(R.id.listview3);
		// Only the district list is waited on; the province and city assertions that follow expect
		// those lists to be filled by then.
		waitFor(() -> districts.getAdapter() != null);
		assertEquals(Arrays.asList("广东省", "浙江省", "海南省"), names((ListView) picker.findViewById(R.id.listview1)));
		// the cached 广州市 comes second in 广东省, and its districts are listed
		assertEquals(Arrays.asList("深圳市", "广州市"), names((ListView) picker.findViewById(R.id.listview2)));
		assertEquals(Arrays.asList("天河区", "越秀区"), names(districts));
		// The select colour marks the cached city (row 1 of the city list) and the cached district
		// 天河区 (row 0), both taken from what located() stored.
		int selected = picker.getResources().getColor(R.color.select);
		ListView cities = (ListView) picker.findViewById(R.id.listview2);
		assertEquals(selected, ((TextView) cities.getAdapter().getView(1, null, cities)).getCurrentTextColor());
		assertEquals(selected, ((TextView) districts.getAdapter().getView(0, null, districts)).getCurrentTextColor());
		// Tapping row 1, 越秀区, finishes the picker and writes that district and its area id 101
		// into the cache, keeping the province and city.
		clickItem(districts, 1);
		assertTrue(picker.isFinishing());
		ApplicationCache cache = ApplicationCache.INSTANCE;
		assertEquals("广东省 广州市 越秀区 101",
				cache.getProvince() + " " + cache.getCity() + " " + cache.getDistrict() + " " + cache.getAreaId());

		// A fresh home tab reads that cache: it shows city and district on two lines and loads the
		// single market and single mall the Backend has for area 101.
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> ((LinearLayout) home.findViewById(R.id.marketll)).getChildCount() > 0
				&& ((LinearLayout) home.findViewById(R.id.shopll)).getChildCount() > 0);
		assertEquals("广州市\n越秀区", ((TextView) home.findViewById(R.id.location)).getText().toString());
		assertEquals("[北京路市场]", texts(home.findViewById(R.id.marketll)).toString());
		assertEquals("[中华广场]", texts(home.findViewById(R.id.shopll)).toString());
	}

	@Test
	public void areaPickerLocatesAgainAndCloses() {
		// With the cache pointing at 越秀区 (101), area3 locates again from the simulated location
		// and address, and the picker closes after writing 天河区 and 100 back.
		ApplicationCache.INSTANCE.setDistrict("越秀区");
		ApplicationCache.INSTANCE.setAreaId(101);
		final AreaSelectActivity picker = Robolectric.buildActivity(AreaSelectActivity.class).setup().get();
		picker.findViewById(R.id.area3).performClick();
		waitFor(picker::isFinishing);
		assertEquals("天河区 100", ApplicationCache.INSTANCE.getDistrict() + " " + ApplicationCache.INSTANCE.getAreaId());

		// a province without cities, and a position without an address: locating goes on until the picker closes
		ApplicationCache.INSTANCE.setProvince("海南省");
		// An empty geocoder list means the location resolves to no address.
		FixedGeocoder.addresses = new ArrayList<Address>();
		ActivityController<AreaSelectActivity> controller = Robolectric.buildActivity(AreaSelectActivity.class).setup();
		AreaSelectActivity closed = controller.get();
		final ListView cities = (ListView) closed.findViewById(R.id.listview2);
		waitFor(() -> cities.getAdapter() != null);
		assertEquals(0, cities.getAdapter().getCount());
		// Two locate taps followed by close must still finish the picker, even though no address
		// ever arrives.
		closed.findViewById(R.id.area3).performClick();
		closed.findViewById(R.id.area3).performClick();
		closed.findViewById(R.id.close).performClick();
		assertTrue(closed.isFinishing());
		// Taking the picker through pause, stop and destroy, then advancing the looper clock three
		// seconds, runs any work it left queued; the city set just before has to survive that
		// work.
		controller.pause().stop().destroy();
		ApplicationCache.INSTANCE.setCity("广州市");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("广州市", ApplicationCache.INSTANCE.getCity());
	}

	@Test
	public void marketListPagesRefreshesAndOpensAMarket() {
		// Type "0" selects the market list, titled 本地市场, with one ad page and nine markets on the
		// first page.
		final MarketListActivity list = open(MarketListActivity.class, "type", "0");
		final PullToRefreshGridView pull = (PullToRefreshGridView) list.findViewById(R.id.gridview);
		final GridView grid = pull.getRefreshableView();
		final ViewPager ads = (ViewPager) ((LinearLayout) list.findViewById(R.id.parent)).getChildAt(1);
		waitFor(() -> grid.getAdapter() != null && ads.getAdapter() != null);
		assertEquals("本地市场", ((TextView) list.findViewById(R.id.title)).getText().toString());
		assertEquals(1, ads.getAdapter().getCount());
		assertEquals(9, grid.getAdapter().getCount());
		// a failed pull-up ends the refresh, and the next one asks for the same page
		pull.setRefreshing(false);
		TestSupport.offline(() -> list.onPullUpToRefresh(pull));
		assertFalse(pull.isRefreshing());
		// The retried pull-up appends two rows, so the count goes from 9 to 11.
		list.onPullUpToRefresh(pull);
		waitFor(() -> grid.getAdapter().getCount() == 11);
		assertEquals("华景市场", names(grid).get(10));
		// A third pull-up adds no rows and only shows the no-more-data toast.
		list.onPullUpToRefresh(pull);
		waitFor(() -> "没有更多数据了！".equals(ShadowToast.getTextOfLatestToast()));
		// Pulling down replaces the rows with the first page, so the count drops back from 11 to
		// 9.
		list.onPullDownToRefresh(pull);
		waitFor(() -> grid.getAdapter().getCount() == 9);
		clickItem(grid, 1);
		assertEquals("石牌市场", ((TextView) started(list, MarketDetailActivity.class).findViewById(R.id.title))
				.getText().toString());
	}

	@Test
	public void mallListShowsTheDefaultAdWhenTheAreaHasNone() {
		// Type "1" selects malls. The area has none of its own ads, so the single ad page carries
		// an advertisement with a fixed file path.
		final MarketListActivity list = open(MarketListActivity.class, "type", "1");
		final GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.gridview)).getRefreshableView();
		final ViewPager ads = (ViewPager) ((LinearLayout) list.findViewById(R.id.parent)).getChildAt(1);
		waitFor(() -> grid.getAdapter() != null && ads.getAdapter() != null);
		assertEquals("本地商场", ((TextView) list.findViewById(R.id.title)).getText().toString());
		assertEquals(1, ads.getAdapter().getCount());
		assertTrue(((Advertisement) ads.getChildAt(0).getTag()).getAdvertisementItem().getFilePath()
				.endsWith("/newshop/2014/12/c344c3d0-f67a-412a-b09d-40c9b01af3e8.png"));
		assertEquals(7, grid.getAdapter().getCount());
	}

	@Test
	public void marketDetailsFilterShopsByCategory() {
		// The market arrives as a serializable extra that gives only its id, name and address.
		final MarketDetailActivity detail = open(MarketDetailActivity.class, "market",
				item("{id:'m1',name:'天河农贸市场',address:'天河区天河路1号'}", Market.class));
		final LinearLayout home = (LinearLayout) detail.findViewById(R.id.homell);
		final LinearLayout shops = (LinearLayout) detail.findViewById(R.id.shopll);
		// Once loaded, the detail layout holds five children: child 0 is the ad pager with three
		// pages, and child 3 holds the category icons, each tagged with a Market.
		waitFor(() -> home.getChildCount() == 5 && shops.getChildCount() > 0);
		assertEquals(3, ((ViewPager) home.getChildAt(0)).getAdapter().getCount());
		View icons = home.getChildAt(3);
		assertEquals("", ((Market) icons.findViewById(R.id.cativ1).getTag()).getId());
		assertEquals("蔬菜", ((Market) icons.findViewById(R.id.cativ2).getTag()).getName());
		assertEquals(4, shops.getChildCount());
		// Tapping the second icon, 蔬菜, narrows the four shops to the two in that category; the
		// first icon brings all four back.
		icons.findViewById(R.id.cativ2).performClick();
		waitFor(() -> shops.getChildCount() == 2);
		assertEquals("老王蔬菜 绿色农庄", texts(shops.getChildAt(0)).get(0) + " " + texts(shops.getChildAt(1)).get(0));
		icons.findViewById(R.id.cativ1).performClick();
		waitFor(() -> shops.getChildCount() == 4);
		// Tapping the first shop row opens its goods list, titled with that shop's name.
		shops.getChildAt(0).performClick();
		assertEquals("老王蔬菜", ((TextView) started(detail, GoodsListActivity.class).findViewById(R.id.title))
				.getText().toString());
	}

	@Test
	public void shopCategoriesPageRefreshAndSelect() {
		final ShopDetailActivity shops = open(ShopDetailActivity.class, "id", "1");
		final ListView categories = (ListView) shops.findViewById(R.id.listview1);
		final PullToRefreshListView pull = (PullToRefreshListView) shops.findViewById(R.id.listview2);
		final ListView list = pull.getRefreshableView();
		waitFor(() -> categories.getAdapter() != null && list.getAdapter() != null);
		assertEquals(Arrays.asList("全部", "中餐", "西餐", "快餐"), names(categories));
		// The pull-to-refresh list wraps its rows with a header and footer, so counts go through
		// TestSupport.adapter; the first page has five shops.
		assertEquals(5, TestSupport.adapter(list).getCount());
		pull.setRefreshing(false);
		TestSupport.offline(() -> shops.onPullUpToRefresh(pull));
		assertFalse(pull.isRefreshing());
		// The paging rules are the same as for the market list: the offline pull-up ends the
		// refresh, the next one adds two rows (5 to 7), and the one after only toasts.
		shops.onPullUpToRefresh(pull);
		waitFor(() -> TestSupport.adapter(list).getCount() == 7);
		shops.onPullUpToRefresh(pull);
		waitFor(() -> "没有更多数据了！".equals(ShadowToast.getTextOfLatestToast()));
		// pulling down reloads the first page instead of appending the second
		shops.onPullDownToRefresh(pull);
		// Waiting for any count but 7 is enough here, because the exact five names asserted next
		// pin the result down.
		waitFor(() -> TestSupport.adapter(list).getCount() != 7);
		assertEquals(Arrays.asList("老王蔬菜", "鲜果屋", "海鲜大排档", "绿色农庄", "川味小馆"), names(list));
		// Category row 1, 中餐, leaves three of the five shops.
		clickItem(categories, 1);
		waitFor(() -> TestSupport.adapter(list).getCount() == 3);
		assertEquals(Arrays.asList("老王蔬菜", "绿色农庄", "川味小馆"), names(list));
		// clickItem shifts the row by the list's header count, so the listener still gets the
		// second shop shown.
		clickItem(list, 1);
		assertEquals("绿色农庄", ((TextView) started(shops, GoodsListActivity.class).findViewById(R.id.title))
				.getText().toString());
	}

	@Test
	public void nearbyTabListsTheNearestShopsFirst() {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// ll2 switches to the nearby tab. Its fragment commit stays pending until
		// executePendingTransactions runs, and only then can the list view be found.
		home.findViewById(R.id.ll2).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		final ListView list = (ListView) home.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		// Only the first three rows are asserted, in this order, for the simulated location at
		// 23.13, 113.33.
		assertEquals(Arrays.asList("老王蔬菜", "绿色农庄", "好邻居便利店"), names(list).subList(0, 3));
		clickItem(list, 1);
		assertEquals("绿色农庄", ((TextView) started(home, GoodsListActivity.class).findViewById(R.id.title))
				.getText().toString());
	}

	@Test
	public void shopPageShowsItsProductsDialsSharesAndPays() {
		final GoodsListActivity shop = open(GoodsListActivity.class, "market", item(SHOP, Market.class));
		final LinearLayout products = (LinearLayout) shop.findViewById(R.id.productll);
		waitFor(() -> products.getChildCount() > 0);
		// The shop JSON has no discount field, and the page shows 无折扣 for it beside the mobile and
		// address.
		assertEquals("无折扣 020-88880001 广州市天河区店铺1号",
				String.join(" ", texts(shop.findViewById(R.id.discount)).get(0),
						texts(shop.findViewById(R.id.mobile)).get(0), texts(shop.findViewById(R.id.address)).get(0)));
		// Products go two to a row, so three products make two rows. The second row's right slot,
		// ll2, is invisible, so texts skips it and lists three name and price pairs.
		assertEquals(2, products.getChildCount());
		assertEquals(View.INVISIBLE, products.getChildAt(1).findViewById(R.id.ll2).getVisibility());
		assertEquals("[有机白菜, ￥ 9.90, 小番茄, ￥ 15.00, 土豆, ￥ 4.50]", texts(products).toString());

		// The right slot of row 0 is the second product. Its detail intent carries that product
		// and the whole list of three.
		products.getChildAt(0).findViewById(R.id.ll2).performClick();
		Intent detail = shadowOf(shop).getNextStartedActivity();
		assertEquals("小番茄", ((Product) detail.getSerializableExtra("product")).getName());
		assertEquals(3, ((ArrayList<?>) detail.getSerializableExtra("list")).size());

		// getNextStartedActivity returns intents in the order they were started, so each tap's
		// intent is read before the next tap.
		shop.findViewById(R.id.mobile).performClick();
		Intent dial = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel://020-88880001", dial.getAction() + " " + dial.getData());

		// Sharing goes through a chooser. The text of the wrapped intent ends with the shop's
		// link, built from its id s1.
		shop.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("http://app.store.example/#/shopdetail/s1"));

		// bottom4 opens the login screen while the cache holds no user, and the pay screen once a
		// user is set.
		shop.findViewById(R.id.bottom4).performClick();
		started(shop, LoginActivity.class);
		ApplicationCache.INSTANCE.setUserInfo(item("{id:'1',userName:'13800000000'}", UserInfo.class));
		shop.findViewById(R.id.bottom4).performClick();
		started(shop, PayActivity.class);
	}

	@Test
	public void productDetailsShowPricesDescriptionImagesAndTheShopsProducts() {
		ArrayList<Product> list = new ArrayList<Product>();
		for (String p : new String[] { "{id:'p1',name:'有机白菜',price:'12.00',discountPrice:'9.90'}",
				"{id:'p2',name:'小番茄',price:'18.00',discountPrice:'15.00'}",
				"{id:'p3',name:'土豆',price:'6.00',discountPrice:'4.50'}" })
			list.add(item(p, Product.class));
		// The first product is shown, and the full list of three is passed along for the
		// recommended rows.
		Intent intent = new Intent().putExtra("product", list.get(0)).putExtra("list", list);
		final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		final LinearLayout recommended = (LinearLayout) detail.findViewById(R.id.recommond);
		waitFor(() -> recommended.getChildCount() > 0);
		// The large price is the discount price 9.90; the list price 12.00 is shown with
		// strike-through.
		assertEquals("￥  9.90", ((TextView) detail.findViewById(R.id.price)).getText().toString().trim());
		TextView listPrice = (TextView) detail.findViewById(R.id.normalprice);
		assertEquals("价格：  ￥  12.00", listPrice.getText().toString().trim());
		assertTrue((listPrice.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// The description is not part of the product passed in; the WebView receives it as the
		// data of loadDataWithBaseURL.
		assertEquals("<p>有机白菜，新鲜直供。</p>",
				shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
		assertEquals(2, ((ViewPager) ((ViewGroup) detail.findViewById(R.id.parent)).getChildAt(0)).getAdapter()
				.getCount());
		// Recommended shows two of the three products, which matches the list without the product
		// shown. Row 1 opens the third product, 土豆, at its discount price of 4.50.
		assertEquals(2, recommended.getChildCount());
		recommended.getChildAt(1).findViewById(R.id.ll1).performClick();
		GoodsDetailActivity next = started(detail, GoodsDetailActivity.class);
		assertEquals("土豆", ((Product) next.getIntent().getSerializableExtra("product")).getName());
		assertEquals("￥  4.50", ((TextView) next.findViewById(R.id.price)).getText().toString().trim());
	}
}
