/*
 * Shows one product passed in the launching intent under "product". The price lines are filled
 * from it at once, then a POST with its id fetches the detail. The detail's HTML text goes into a
 * WebView, and its image paths feed a ViewPager carousel added at the top of the parent layout.
 * With two or more images, a single-thread scheduler runs scrollImage every four seconds.
 * scrollImage moves the shared selectNow index off the UI thread and posts the page change back to
 * it. Once the detail arrives, the intent's "list" extra is laid out two products per row as
 * recommendations.
 */
package com.valrerel.newstroe.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrerel.newstroe.R;
import com.valrerel.newstroe.adapter.AdvertisementAdapter;
import com.valrerel.newstroe.orm.BaseResult;
import com.valrerel.newstroe.orm.Product;
import com.valrerel.newstroe.orm.ProductDetail;
import com.valrerel.newstroe.orm.ProductImage;
import com.valrerel.newstroe.tool.HttpResponseInterface;
import com.valrerel.newstroe.tool.HttpTool;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GoodsDetailActivity extends BaseActivity implements
		View.OnClickListener, HttpResponseInterface {
	private Product product;
	private ViewPager viewpager;
	private WebView webview;
	private TextView enter;
	private ImageView buy;
	/**
	 * Written by scrollImage on the scheduler thread and read inside the Runnable it posts to the
	 * UI thread.
	 */
	private int selectNow = 0;// 当前轮播第i张
	/**
	 * Set only in onResponse, and the scheduler starts after that, so scrollImage always finds it
	 * non-null.
	 */
	private BaseResult<ProductDetail> detail;
	private ScheduledExecutorService scheduledExecutorService;
	private TextView price;
	private TextView normalprice;
	private TextView name;

	@Override
	protected void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.goods_detail_layout);
		// Both loadview and loaddata dereference this, so the launching intent must carry a
		// Product under "product".
		product = (Product) getIntent().getSerializableExtra("product");
		// loadview must run first, because the response handler writes into the webview and
		// viewpager it creates.
		loadview();
		loaddata();
	}

	private void loadview() {
		LinearLayout parent = (LinearLayout) findViewById(R.id.parent);
		enter = (TextView) findViewById(R.id.enter);
		buy = (ImageView) findViewById(R.id.buy);
		enter.setOnClickListener(this);
		buy.setOnClickListener(this);
		viewpager = new ViewPager(mContext);
		// The carousel height is the screen width divided by 1.51 and truncated. For example, 1080
		// px gives 715.
		viewpager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (getWindowManager().getDefaultDisplay()
						.getWidth() / 1.51)));
		// Index 0 places the carousel above every child declared in the layout.
		parent.addView(viewpager, 0);
		webview = (WebView) findViewById(R.id.webview);
		TextView title = (TextView) findViewById(R.id.title);
		ImageView back = (ImageView) findViewById(R.id.back);
		TextView price = (TextView) findViewById(R.id.price);
		TextView name = (TextView) findViewById(R.id.name);
		TextView normalprice = (TextView) findViewById(R.id.normalprice);
		title.setText("商品详情");
		back.setOnClickListener(this);
		price.setText(" ￥  " + product.getDiscountPrice());
		normalprice.setText("   价格：  ￥  " + product.getPrice() + "  ");
		// Draws the list price struck through, next to the discount price shown above.
		normalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}

	private void loaddata() {
		RequestParams params = new RequestParams();
		params.add("productId", product.getId());
		// Request code 0 routes the parsed reply to case 0 of onResponse. The TypeToken carries
		// the generic type BaseResult<ProductDetail> along with the request.
		HttpTool.HttpPost(0, mContext,
				"http://admin.store.example/mobi/getProductDetail", params, this,
				new TypeToken<BaseResult<ProductDetail>>() {
				}.getType());
	}

	@Override
	public void onResponse(int resultCode, Object result) {
		switch (resultCode) {
		case 0:
			detail = (BaseResult<ProductDetail>) result;
			// The HTML is rendered from a string with an empty base URL, as text/html in utf-8.
			webview.loadDataWithBaseURL("", detail.getResult().getProductText()
					.getText(), "text/html", "utf-8", "");
			ArrayList<String> ads = new ArrayList<String>();
			for (ProductImage item : detail.getResult().getProductImages()) {
				ads.add(item.getImgPath());
			}
			AdvertisementAdapter adapter = new AdvertisementAdapter(mContext,
					ads, this, false);
			viewpager.setAdapter(adapter);
			// Automatic scrolling only starts for two or more images. The null check keeps a
			// repeated response from starting a second scheduler, and with one or no image any
			// running scheduler is stopped.
			if (detail.getResult().getProductImages().size() > 1) {
				if (scheduledExecutorService == null) {
					scheduledExecutorService = Executors
							.newSingleThreadScheduledExecutor();
					scheduledExecutorService.scheduleAtFixedRate(scrollImage,
							4, 4, TimeUnit.SECONDS);
				}
			} else {
				if (scheduledExecutorService != null) {
					scheduledExecutorService.shutdown();
				}
			}
			// Recommendations are built only after a successful detail reply. Since onFailure does
			// nothing, a failed request leaves the grid empty.
			loadRecommond();
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure() {

	}

	/**
	 * Runs on the scheduler thread and cycles the index. With 3 images it goes 0, 1, 2, 0.
	 */
	private Runnable scrollImage = new Runnable() {

		@Override
		public void run() {
			// The index wraps to 0 after the last image.
			if (selectNow >= detail.getResult().getProductImages().size() - 1) {
				selectNow = 0;
			} else {
				selectNow++;
			}

			// ViewPager is a view, so the page change is posted to the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					viewpager.setCurrentItem(selectNow);
				}
			});

		}
	};

	private void loadRecommond() {
		ArrayList<Product> list = (ArrayList<Product>) getIntent()
				.getSerializableExtra("list");
		LinearLayout productll = (LinearLayout) findViewById(R.id.recommond);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		int size = list.size();
		// Rows are the product count divided by two, rounded up. For example, 5 products give
		// (5+1)/2 = 3 rows, and an empty list gives 0 rows.
		int lenth = (size + 1) / 2;
		for (int i = 0; i < lenth; i++) {
			View view = inflater.inflate(R.layout.product_item, null);
			ImageView image1 = (ImageView) view.findViewById(R.id.image1);
			TextView name1 = (TextView) view.findViewById(R.id.name1);
			TextView price1 = (TextView) view.findViewById(R.id.price1);
			ImageView image2 = (ImageView) view.findViewById(R.id.image2);
			TextView name2 = (TextView) view.findViewById(R.id.name2);
			TextView price2 = (TextView) view.findViewById(R.id.price2);
			// Each image is as tall as the screen width divided by 2.5. For example, 1080 px gives
			// 432.
			image1.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (getWindowManager().getDefaultDisplay()
							.getWidth() / 2.5)));
			image2.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (getWindowManager().getDefaultDisplay()
							.getWidth() / 2.5)));
			LinearLayout ll2 = (LinearLayout) view.findViewById(R.id.ll2);
			LinearLayout ll1 = (LinearLayout) view.findViewById(R.id.ll1);

			// Left cell of row i shows product 2i.
			ImageLoader.getInstance().displayImage(
					list.get(i * 2).getDetailImage(), image1);

			name1.setText(list.get(i * 2).getName());
			price1.setText("￥ " + list.get(i * 2).getDiscountPrice());
			ll1.setTag(list.get(i * 2));
			ll1.setOnClickListener(goodClickListener);

			// True only on the last row of an odd-sized list. For example, with 5 products row 2
			// holds product 4 alone, and INVISIBLE keeps the empty right half's space so the left
			// cell keeps its width.
			if (i * 2 + 1 == list.size()) {
				ll2.setVisibility(View.INVISIBLE);
			} else {
				ImageLoader.getInstance().displayImage(
						list.get(i * 2 + 1).getDetailImage(), image2);
				name2.setText(list.get(i * 2 + 1).getName());
				price2.setText("￥ " + list.get(i * 2 + 1).getDiscountPrice());
				ll2.setTag(list.get(i * 2 + 1));
				ll2.setOnClickListener(goodClickListener);
			}

			productll.addView(view);

		}

	}

	/**
	 * Reuses the intent that started this screen, replacing the "product" extra and putting the
	 * same "list" back. This opens a new instance of this screen for the tapped product.
	 */
	private View.OnClickListener goodClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Product product = (Product) v.getTag();
			Intent in;
			in = getIntent();
			in.putExtra("product", product);
			in.putExtra("list", getIntent().getSerializableExtra("list"));
			startActivity(in);
		}
	};

	/**
	 * Back and enter both simply close the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.enter:
			finish();
			break;
		}
	}

	/**
	 * Stops the scheduler so scrollImage no longer fires after the screen is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

}
