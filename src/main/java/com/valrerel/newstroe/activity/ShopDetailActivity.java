/*
 * Shows a two-pane browser of categories and shops for the parent category id passed in the
 * intent. createActivity posts a category request (code 0) and a shop request (code 1), and
 * onResponse tells the replies apart by that code. Tapping a category resets paging and reloads
 * shops for it, and currentId keeps the category for later pulls. Pull-down resets pageIndex to 0,
 * pull-up raises it, and onFailure lowers it again. Tapping a shop opens GoodsListActivity with
 * that shop's Market.
 */
package com.valrerel.newstroe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.valrerel.newstroe.R;
import com.valrerel.newstroe.adapter.CatagoryAdapter;
import com.valrerel.newstroe.adapter.ShopAdapter;
import com.valrerel.newstroe.cache.ApplicationCache;
import com.valrerel.newstroe.orm.BaseResult;
import com.valrerel.newstroe.orm.Catagory;
import com.valrerel.newstroe.orm.Market;
import com.valrerel.newstroe.orm.ShopResult;
import com.valrerel.newstroe.tool.HttpResponseInterface;
import com.valrerel.newstroe.tool.HttpTool;

import java.util.List;

public class ShopDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener, HttpResponseInterface {

	/**
	 * Parent category id from the intent's "id" extra, used by both requests made in
	 * createActivity.
	 */
	private String id;
	private CatagoryAdapter adapter;
	private ListView listview1;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView listview2;
	/**
	 * The page sent as pageIndex. While it is 0, the next shop response replaces the
	 * adapter; any other value appends to it.
	 */
	private int pageIndex = 0;
	private ShopAdapter adapter2;
	/**
	 * Category whose shops are listed; both pull handlers reload with it, and loaddata sets it on
	 * every call.
	 */
	private String currentId = "";

	@Override
	protected void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.shop_detail_layout);
		id = getIntent().getStringExtra("id");
		loadview();
		RequestParams params = new RequestParams();
		params.add("parentId", id);
		// Request code 0 routes this reply to the category branch of onResponse, and the TypeToken
		// gives HttpTool the generic type to parse into.
		HttpTool.HttpPost(0, mContext, "http://api.shop.example/mobi/getCategory", params, this,
				new TypeToken<BaseResult<List<Catagory>>>() {
				}.getType());
		// pageIndex is still 0 here, so the first shop reply builds adapter2 instead of updating
		// it.
		loaddata(id);
	}

	private void loadview() {
		listview1 = (ListView) findViewById(R.id.listview1);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview2);
		// The wrapper handles the pull gestures, while the inner list holds the adapter and
		// reports item clicks.
		listview2 = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnTouchListener(this);

		// A fixed id lets onItemClick tell this list from listview1 by parent.getId(), so the case
		// label there must stay equal to this value.
		listview2.setId(74595);
		listview1.setOnItemClickListener(this);
		listview2.setOnItemClickListener(this);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	private void loaddata(String id) {
		currentId = id;
		RequestParams params = new RequestParams();
		params.add("categoryId", id);
		params.add("cityId", ApplicationCache.INSTANCE.getAreaId() + "");
		params.add("cityName", ApplicationCache.INSTANCE.getCity());
		// pageIndex is read when the request is built, so callers set or change it before calling
		// loaddata.
		params.add("pageIndex", pageIndex + "");
		HttpTool.HttpPost(1, mContext, "http://api.shop.example/mobi/getShops", params, this, new TypeToken<BaseResult<ShopResult>>() {
		}.getType());
	}

	@Override
	public void onResponse(int resultCode, Object result) {
		switch (resultCode) {
		case 0:
			@SuppressWarnings("unchecked")
			BaseResult<List<Catagory>> result0 = (BaseResult<List<Catagory>>) result;
			List<Catagory> list = result0.getResult();
			Catagory cat = new Catagory();
			cat.setId(getIntent().getStringExtra("id"));
			cat.setImage("drawable://" + R.drawable.cat_all);
			cat.setName("全部");
			// A leading entry with the parent id lets the first row list shops for the whole
			// parent, and the adapter highlights row 0 first.
			list.add(0, cat);
			adapter = new CatagoryAdapter(this, result0.getResult());
			listview1.setAdapter(adapter);
			break;

		case 1:
			@SuppressWarnings("unchecked")
			BaseResult<ShopResult> result1 = (BaseResult<ShopResult>) result;
			// Page 0 builds a new adapter in place of any earlier rows, and later pages go to
			// updateData on the existing one.
			if (pageIndex == 0) {
				adapter2 = new ShopAdapter(this, result1.getResult().getResult(), true);
				listview2.setAdapter(adapter2);
			} else {
				adapter2.updateData(result1.getResult().getResult());
				adapter2.notifyDataSetChanged();
			}
			// The empty check runs after the adapter call, so an empty or null page still reaches
			// the adapter before the toast.
			if(result1.getResult().getResult()==null||result1.getResult().getResult().size()==0){
				Toast.makeText(mContext, "没有更多数据了！", Toast.LENGTH_SHORT).show();
			}
			// Both paths end the refresh so the loading indicator does not stay on screen.
			mPullToRefreshListView.onRefreshComplete();
			break;
		}

	}

	@Override
	public void onFailure() {
		// a failed pull-up asks for the same page again next time
		if (pageIndex > 0) {
			pageIndex--;
		}
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case 74595:
			// Expects each shop row's tag to be the Market it shows.
			Market market = (Market) view.getTag();
			Intent in = new Intent(mContext, GoodsListActivity.class);
			in.putExtra("market", market);
			startActivity(in);
			break;
		case R.id.listview1:
			// Reset before loaddata so the reply replaces the list: on page 3, tapping a category
			// sends pageIndex 0.
			pageIndex = 0;
			adapter.setChecked(position);
			adapter.notifyDataSetChanged();
			// CatagoryAdapter tags each row with its Catagory, so the id comes from the tapped row
			// itself.
			Catagory cat = (Catagory) view.getTag();
			loaddata(cat.getId());
			break;

		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
		mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
		mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
		pageIndex = 0;
		loaddata(currentId);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
		mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
		mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
		// From page 0 this sends pageIndex 1, and if that fails onFailure brings it back to 0.
		pageIndex++;
		loaddata(currentId);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Picks the label set by which end's loading layout is visible, and returns false so the
		// touch still reaches the list for the pull gesture.
		if (mPullToRefreshListView.isFooterShown()) {
			mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
			mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
			mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
		} else if (mPullToRefreshListView.isHeaderShown()) {
			mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
			mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
			mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
		}
		return false;
	}

}
