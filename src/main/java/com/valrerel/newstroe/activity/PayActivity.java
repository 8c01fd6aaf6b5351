/*
 * Lets the signed-in user pay a shop, passed in as the "market" extra, from their account balance.
 * On start it shows today's date and the shop name and requests the balance (request code 0). The
 * commit button shows a progress dialog and posts the amount and password (request code 1). That
 * dialog is dismissed on the payment response or on any failure, and a result of 1 means success.
 */
package com.valrerel.newstroe.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.valrerel.newstroe.R;
import com.valrerel.newstroe.cache.ApplicationCache;
import com.valrerel.newstroe.orm.Balance;
import com.valrerel.newstroe.orm.BaseResult;
import com.valrerel.newstroe.orm.Market;
import com.valrerel.newstroe.tool.HttpResponseInterface;
import com.valrerel.newstroe.tool.HttpTool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PayActivity extends BaseActivity implements View.OnClickListener,
		HttpResponseInterface {

	private TextView date, shop, balance;
	private EditText amount, password;
	private Market market;
	private Balance mybalance;

	@Override
	protected void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.pay_layout);

		// Must be set before loadview, which reads the market's name.
		market = (Market) getIntent().getSerializableExtra("market");
		loadview();
		loadBalance();
	}

	private void loadview() {
		ImageView back = (ImageView) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		TextView commit = (TextView) findViewById(R.id.commit);
		this.date = (TextView) findViewById(R.id.date);
		this.shop = (TextView) findViewById(R.id.shop);
		this.balance = (TextView) findViewById(R.id.balance);
		this.amount = (EditText) findViewById(R.id.amount);
		this.password = (EditText) findViewById(R.id.password);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		this.date.setText("交易日期：  " + sdf.format(new Date()));
		this.shop.setText("商        家：  " + market.getName());
		// Only the label is shown until the balance response fills in the amount.
		this.balance.setText("新商币余额：  ");

		title.setText("我要付款");

		back.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		case R.id.commit:
			// The progress dialog opened here is closed by disMiss in onResponse case 1 or in
			// onFailure.
			show("");
			pay();
			break;
		}
	}

	private void loadBalance() {
		RequestParams params = new RequestParams();
		params.add("userId", ApplicationCache.INSTANCE.getUserInfo().getId());

		HttpTool.HttpPost(0, mContext, "http://admin.store-backend.example/mobi/getBalance",
				params, this, new TypeToken<BaseResult<Balance>>() {
				}.getType());
	}

	/**
	 * Sends the raw text of both fields with no local checks, so an empty amount or password
	 * reaches the server as-is.
	 */
	private void pay() {
		RequestParams params = new RequestParams();
		params.add("shopId", this.market.getId());
		params.add("userName", ApplicationCache.INSTANCE.getUserInfo()
				.getUserName());
		params.add("amount", this.amount.getText().toString());
		params.add("password", this.password.getText().toString());

		HttpTool.HttpPost(1, mContext, "https://admin.store-backend.example/trade/userPay",
				params, this, new TypeToken<BaseResult<Integer>>() {
				}.getType());
	}

	@Override
	public void onResponse(int resultCode, Object result) {
		switch (resultCode) {
		case 0:
			@SuppressWarnings("unchecked")
			BaseResult<Balance> balanceResult = (BaseResult<Balance>) result;
			mybalance = balanceResult.getResult();
			// Reads getBalance from the response, so a response without a result body fails here.
			balance.setText("新商币余额：  " + balanceResult.getResult().getBalance());
			break;
		case 1:
			disMiss();
			@SuppressWarnings("unchecked")
			BaseResult<Integer> payResult = (BaseResult<Integer>) result;
			// Comparing from the constant side means a null result counts as a failure instead of
			// throwing.
			if (Integer.valueOf(1).equals(payResult.getResult())) {
				Toast.makeText(mContext, "支付成功！", Toast.LENGTH_SHORT).show();
				// Finishing only on success leaves the form filled in so the user can retry after
				// a failure.
				finish();
			} else {
				Toast.makeText(mContext, "支付失败！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onFailure() {
		disMiss();
	}
}
