/*
 * Drives the home tab: an auto-scrolling advertisement pager, two three-column grids of markets,
 * twelve fixed category tiles and a location label. On first use without a cached city it starts
 * Baidu location, caches the position, asks the server for an area id (code 2) and then loads ads
 * and both market lists. With a city cached, onStart loads them directly. Every request goes
 * through HttpTool.HttpPost with this fragment as callback, and onResponse dispatches on the
 * request code: 1 ads, 2 area id, 3 categories, 4 and 5 the market lists for types "0" and "1".
 * onDestroy shuts the scroll timer and location client down.
 */
package com.valrerel.newstroe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrerel.newstroe.R;
import com.valrerel.newstroe.activity.AreaSelectActivity;
import com.valrerel.newstroe.activity.HomeActivity;
import com.valrerel.newstroe.activity.MarketDetailActivity;
import com.valrerel.newstroe.activity.MarketListActivity;
import com.valrerel.newstroe.activity.ShopDetailActivity;
import com.valrerel.newstroe.adapter.AdvertisementAdapter;
import com.valrerel.newstroe.cache.ApplicationCache;
import com.valrerel.newstroe.constants.CommonConstants;
import com.valrerel.newstroe.orm.Advertisement;
import com.valrerel.newstroe.orm.BaseResult;
import com.valrerel.newstroe.orm.Catagory;
import com.valrerel.newstroe.orm.Market;
import com.valrerel.newstroe.orm.MarketResult;
import com.valrerel.newstroe.tool.HttpResponseInterface;
import com.valrerel.newstroe.tool.HttpTool;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IndexFragment extends Fragment implements HttpResponseInterface, View.OnClickListener{

    /**
     * Host activity. The cast in onActivityCreated means this fragment only works inside
     * HomeActivity, and all view lookups go through it rather than through the fragment's own
     * root.
     */
    private HomeActivity mContext;
    private LinearLayout parent;
    private ViewPager viewpager;
    private TextView location;
    /**
     * Last advertisement response. scrollImage reads its list size to wrap the page index, so it
     * must be set before the timer starts, as case 1 does.
     */
    private BaseResult<List<Advertisement>> result;
    private TextView moremarket;
    private TextView moreshop;
    /**
     * Created only when more than one ad is shown, and set to null when shut down so that a later
     * multi-ad response can start a new one.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * 百度定位API
     */
    private LocationClient mLocationClient = null;
    /**
     * Assigned only when no city is cached, just before getLocation registers it with the client.
     */
    private BDLocationListener myListener = null;
    private EditText search;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = (HomeActivity)getActivity();
        loadview();
        // Location is only requested when the cache has no city; an empty string counts as
        // missing.
        if(ApplicationCache.INSTANCE.getCity()==null||ApplicationCache.INSTANCE.getCity().equals("")){
            myListener = new MyLocationListener();
            getLocation();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout params are not resolved against the
        // container.
        View root = inflater.inflate(R.layout.index_fragment, null);
        return root;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs after onActivityCreated and again each time the tab returns to the foreground, for
        // example after AreaSelectActivity closes, so the ads and both lists are refetched from
        // the current cache. With no city yet, nothing loads here and the location callback starts
        // the loading instead.
        if(ApplicationCache.INSTANCE.getCity()!=null){
            location.setText(ApplicationCache.INSTANCE.getCity()+"\n"+ApplicationCache.INSTANCE.getDistrict());
            loadAd();
            loadMarket("0", 4);
            loadMarket("1", 5);
        }
    }



    /**
     * Looks views up in the activity, which works because onActivityCreated comes after
     * onCreateView has attached this fragment's layout. If any of these ids is missing from the
     * layout, a later call on it throws NullPointerException.
     */
    private void loadview(){
        this.parent = (LinearLayout)mContext.findViewById(R.id.parent);
        this.viewpager = new ViewPager(mContext);
        // The pager height is the screen width divided by 2.782: on a 1080 px wide screen that is
        // 388 px (388.2 truncated).
        this.viewpager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(mContext.getWindowManager().getDefaultDisplay().getWidth()/2.782)));
        // Index 0 puts the pager above every child already in the parent layout.
        this.parent.addView(viewpager,0);
        this.location = (TextView)mContext.findViewById(R.id.location);
        this.search = (EditText)mContext.findViewById(R.id.search);
        this.location.setOnClickListener(this);
        this.moremarket = (TextView)mContext.findViewById(R.id.more_market);
        this.moreshop = (TextView)mContext.findViewById(R.id.more_shop);
        this.moremarket.setOnClickListener(this);
        this.moreshop.setOnClickListener(this);
        LinearLayout[] catll = new LinearLayout[12];
        catll[0] = (LinearLayout)mContext.findViewById(R.id.catll1);
        catll[1] = (LinearLayout)mContext.findViewById(R.id.catll2);
        catll[2] = (LinearLayout)mContext.findViewById(R.id.catll3);
        catll[3] = (LinearLayout)mContext.findViewById(R.id.catll4);
        catll[4] = (LinearLayout)mContext.findViewById(R.id.catll5);
        catll[5] = (LinearLayout)mContext.findViewById(R.id.catll6);
        catll[6] = (LinearLayout)mContext.findViewById(R.id.catll7);
        catll[7] = (LinearLayout)mContext.findViewById(R.id.catll8);
        catll[8] = (LinearLayout)mContext.findViewById(R.id.catll9);
        catll[9] = (LinearLayout)mContext.findViewById(R.id.catll10);
        catll[10] = (LinearLayout)mContext.findViewById(R.id.catll11);
        catll[11] = (LinearLayout)mContext.findViewById(R.id.catll12);
        // All twelve tiles share this fragment's onClick, which tells them apart by view id.
        for(LinearLayout ll:catll)
            ll.setOnClickListener(this);
    }

    private void loadAd(){
        RequestParams params = new RequestParams();
        // The cached area id is sent as text; it is the value stored by onResponse case 2.
        params.add("areaId",ApplicationCache.INSTANCE.getAreaId()+"");
        params.add("typeId", "1");
        HttpTool.HttpPost(1, mContext, CommonConstants.SERVER_URL+"/mobi/getAdv", params, this, new TypeToken<BaseResult<List<Advertisement>>>(){}.getType());
    }

    private void loadCatagory(){
        RequestParams params = new RequestParams();
        params.add("parentId","0");
        HttpTool.HttpPost(3, mContext, CommonConstants.SERVER_URL+"/mobi/getCategory", params, this, new TypeToken<BaseResult<List<Catagory>>>(){}.getType());
    }

    private void loadMarket(String type,int code){
        RequestParams params = new RequestParams();
        // The area id is sent as cityId. The type picks the list and the code routes the reply, so
        // type "0" goes with code 4 and "1" with code 5.
        params.add("cityId",ApplicationCache.INSTANCE.getAreaId() + "");
        params.add("type", type);
        // Only the first page of six entries is requested.
        params.add("page", "1");
        params.add("rows", "6");
        HttpTool.HttpPost(code, mContext, CommonConstants.SERVER_URL+"/market/list", params, this, new TypeToken<BaseResult<MarketResult>>(){}.getType());
    }

    private void getLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        // A scan span of 1000 ms makes the client report about once a second until stop is called.
        // setIsNeedAddress makes city and district available in the callback.
        option.setScanSpan(1000);
        option.setAddrType("all");
        mLocationClient = new LocationClient(mContext.getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    @SuppressWarnings("unchecked")
	@Override
    public void onResponse(int resultCode, Object re) {
        // Responses that arrive after the fragment has left its activity are dropped, because
        // every view touched here belongs to that activity.
        if(this.getActivity()!=null)
            switch (resultCode) {
                case 1:
                    result = (BaseResult<List<Advertisement>>) re;
                    AdvertisementAdapter adapter = new AdvertisementAdapter(mContext, result.getResult(),this,true);
                    this.viewpager.setAdapter(adapter);
                    // Auto-scroll needs at least two pages; with one or none the timer is stopped
                    // so it never cycles a single page.
                    if(result.getResult().size()>1) {
                        if (scheduledExecutorService == null) {
                            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                            // The first advance comes 4 s after start, then one every 4 s.
                            scheduledExecutorService.scheduleAtFixedRate(scrollImage, 4, 4, TimeUnit.SECONDS);
                        }
                    }else{
                        if(scheduledExecutorService!=null) {
                            scheduledExecutorService.shutdown();
                            scheduledExecutorService = null;
                        }
                    }
                    break;
                case 2:
                    // This local named result shadows the field, so the ads list kept for
                    // scrollImage is not replaced.
                    BaseResult<Integer> result = (BaseResult<Integer>) re;
                    // Once the area id is cached, both market lists and the ads are loaded with
                    // it.
                    ApplicationCache.INSTANCE.setAreaId(result.getResult());
                    loadMarket("0", 4);
                    loadMarket("1",5);
                    loadAd();
                    break;
                case 3:
                    BaseResult<List<Catagory>> result2 = (BaseResult<List<Catagory>>) re;
                    loadCatagoryView(result2.getResult());
                    break;
                case 4:
                    BaseResult<MarketResult> result3 = (BaseResult<MarketResult>) re;
                    // A type "0" list fills marketll (flag 0); case 5 fills shopll (flag 1).
                    loadMarketView(result3.getResult().getData(),0);
                    break;
                case 5:
                    BaseResult<MarketResult> result4 = (BaseResult<MarketResult>) re;
                    loadMarketView(result4.getResult().getData(), 1);
                    break;
                default:
                    break;
            }
    }

    /**
     * Index of the ad page the timer last selected. It is written on the timer thread and read on
     * the UI thread.
     */
    private int selectNow = 0;

    private Runnable scrollImage = new Runnable() {
        @Override
        public void run() {
            // Reaching the last index (size - 1) wraps to 0: with 3 ads, successive runs select 1,
            // 2, 0, 1 and so on.
            if (selectNow >= result.getResult().size() - 1) {
                selectNow = 0;
            } else {
                selectNow++;
            }
            // ViewPager may only be changed on the UI thread, so the page switch is posted there
            // from the executor thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewpager.setCurrentItem(selectNow);
                }
            });
        }
    };

    /**
     * Flag 0 targets marketll and any other value targets shopll. Old rows are removed first, so
     * repeated loads from onStart don't stack duplicates.
     */
    private void loadMarketView(List<Market> list,int flag){
        LinearLayout marketll;
        if(flag==0)
            marketll = (LinearLayout)mContext.findViewById(R.id.marketll);
        else
            marketll = (LinearLayout)mContext.findViewById(R.id.shopll);
        marketll.removeAllViewsInLayout();
        LayoutInflater inflater= LayoutInflater.from(mContext);
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        // The row count is the ceiling of size / 3. For example, 7 markets give 7/3 = 2 plus 1 = 3
        // rows, 6 give exactly 2, and an empty list gives 0 rows.
        int size = list.size();
        if(size%3==0)
            size = size/3;
        else
            size = size/3+1;
        for(int i=0;i<size;i++) {
            View view = inflater.inflate(R.layout.shop_item, null);
            // Row height is the screen width divided by 2.6, for example 415 px on a 1080 px
            // screen. Rows after the first get a 1 px top margin that separates them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (mContext.getWindowManager().getDefaultDisplay().getWidth() / 2.6));
            if (i > 0) {
                params.setMargins(0, 1, 0, 0);
                view.setLayoutParams(params);
            } else{
                view.setLayoutParams(params);
            }

            RelativeLayout[] ll = new RelativeLayout[3];
            ll[0] = (RelativeLayout)view.findViewById(R.id.rl1);
            ll[1] = (RelativeLayout)view.findViewById(R.id.rl2);
            ll[2] = (RelativeLayout)view.findViewById(R.id.rl3);

            ImageView[] image = new ImageView[3];
            image[0] = (ImageView)view.findViewById(R.id.shopiv1);
            image[1] = (ImageView)view.findViewById(R.id.shopiv2);
            image[2] = (ImageView)view.findViewById(R.id.shopiv3);
            TextView[] tv = new TextView[3];
            tv[0] = (TextView)view.findViewById(R.id.shoptv1);
            tv[1] = (TextView)view.findViewById(R.id.shoptv2);
            tv[2] = (TextView)view.findViewById(R.id.shoptv3);
            // j stops at the end of the list. In the last row of 7 markets, only the first cell
            // (index 6) is filled and the other two keep their layout defaults.
            for(int j=0;j<3 && i*3+j < list.size();j++){
                // Logo height is a third of the screen width, 360 px on a 1080 px screen.
                image[j].setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,mContext.getWindowManager().getDefaultDisplay().getWidth()/3));
                imageLoader.displayImage(list.get(i*3+j).getLogo(),image[j],options);
                tv[j].setText(list.get(i*3+j).getName());
                // The Market is stored as the cell's tag, and onMarketClick reads it back.
                ll[j].setTag(list.get(i * 3 + j));
                ll[j].setClickable(true);
                ll[j].setOnClickListener(onMarketClick);

            }

            // Adding at index i keeps the rows in list order.
            marketll.addView(view,i);
        }
    }

    private void loadCatagoryView(List<Catagory> list){
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each tile opens ShopDetailActivity with its own fixed id string.
            case R.id.catll1:
                Intent intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("id","1");
                startActivity(intent);
                break;
            case R.id.catll2:
                intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("id","5");
                startActivity(intent);
                break;
            case R.id.catll3:
                intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("id","6");
                startActivity(intent);
                break;
            case R.id.catll4:
                intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("id","7");
                startActivity(intent);
                break;
            case R.id.catll5:
                intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("id","8");
                startActivity(intent);
                break;
            case R.id.catll6:
                intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("id","9");
                startActivity(intent);
                break;
            case R.id.catll7:
                intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("id","10");
                startActivity(intent);
            break;
            case R.id.catll8:
                intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("id","11");
                startActivity(intent);
            break;
            case R.id.catll9:
                intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("id","12");
                startActivity(intent);
            break;
            case R.id.catll10:
                intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("id","13");
                startActivity(intent);
            break;
            case R.id.catll11:
                intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("id","14");
                startActivity(intent);
            break;
            case R.id.catll12:
                intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("id","15");
                startActivity(intent);
            break;
            // Opens area selection. When it closes, onStart reloads from whatever city and area
            // the cache then holds.
            case R.id.location:
                Intent in = new Intent(mContext,AreaSelectActivity.class);
                startActivity(in);
                break;
            // Types "0" and "1" match the two loadMarket types behind these sections.
            case R.id.more_market:
                Intent in2 = new Intent(mContext,MarketListActivity.class);
                in2.putExtra("type","0");
                startActivity(in2);
                break;
            case R.id.more_shop:
                Intent in3 = new Intent(mContext,MarketListActivity.class);
                in3.putExtra("type","1");
                startActivity(in3);
                break;
            default:
                break;
        }
    }

    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // The cache is written on every callback, even one without a city.
            ApplicationCache.INSTANCE.setCity(bdLocation.getCity());
            ApplicationCache.INSTANCE.setDistrict(bdLocation.getDistrict());
            ApplicationCache.INSTANCE.setProvince(bdLocation.getProvince());
            ApplicationCache.INSTANCE.setLatitude(bdLocation.getLatitude());
            ApplicationCache.INSTANCE.setLongitude(bdLocation.getLongitude());
            // Until a city is resolved, the client keeps reporting each second. The first callback
            // with a city stops it and requests the area id by city and district names, which
            // onResponse case 2 handles.
            if(bdLocation.getCity()!=null){
                mLocationClient.stop();
                location.setText(" "+bdLocation.getCity()+"\n "+bdLocation.getDistrict());
                RequestParams params = new RequestParams();
                params.add("cityName", bdLocation.getCity());
                params.add("areaName",bdLocation.getDistrict());
                HttpTool.HttpPost(2, mContext, CommonConstants.SERVER_URL+ "/mobi/getAreaId", params, IndexFragment.this, new TypeToken<BaseResult<Integer>>(){}.getType());
            }
        }
    }

    private View.OnClickListener onMarketClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Market market = (Market)v.getTag();
            Intent in = new Intent(mContext,MarketDetailActivity.class);
            // putExtra with an object compiles only if Market is Serializable or Parcelable.
            in.putExtra("market",market);
            startActivity(in);
        }
    };

    private View.OnClickListener onCatagoryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Catagory cat = (Catagory)v.getTag();
            Intent in = new Intent(mContext,ShopDetailActivity.class);
            in.putExtra("id",cat.getId());
            startActivity(in);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scroll timer so it no longer posts page changes for a destroyed view, and
        // stops location updates.
        if(scheduledExecutorService!=null)
            scheduledExecutorService.shutdown();
        if(mLocationClient!=null)
            mLocationClient.stop();
    }
}
