/*
 * Lists shops near the cached position. Once the activity exists, it hides the back arrow, titles
 * the shared header and wires the list, then posts the cached longitude and latitude with category
 * "0". The reply (code 0) fills the list through NearbyAdapter, and tapping a row opens
 * GoodsListActivity with the Market held in that row's tag.
 */
package com.valrerel.newstroe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.valrerel.newstroe.R;
import com.valrerel.newstroe.activity.GoodsListActivity;
import com.valrerel.newstroe.adapter.NearbyAdapter;
import com.valrerel.newstroe.cache.ApplicationCache;
import com.valrerel.newstroe.constants.CommonConstants;
import com.valrerel.newstroe.orm.BaseResult;
import com.valrerel.newstroe.orm.Market;
import com.valrerel.newstroe.tool.HttpResponseInterface;
import com.valrerel.newstroe.tool.HttpTool;

import java.util.List;

public class NearbyFragment extends Fragment implements HttpResponseInterface,AdapterView.OnItemClickListener{

    private ListView listview;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadview();
        loaddata();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.nearby_fragment, null);
        return root;
    }

    /**
     * Views are found through the activity, so this must run after onCreateView has attached the
     * layout, as onActivityCreated ensures.
     */
    private void loadview(){
        ImageView back = (ImageView)getActivity().findViewById(R.id.back);
        back.setVisibility(View.GONE);
        TextView title = (TextView)getActivity().findViewById(R.id.title);
        title.setText("附近");
        this.listview = (ListView)getActivity().findViewById(R.id.listview);
        this.listview.setOnItemClickListener(this);
    }

    private void loaddata(){
        RequestParams params = new RequestParams();
        // The coordinates are whatever the cache holds at this moment, as set by IndexFragment's
        // location listener; they are sent as text.
        params.add("longitude",ApplicationCache.INSTANCE.getLongitude()+"");
        params.add("latitude",ApplicationCache.INSTANCE.getLatitude()+"");
        params.add("categoryId","0");
        HttpTool.HttpPost(0,getActivity(),CommonConstants.SERVER_URL+"/mobi/getNearbyShops",params,this,new TypeToken<BaseResult<List<Market>>>(){}.getType());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(int resultCode, Object result) {
        // A reply arriving after the fragment has left its activity is ignored, since the adapter
        // needs that activity as its context.
        if(this.getActivity()!=null)
            switch (resultCode){
                case 0:
                    BaseResult<List<Market>> result0 = (BaseResult<List<Market>>)result;
                    NearbyAdapter adapter = new NearbyAdapter(result0.getResult(),this.getActivity());
                    listview.setAdapter(adapter);
                    break;
                default:
                    break;
            }
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent in = new Intent(getActivity(),GoodsListActivity.class);
        // The cast assumes each row view's tag is a Market; any other tag throws
        // ClassCastException.
        in.putExtra("market",(Market)view.getTag());
        startActivity(in);
    }
}
