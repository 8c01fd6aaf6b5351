/*
 * Lets the user pick a province, city and district from three linked lists fetched from the
 * server, or fill them from a device location fix. Every list request goes through loaddata with
 * result code 0, and onResponse uses the level field to decide which list the reply fills. While
 * isFirst is true, each reply preselects the entry matching the cached names and chains the next
 * level's request on its own. A tap clears isFirst and loads the next level, and a district tap
 * saves the choice to ApplicationCache and closes. The location path uses result code 2 to turn
 * the fixed city and district into an area id.
 */
package com.valrerel.newstroe.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.valrerel.newstroe.R;
import com.valrerel.newstroe.adapter.AreaSelectAdapter;
import com.valrerel.newstroe.cache.ApplicationCache;
import com.valrerel.newstroe.orm.Area;
import com.valrerel.newstroe.orm.BaseResult;
import com.valrerel.newstroe.tool.HttpResponseInterface;
import com.valrerel.newstroe.tool.HttpTool;

import java.util.List;

public class AreaSelectActivity extends BaseActivity implements HttpResponseInterface, View.OnClickListener ,AdapterView.OnItemClickListener{

	/**
	 * Which list the next code-0 reply fills: 0 provinces, 1 cities, 2 districts.
	 */
	private int level = 0;
	/**
	 * True until the user taps any list; while true, replies preselect the entry matching the
	 * cached names instead of the first entry.
	 */
	private boolean isFirst = true;
	private ListView listview1,listview2,listview3;
	private AreaSelectAdapter adapter1,adapter2,adapter3;
	private TextView area1,area2,area3;
	private ImageView close;
	/**
	 * Kept so that a district tap can save all three names together.
	 */
	private Area province,city;
	// 声明LocationClient类
	private LocationClient mLocationClient = null;
	private  BDLocationListener myListener = null;
	@Override
	protected void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.area_select_layout);
		loadview();
		// Starts the chain at level 0, so this reply is treated as the province list.
		loaddata("1");
	}
	private void loadview(){
		listview1 = (ListView)findViewById(R.id.listview1);
		listview2 = (ListView)findViewById(R.id.listview2);
		listview3 = (ListView)findViewById(R.id.listview3);
		listview1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview3.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview1.setOnItemClickListener(this);
		listview2.setOnItemClickListener(this);
		listview3.setOnItemClickListener(this);
		area1 = (TextView)findViewById(R.id.area1);
		area2 = (TextView)findViewById(R.id.area2);
		area3 = (TextView)findViewById(R.id.area3);
		close = (ImageView)findViewById(R.id.close);
		area3.setOnClickListener(this);
		close.setOnClickListener(this);
		// Until a location fix arrives, the header shows the cached city and district; area3 is
		// also the button that starts locating.
		area1.setText(ApplicationCache.INSTANCE.getCity());
		area2.setText(ApplicationCache.INSTANCE.getDistrict());
	}
	
	private void loaddata(String areaId){
		RequestParams params = new RequestParams();
		params.add("areaId", areaId);
		HttpTool.HttpPost(0, mContext, "http://admin.store.example/mobi/getCitys", params, this, new TypeToken<BaseResult<List<Area>>>() {}.getType());
	}
	@Override
	public void onResponse(int resultCode, Object result) {
		switch (resultCode) {
		case 0:// 加载地址
			BaseResult<List<Area>> result0 = (BaseResult<List<Area>>)result;
			// level must be set before the request is sent, because
			// responses are routed only by this field.
			if(level == 0){
				adapter1 = new AreaSelectAdapter(mContext, result0.getResult());
				if(isFirst){
					int pos = checkCurrent(result0.getResult());
					adapter1.setChecked(pos);
					listview1.setAdapter(adapter1);
					listview1.setSelection(pos);
					if(result0.getResult().size()>0){
						province = result0.getResult().get(pos);
						level =1;
						loaddata(result0.getResult().get(pos).getId());
					}
				}else{
					listview1.setAdapter(adapter1);
					if(result0.getResult().size()>0){
						level =1;
						loaddata(result0.getResult().get(0).getId());
					}
				}
				
			}else if(level == 1){
				adapter2 = new AreaSelectAdapter(mContext, result0.getResult());
				if(isFirst){
					int pos = checkCurrent(result0.getResult());
					adapter2.setChecked(pos);
					listview2.setAdapter(adapter2);
					listview2.setSelection(pos);
					if(result0.getResult().size()>0){
						city = result0.getResult().get(pos);
						level =2;
						loaddata(result0.getResult().get(pos).getId());
					}
				}else{
					listview2.setAdapter(adapter2);
					if(result0.getResult().size()>0){
						adapter2.setChecked(0);
					}
					if(result0.getResult().size()>0){
						level =2;
						city = result0.getResult().get(0);
						loaddata(result0.getResult().get(0).getId());
					}
				}
				
			}else if(level == 2){
				adapter3 = new AreaSelectAdapter(mContext, result0.getResult());
				// Districts end the chain, so no request follows and level stays 2.
				if(isFirst){
					int pos = checkCurrent(result0.getResult());
					adapter3.setChecked(pos);
					listview3.setAdapter(adapter3);
					listview3.setSelection(pos);
					
				}else{
					if(result0.getResult().size()>0){
						adapter3.setChecked(0);
					}
					listview3.setAdapter(adapter3);
				}
			}
			break;
		// Reply to the location lookup: the area id is stored, the dialog shown by onClick is
		// hidden and the screen closes.
		case 2:
			BaseResult<Integer> result2 = (BaseResult<Integer>) result;
			ApplicationCache.INSTANCE.setAreaId(result2.getResult());
			disMiss();
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 当前地址选中
	 */
	private int checkCurrent(List<Area> list){
		// Which cached name is compared depends on level, so this must run while level still
		// holds the list being filled.
		String current = "";
		if(level==0){
			current = ApplicationCache.INSTANCE.getProvince();
		}else if(level ==1){
			current = ApplicationCache.INSTANCE.getCity();
		}else if(level == 2){
			current = ApplicationCache.INSTANCE.getDistrict();
		}
		for(int i=0;i<list.size();i++){
			// For example, a cached "Haidian District" contains the entry "Haidian", so that index
			// is returned; the first containing entry wins.
			if(current.contains(list.get(i).getName())){
				return i;
			}
		}
		// no match: fall back to the first entry
		return 0;
	}
	
	@Override
	public void onFailure() {
		// Only hides the dialog; the lists and level keep their current state.
		disMiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		isFirst = false;
		// The Area comes from the tapped row's tag, not from the adapter by position.
		Area area = (Area) view.getTag();
		switch (parent.getId()) {
		case R.id.listview1:
			level = 1;
			adapter1.setChecked(position);
			adapter1.notifyDataSetChanged();
			loaddata(area.getId());
			province = area;
			break;
		case R.id.listview2:
			level = 2;
			adapter2.setChecked(position);
			adapter2.notifyDataSetChanged();
			loaddata(area.getId());
			city = area;
			break;
		case R.id.listview3:
			adapter3.setChecked(position);
			adapter3.notifyDataSetChanged();
			// Saves all three names and the numeric area id, then closes; Integer.valueOf throws
			// NumberFormatException if the id is not numeric.
			ApplicationCache.INSTANCE.setProvince(province.getName());
			ApplicationCache.INSTANCE.setCity(city.getName());
			ApplicationCache.INSTANCE.setDistrict(area.getName());
			ApplicationCache.INSTANCE.setAreaId(Integer.valueOf(area.getId()));
			finish();
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.area3:
			// The dialog stays up until a code-2 reply or a failure calls disMiss.
			show("正在定位");
			getLocation();
			break;
		case R.id.close:
			finish();
			break;
		}
	}
private void getLocation(){
	// The listener is reused; every tap stops the earlier LocationClient and starts a new one.
	if(myListener==null){
	myListener = new MyLocationListener();
	}
	if(mLocationClient!=null){
	mLocationClient.stop();
	}
	LocationClientOption option = new LocationClientOption();
	option.setIsNeedAddress(true);
	// Asks for address fields and a fix every 1000 ms, so the listener is called repeatedly until
	// the client is stopped.
	option.setScanSpan(1000);
	option.setAddrType("all");
	mLocationClient = new LocationClient(mContext.getApplicationContext());
	mLocationClient.registerLocationListener(myListener);
	mLocationClient.setLocOption(option);
	mLocationClient.start();
}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the periodic fixes so they don't keep arriving after the screen is gone.
		if(mLocationClient!=null){
			mLocationClient.stop();
		}
	}
class MyLocationListener implements BDLocationListener{

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Every fix overwrites the cached names, even one that has no city.
		ApplicationCache.INSTANCE.setCity(location.getCity());
		ApplicationCache.INSTANCE.setDistrict(location.getDistrict());
		ApplicationCache.INSTANCE.setProvince(location.getProvince());
		// Only a fix with a city stops the client, so updates keep arriving until one has a city or
		// the screen closes.
		if(location.getCity()!=null){
			mLocationClient.stop();
			RequestParams params = new RequestParams();
			params.add("cityName", location.getCity());
			params.add("areaName", location.getDistrict());
			// Result code 2 routes the reply to the area-id branch of onResponse.
			HttpTool.HttpPost(2, mContext,"http://admin.store.example/mobi/getAreaId", params, AreaSelectActivity.this, new TypeToken<BaseResult<Integer>>() {}.getType());
		}
	}
	
}
	
}
