/*
 * Shows the user's coin balance and a paged list of transactions, both fetched for the cached user
 * id. onResponse tells the replies apart by result code: 0 formats the balance as a grouped
 * decimal string, and 1 fills or extends the transaction list. pageNo is the shared paging state.
 * Pulling down resets it to 0, pulling up raises it before the request, and a failed request
 * lowers it again. onTouch only swaps the pull-to-refresh labels to match the end being dragged.
 */
package com.valrerel.newstroe.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.valrerel.newstroe.R;
import com.valrerel.newstroe.adapter.TransactionAdapter;
import com.valrerel.newstroe.cache.ApplicationCache;
import com.valrerel.newstroe.orm.Balance;
import com.valrerel.newstroe.orm.BaseResult;
import com.valrerel.newstroe.orm.TransactionResult;
import com.valrerel.newstroe.tool.HttpResponseInterface;
import com.valrerel.newstroe.tool.HttpTool;

public class BalanceActivity extends BaseActivity  implements View.OnClickListener,  
	PullToRefreshBase.OnRefreshListener2<ListView>, View.OnTouchListener, HttpResponseInterface{

	private PullToRefreshListView mPullToRefreshListView;
	private ListView listview;
	private TextView balance;
	/**
	 * Page asked for by the latest loadTransaction; 0 makes the reply replace the list, higher
	 * pages append.
	 */
	private int pageNo = 0;
	private TransactionAdapter adapter;
	@Override
	protected void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.balance_layout);
		loadview();
		// Both requests go out at once; their replies may come in either order, since each carries
		// its own result code.
		loadBalance();
		loadTransaction();
	}
	private void loadview(){
		TextView title = (TextView)findViewById(R.id.title);
		ImageView back = (ImageView)findViewById(R.id.back);
		balance = (TextView)findViewById(R.id.balance);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnTouchListener(this);
		title.setText("我的新商币");
		back.setOnClickListener(this);
	}
	private void loadBalance(){
		RequestParams params = new RequestParams();
		params.add("userId", ApplicationCache.INSTANCE.getUserInfo().getId());
		HttpTool.HttpPost(0, mContext, "http://admin.store.example/mobi/getBalance", params, BalanceActivity.this, new
				TypeToken<BaseResult<Balance>>() {}.getType());
	}
	private void loadTransaction(){
		RequestParams params = new RequestParams();
		params.add("userId", ApplicationCache.INSTANCE.getUserInfo().getId());
		params.add("pageNo", pageNo+"");
		HttpTool.HttpPost(1, mContext, "http://admin.store.example/mobi/getRecordAsPage", params, BalanceActivity.this, new
				TypeToken<BaseResult<TransactionResult>>() {}.getType());
	}
	
	

	
	@Override
	public void onResponse(int resultCode, Object result) {
		switch (resultCode) {
		case 0:
			BaseResult<Balance> result0 = (BaseResult<Balance>)result;
			// Works in whole cents, rounded. For example "1234567.89" gives
			// 123456789, then "9", then ".89", then the groups 567, 234, 1 give "1,234,567.89".
			int mybalance = (int) Math.round(Double.parseDouble(result0.getResult().getBalance())*100);
			String ba = mybalance%10+"";
			mybalance/=10;
			ba="."+mybalance%10 +ba;
			mybalance/=10;
			while(mybalance>0){
				int group = mybalance%1000;
				mybalance/=1000;
				// inner groups keep their leading zeros
				ba = (mybalance!=0 ? String.valueOf(group+1000).substring(1) : String.valueOf(group))+ba;
				if(mybalance!=0)
					ba = ","+ba;
			}
			// A balance under one unit leaves a leading dot. For example 0.05 gives 5 cents, then
			// "5", then ".05" with the loop skipped, and this step makes it "0.05".
			if(ba.substring(0,1).equals(".")){
				ba="0"+ba;
			}
			balance.setText(ba);
			break;
		case 1:
			BaseResult<TransactionResult> result1 = (BaseResult<TransactionResult>)result;
			// Page 0, or the first page to come, makes the adapter. Later pages are appended to it.
			if(pageNo==0||adapter==null){
				adapter = new TransactionAdapter(mContext, result1.getResult().getResult());
				listview.setAdapter(adapter);
			}else{
				adapter.updateData(result1.getResult().getResult());
				adapter.notifyDataSetChanged();
			}
			// Stops the spinner of whichever pull started this request.
			mPullToRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure() {
		// a failed pull-up asks for the same page again next time
		if(pageNo>0){
			pageNo--;
		}
		// The spinner is stopped on failure too, so the list never stays in its refreshing state.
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
	public boolean onTouch(View v, MotionEvent event) {
		if (mPullToRefreshListView.isFooterShown()) {
			mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
					"正在加载");
			mPullToRefreshListView.getLoadingLayoutProxy()
					.setPullLabel("上拉加载更多");
			mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
					"释放开始加载");
		} else if (mPullToRefreshListView.isHeaderShown()) {
			mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
					"正在刷新");
			mPullToRefreshListView.getLoadingLayoutProxy()
					.setPullLabel("下拉刷新");
			mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
					"释放开始刷新");
		}

		return false;
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
				"正在加载");
		mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel(
				"上拉加载更多");
		mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
				"释放开始加载");
		// Reset so that the reply rebuilds the adapter instead of appending.
		pageNo=0;
		loadTransaction();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
				"正在刷新");
		mPullToRefreshListView.getLoadingLayoutProxy()
				.setPullLabel("下拉刷新");
		mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
				"释放开始刷新");
		// Raised before the request because loadTransaction reads pageNo when it builds the
		// parameters.
		pageNo++;
		loadTransaction();
	}
}
