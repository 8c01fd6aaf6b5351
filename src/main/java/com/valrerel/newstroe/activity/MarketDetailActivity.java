/*
 * Shows one market passed under "market", with its name and address. Two POSTs follow. Code 0
 * returns the market detail, whose child categories become rows of four icons and whose images
 * become a carousel. Code 1 returns the first page of shops. Tapping a category icon repeats a
 * code 1 request, for the whole market or for one category, and each code 1 reply replaces the
 * shop list. The carousel runs on a scheduler that onDestroy shuts down. Tapping a shop opens
 * GoodsListActivity for it.
 */
package com.valrerel.newstroe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrerel.newstroe.R;
import com.valrerel.newstroe.adapter.AdvertisementAdapter;
import com.valrerel.newstroe.orm.BaseResult;
import com.valrerel.newstroe.orm.Market;
import com.valrerel.newstroe.orm.MarketDetail;
import com.valrerel.newstroe.orm.MarketImage;
import com.valrerel.newstroe.orm.MarketResult;
import com.valrerel.newstroe.tool.HttpResponseInterface;
import com.valrerel.newstroe.tool.HttpTool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MarketDetailActivity extends BaseActivity implements
		View.OnClickListener, HttpResponseInterface {
	private LinearLayout homell;
	private Market market;
	private LayoutInflater inflater;
	private ViewPager viewpager;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Starts at 0. Written on the scheduler thread by scrollImage and read on the UI thread.
	 */
	private int selectNow;// 当前选中
	private LinearLayout shopll;
	private TextView location;
	/**
	 * Holds the detail reply. scrollImage reads its image list, and the scheduler only starts
	 * after this is set.
	 */
	private BaseResult<MarketDetail> result0;
	private ScheduledExecutorService scheduledExecutorService;

	@Override
	protected void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.market_detail_layout);
		market = (Market) getIntent().getSerializableExtra("market");
		inflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		loadview();
		loaddata();
	}

	private void loadview() {
		homell = (LinearLayout) findViewById(R.id.homell);
		location = (TextView) findViewById(R.id.location);
		viewpager = new ViewPager(mContext);
		viewpager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (getWindowManager().getDefaultDisplay()
						.getWidth() / 2.782)));
		// Index 0 keeps the carousel first. loadCatagory later inserts category rows from index 3.
		homell.addView(viewpager, 0);

		location.setText("  " + market.getAddress());
		shopll = (LinearLayout) findViewById(R.id.shopll);
		TextView title = (TextView) findViewById(R.id.title);

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		title.setText(market.getName());
	}

	private void loaddata() {
		RequestParams params = new RequestParams();
		params.add("id", market.getId());
		HttpTool.HttpPost(0, mContext,
				"http://admin.store.example/market/getMarket", params, this,
				new TypeToken<BaseResult<MarketDetail>>() {
				}.getType());
		// The two requests are independent. Their replies may arrive in either order, since cases
		// 0 and 1 fill different views.
		RequestParams params2 = new RequestParams();
		params2.add("id", market.getId());
		params2.add("page", "1");
		HttpTool.HttpPost(1, mContext,
				"http://admin.store.example/market/getShopByMarket", params2, this,
				new TypeToken<BaseResult<MarketResult>>() {
				}.getType());
	}

	/**
	 * Uses request code 1, so the category's shops replace the current list through loadShopList.
	 */
	private void loadChildren(String id) {
		RequestParams params2 = new RequestParams();
		params2.add("id", id);
		params2.add("page", "1");
		HttpTool.HttpPost(1, mContext,
				"http://admin.store.example/market/getShopByMarketCat", params2,
				this, new TypeToken<BaseResult<MarketResult>>() {
				}.getType());

	}

	@Override
	public void onResponse(int resultCode, Object result) {
		switch (resultCode) {
		case 0:
			result0 = (BaseResult<MarketDetail>) result;
			// loadCatagory inserts an extra entry into this list in place.
			loadCatagory(result0.getResult().getChildren());
			loadAds(result0.getResult().getImages());
			break;
		case 1:
			BaseResult<MarketResult> result1 = (BaseResult<MarketResult>) result;
			loadShopList(result1.getResult().getData());
			break;

		default:
			break;
		}
	}

	private void loadAds(List<MarketImage> list) {
		ArrayList<String> ads = new ArrayList<String>();
		for (MarketImage item : list) {
			ads.add(item.getImgPath());
		}
		AdvertisementAdapter adapter = new AdvertisementAdapter(mContext, ads,
				this, true);
		viewpager.setAdapter(adapter);
		// With two or more images the carousel scrolls every four seconds. The null check prevents
		// a second scheduler, and a single image stops any running one.
		if (list.size() > 1) {
			if (scheduledExecutorService == null) {
				scheduledExecutorService = Executors
						.newSingleThreadScheduledExecutor();
				scheduledExecutorService.scheduleAtFixedRate(scrollImage, 4, 4,
						TimeUnit.SECONDS);
			}
		} else {
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
			}
		}
	}

	private void loadShopList(List<Market> list) {
		// Clears the previous shops so each code 1 reply replaces the list rather than appending
		// to it.
		shopll.removeAllViewsInLayout();
		View view;
		for (Market market : list) {
			view = inflater.inflate(R.layout.shop_adapter, null);
			// Each shop row is a quarter of the screen width tall. For example, 1080 px gives 270.
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					getWindowManager().getDefaultDisplay().getWidth() / 4));
			ImageView image = (ImageView) view.findViewById(R.id.image);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView address = (TextView) view.findViewById(R.id.address);
			imageLoader.displayImage(market.getLogo(), image, options);
			name.setText(market.getName());
			address.setText(market.getAddress());
			// The tagged Market is read back by marketListener to open that shop's product list.
			view.setTag(market);
			view.setOnClickListener(marketListener);
			shopll.addView(view);
		}
	}

	private View.OnClickListener marketListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Market market = (Market) v.getTag();
			Intent in = new Intent(mContext, GoodsListActivity.class);
			in.putExtra("market", market);
			startActivity(in);
		}
	};

	private Runnable scrollImage = new Runnable() {

		@Override
		public void run() {
			// The index wraps to 0 after the last image.
			if (selectNow >= result0.getResult().getImages().size() - 1) {
				selectNow = 0;
			} else {
				selectNow++;
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					viewpager.setCurrentItem(selectNow);
				}
			});

		}
	};

	private void loadCatagory(List<Market> list) {
		// 给第一个位置加上所有选项
		if (list.size() > 0) {
			Market market = new Market();
			market.setId("");
			market.setLogo("drawable://" + R.drawable.catagory_all);
			list.add(0, market);
		}
		int size = list.size();
		int hang;
		// Rows are the count divided by four, rounded up. For example, 6 categories plus the "all"
		// entry give 7, so 2 rows, the second with 3 icons.
		if (size % 4 == 0) {
			hang = size / 4;
		} else {
			hang = (size / 4) + 1;
		}
		View view;
		ImageView[] image;
		for (int i = 0; i < hang; i++) {
			view = inflater.inflate(R.layout.market_item, null);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					getWindowManager().getDefaultDisplay().getWidth() / 4);
			view.setLayoutParams(params);
			image = new ImageView[4];
			image[0] = (ImageView) view.findViewById(R.id.cativ1);
			image[1] = (ImageView) view.findViewById(R.id.cativ2);
			image[2] = (ImageView) view.findViewById(R.id.cativ3);
			image[3] = (ImageView) view.findViewById(R.id.cativ4);
			for (int j = 0; j < 4; j++) {
				// Slots past the end of the list get no image, tag or listener.
				if (i * 4 + j < list.size()) {
					imageLoader.displayImage(list.get(i * 4 + j).getLogo(),
							image[j], options);
					image[j].setTag(list.get(i * 4 + j));
					image[j].setOnClickListener(clickListener);
				}
			}
			// Rows go in order at indexes 3, 4 and onward of homell.
			homell.addView(view, i + 3);
		}
	}

	/**
	 * An empty id, from the "all" entry, repeats the whole-market shop request from loaddata. Any
	 * other id loads that category's shops.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Market market = (Market) v.getTag();
			if (market.getId().equals("")) {
				RequestParams params2 = new RequestParams();
				// The outer instance is named because the local market here is the tapped
				// category.
				params2.add("id", MarketDetailActivity.this.market.getId());
				params2.add("page", "1");
				HttpTool.HttpPost(1, mContext,
						"http://admin.store.example/market/getShopByMarket",
						params2, MarketDetailActivity.this,
						new TypeToken<BaseResult<MarketResult>>() {
						}.getType());
			} else {
				loadChildren(market.getId());
			}
		}
	};

	@Override
	public void onFailure() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		}
	}

	/**
	 * Stops the scheduler so scrollImage no longer runs after the screen is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

}
