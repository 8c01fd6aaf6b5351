/*
 * Shows one shop passed under "market": its image, phone and address are set at once. A POST with
 * the shop id then returns its products, laid out two per row in productll. Tapping a product
 * opens GoodsDetailActivity with that product and the whole returned list, which that screen shows
 * as recommendations. Other taps go back, share a link ending in the shop id, dial the shop's
 * number, or open payment. Payment first sends users with no cached user info to LoginActivity.
 */
package com.valrerel.newstroe.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrerel.newstroe.R;
import com.valrerel.newstroe.cache.ApplicationCache;
import com.valrerel.newstroe.orm.BaseResult;
import com.valrerel.newstroe.orm.Market;
import com.valrerel.newstroe.orm.Product;
import com.valrerel.newstroe.tool.HttpResponseInterface;
import com.valrerel.newstroe.tool.HttpTool;

import java.util.ArrayList;
import java.util.List;

public class GoodsListActivity extends BaseActivity implements
		View.OnClickListener, HttpResponseInterface {
	private TextView bottom4;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Market market;
	private LinearLayout productll;
	/**
	 * Kept so goodClickListener can pass the full list. It is assigned before loadProductView
	 * attaches any listener, so it is set whenever a product is tapped.
	 */
	private BaseResult<List<Product>> result0;

	@Override
	protected void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.goods_list_layout);
		market = (Market) getIntent().getSerializableExtra("market");
		imageLoader = ImageLoader.getInstance();
		// Memory and disk caching, shared by every displayImage call on this screen.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		loadview();
		loaddata();
	}

	private void loadview() {
		bottom4 = (TextView) findViewById(R.id.bottom4);
		bottom4.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		ImageView back = (ImageView) findViewById(R.id.back);
		ImageView share = (ImageView) findViewById(R.id.share);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(this);
		productll = (LinearLayout) findViewById(R.id.productll);
		back.setOnClickListener(this);
		title.setText(market.getName());
		ImageView image = (ImageView) findViewById(R.id.image);
		TextView discount = (TextView) findViewById(R.id.discount);
		TextView mobile = (TextView) findViewById(R.id.mobile);
		TextView address = (TextView) findViewById(R.id.address);
		// Integer division runs before the multiplication, so 1080 px gives 1080/64 = 16, then
		// 16*37 = 592.
		image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getWindowManager().getDefaultDisplay().getWidth() / 64 * 37));
		imageLoader.displayImage(market.getImage(), image, options);
		// Fixed text, not taken from the shop.
		discount.setText("    无折扣  ");
		mobile.setText("    " + market.getMobile());
		address.setText("    " + market.getAddress());
		mobile.setOnClickListener(this);
	}

	private void loaddata() {
		RequestParams params = new RequestParams();
		params.add("shopId", market.getId());
		// Request code 0 matches case 0 in onResponse, where the product list is built.
		HttpTool.HttpPost(0, mContext,
				"http://admin.store.example/mobi/getProductByShopId", params, this,
				new TypeToken<BaseResult<List<Product>>>() {
				}.getType());
	}

	@Override
	public void onResponse(int resultCode, Object result) {
		switch (resultCode) {
		case 0:
			result0 = (BaseResult<List<Product>>) result;
			loadProductView(result0.getResult());
			break;

		default:
			break;
		}
	}

	private void loadProductView(List<Product> list) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		int size = list.size();
		// Pairs products per row, rounded up. For example, 3 products give 2 rows.
		int lenth = (size + 1) / 2;
		for (int i = 0; i < lenth; i++) {
			View view = inflater.inflate(R.layout.product_item, null);
			ImageView image1 = (ImageView) view.findViewById(R.id.image1);
			TextView name1 = (TextView) view.findViewById(R.id.name1);
			TextView price1 = (TextView) view.findViewById(R.id.price1);
			ImageView image2 = (ImageView) view.findViewById(R.id.image2);
			TextView name2 = (TextView) view.findViewById(R.id.name2);
			TextView price2 = (TextView) view.findViewById(R.id.price2);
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
			imageLoader.displayImage(list.get(i * 2).getDetailImage(), image1,
					options);

			name1.setText(list.get(i * 2).getName());
			price1.setText("￥ " + list.get(i * 2).getDiscountPrice());
			ll1.setTag(list.get(i * 2));
			ll1.setOnClickListener(goodClickListener);

			// Only on the last row of an odd-sized list. For example, with 3 products row 1 holds
			// product 2 alone, and its right cell is hidden but keeps its space.
			if (i * 2 + 1 == list.size()) {
				ll2.setVisibility(View.INVISIBLE);
			} else {
				imageLoader.displayImage(list.get(i * 2 + 1).getDetailImage(),
						image2, options);
				name2.setText(list.get(i * 2 + 1).getName());
				price2.setText("￥ " + list.get(i * 2 + 1).getDiscountPrice());
				ll2.setTag(list.get(i * 2 + 1));
				ll2.setOnClickListener(goodClickListener);
			}

			productll.addView(view);

		}
	}

	private View.OnClickListener goodClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Product product = (Product) v.getTag();
			Intent in = new Intent(mContext, GoodsDetailActivity.class);
			in.putExtra("product", product);
			// putExtra needs a Serializable here, hence the cast of the List to ArrayList.
			in.putExtra("list", (ArrayList<Product>) result0.getResult());
			startActivity(in);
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
		case R.id.share:
			showShare();
			break;
		case R.id.bottom4:
			// With no cached user info, login opens with request code 123. Otherwise payment opens
			// for this shop.
			if (ApplicationCache.INSTANCE.getUserInfo() == null) {
				Intent in = new Intent(mContext, LoginActivity.class);
				startActivityForResult(in, 123);
			} else {
				Intent pay = new Intent(mContext, PayActivity.class);
				pay.putExtra("market", market);
				startActivity(pay);
			}
			break;
		case R.id.mobile:
			// ACTION_DIAL opens the dialer with the number filled in. It does not place the call
			// itself.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel://" + market.getMobile()));
			startActivity(intent);
			break;
		}
	}

	/**
	 * Initialises ShareSDK on every call, then configures a one-key share: a notification icon and
	 * app name, a text ending in the shop id, and dialog mode.
	 */
	private void showShare() {
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		// text是分享文本

		oks.setText("我在使用新商店购物，获取新商币，购物更便利 http://app.store.example/#/shopdetail/"
				+ market.getId());

		// 启动分享GUI
		oks.setDialogMode();
		oks.show(mContext);
	}

}
