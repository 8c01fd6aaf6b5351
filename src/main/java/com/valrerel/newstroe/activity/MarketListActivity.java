/*
 * Shows a paged grid of markets with a rotating advertisement banner above it, and opens a
 * market's detail screen on tap. Two POST requests share the single onResponse callback: request
 * code 0 returns a page of markets and code 1 returns the banner ads. Pulling the grid down
 * reloads page 1, and pulling it up asks for the next page. Once more than one ad arrives, a
 * single background scheduler advances the banner every three seconds, and onDestroy stops it.
 */
package com.valrerel.newstroe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;
import com.valrerel.newstroe.R;
import com.valrerel.newstroe.adapter.AdvertisementAdapter;
import com.valrerel.newstroe.adapter.MarketAdapter;
import com.valrerel.newstroe.cache.ApplicationCache;
import com.valrerel.newstroe.orm.Advertisement;
import com.valrerel.newstroe.orm.AdvertisementItem;
import com.valrerel.newstroe.orm.BaseResult;
import com.valrerel.newstroe.orm.Market;
import com.valrerel.newstroe.orm.MarketResult;
import com.valrerel.newstroe.tool.HttpResponseInterface;
import com.valrerel.newstroe.tool.HttpTool;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MarketListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<GridView>, View.OnTouchListener, View.OnClickListener,
		AdapterView.OnItemClickListener, HttpResponseInterface {
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private MarketAdapter adapter;
	/**
	 * Page number sent with the next list request; onResponse treats 1 as "replace the grid" and
	 * anything larger as "append".
	 */
	private int pageNo = 1;
	/**
	 * Intent extra that picks both the title and the ad typeId; only "0" and "1" are handled, and
	 * a missing extra makes the equals calls fail.
	 */
	private String type;

	private ViewPager viewpager;
	/**
	 * Latest ad response, kept so scrollImage can read the current ad count on its background
	 * thread.
	 */
	private BaseResult<List<Advertisement>> result;
	private ScheduledExecutorService scheduledExecutorService;

	private int selectNow = 0;
	/**
	 * Runs on the scheduler thread and wraps the index around, so with 3 ads selectNow goes 0, 1,
	 * 2, 0; the page change itself must be posted to the UI thread.
	 */
	private Runnable scrollImage = new Runnable() {

		@Override
		public void run() {
			if (selectNow >= result.getResult().size() - 1) {
				selectNow = 0;
			} else {
				selectNow++;
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 显示图片
					viewpager.setCurrentItem(selectNow);
				}
			});
		}
	};

	@Override
	protected void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.market_list_layout);
		type = getIntent().getStringExtra("type");
		loadview();
		// The adapter is created before loaddata, so it exists when the first list response
		// arrives.
		adapter = new MarketAdapter(this);
		loaddata();
		loadads();
	}

	private void loadview() {
		// The banner is built in code, with its height set to the screen width divided by 2.782; a
		// 1080-pixel-wide display gives (int)(1080 / 2.782) = 388 pixels.
		viewpager = new ViewPager(mContext);
		viewpager.setLayoutParams(new LinearLayout.LayoutParams(
				ViewPager.LayoutParams.FILL_PARENT,
				(int) (getWindowManager().getDefaultDisplay().getWidth() / 2.782)));
		LinearLayout parent = (LinearLayout) findViewById(R.id.parent);
		// Inserted as the parent's second child, so it sits between the first child and the views
		// after it in the layout.
		parent.addView(viewpager, 1);

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gridview);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnRefreshListener(this);
		mPullRefreshGridView.setOnTouchListener(this);
		mGridView.setOnItemClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		if (type.equals("0")) {
			title.setText("本地市场");
		} else if (type.equals("1")) {
			title.setText("本地商场");
		}
		back.setOnClickListener(this);
	}

	private void loadads() {
		RequestParams req = new RequestParams();
		req.add("areaId",
				String.valueOf(ApplicationCache.INSTANCE.getAreaId()));

		// Type "0" asks for typeId 4 and type "1" for typeId 5; any other type sends no typeId.
		if (type.equals("0")) {
			req.add("typeId", "4");
		} else if (type.equals("1")) {
			req.add("typeId", "5");
		}

		HttpTool
				.HttpPost(
						1,
						mContext,
						"http://admin.store-backend.example/mobi/getAdv",
						req,
						this,
						new TypeToken<BaseResult<List<Advertisement>>>() {
						}.getType());
	}

	/**
	 * Requests one page of 9 markets for the cached area, using pageNo as it stands, so callers
	 * set pageNo first.
	 */
	private void loaddata() {
		RequestParams req = new RequestParams();
		req.add("cityId",
				String.valueOf(ApplicationCache.INSTANCE.getAreaId()));
		req.add("type", this.type);
		req.add("page", String.valueOf(pageNo));
		req.add("rows", "9");

		HttpTool.HttpPost(0, mContext, "http://admin.store-backend.example/market/list",
				req, this, new TypeToken<BaseResult<MarketResult>>() {
				}.getType());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		mPullRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
		mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
		mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");

		// Resetting to page 1 makes onResponse replace the grid contents instead of appending.
		pageNo = 1;
		loaddata();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		mPullRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
		mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
		mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");

		pageNo++;
		loaddata();
	}

	@Override
	public void onResponse(int resultCode, Object result) {
		switch (resultCode) {
		case 0:
			@SuppressWarnings("unchecked")
			BaseResult<MarketResult> marketResult = (BaseResult<MarketResult>) result;
			// An empty or missing page only shows a toast, so the grid keeps whatever it already
			// shows.
			if (marketResult.getResult().getData() == null
					|| marketResult.getResult().getData().size() <= 0) {
				Toast.makeText(mContext, "没有更多数据了！", Toast.LENGTH_SHORT).show();
			} else {

				// Page 1 replaces the data and re-attaches the adapter; later pages are appended
				// and the grid is told to redraw.
				if (pageNo == 1) {
					adapter.setData(marketResult.getResult().getData());
					mGridView.setAdapter(adapter);
				} else {
					adapter.updateData(marketResult.getResult().getData());
					adapter.notifyDataSetChanged();
				}

			}
			// Runs whether or not data came back, so the pull indicator never stays spinning after
			// a list response.
			mPullRefreshGridView.onRefreshComplete();
			break;

		case 1:
			this.result = (BaseResult<List<Advertisement>>) result;
			// 没有广告时显示默认图片
			if (this.result.getResult().size() == 0) {
				Advertisement ad = new Advertisement();
				AdvertisementItem item = new AdvertisementItem();
				item.setFilePath("http://admin.store-backend.example/newshop/2014/12/c344c3d0-f67a-412a-b09d-40c9b01af3e8.png");
				ad.setAdvertisementItem(item);
				this.result.getResult().add(ad);
			}
			AdvertisementAdapter adImages = new AdvertisementAdapter(mContext,
					this.result.getResult(), this, true);
			viewpager.setAdapter(adImages);
			// Rotation only makes sense with two or more ads; the null check keeps repeated ad
			// responses from starting a second scheduler.
			if (this.result.getResult().size() > 1) {
				if (scheduledExecutorService == null) {
					scheduledExecutorService = Executors
							.newSingleThreadScheduledExecutor();
					// 每三秒钟切换一次图片显示
					scheduledExecutorService.scheduleAtFixedRate(scrollImage,
							3, 3, TimeUnit.SECONDS);
				}
			} else {
				if (scheduledExecutorService != null) {
					scheduledExecutorService.shutdown();
				}
			}

			break;
		}
	}

	@Override
	public void onFailure() {
		// a failed pull-up asks for the same page again next time
		if (pageNo > 1) {
			pageNo--;
		}
		mPullRefreshGridView.onRefreshComplete();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Sets the labels for whichever end is being pulled; returning false lets the
		// pull-to-refresh view still handle the touch itself.
		if (mPullRefreshGridView.isFooterShown()) {
			mPullRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel(
					"正在加载");
			mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
			mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel(
					"释放开始加载");
		} else if (mPullRefreshGridView.isHeaderShown()) {
			mPullRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel(
					"正在刷新");
			mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
			mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel(
					"释放开始刷新");
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Relies on each grid cell view carrying its Market as its tag, which is passed to the
		// detail screen as the "market" extra.
		Market m = (Market) view.getTag();
		Intent in = new Intent(this.mContext, MarketDetailActivity.class);
		in.putExtra("market", m);
		startActivity(in);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the scheduler so scrollImage no longer runs against this finished activity's
		// pager.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}
}
