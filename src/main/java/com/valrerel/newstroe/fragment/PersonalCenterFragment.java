/*
 * Shows the account page and routes its buttons by login state, which is read from
 * ApplicationCache.INSTANCE.getUserInfo(). loadview runs on every onStart, so the account text is
 * refreshed when returning from login or settings. Balance opens the balance screen when logged in
 * and the login screen otherwise. Logout clears the cached user and the saved password and user
 * record, then opens login. The avatar opens login only when logged out.
 */
package com.valrerel.newstroe.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrerel.newstroe.R;
import com.valrerel.newstroe.activity.BalanceActivity;
import com.valrerel.newstroe.activity.LoginActivity;
import com.valrerel.newstroe.activity.SettingActivity;
import com.valrerel.newstroe.cache.ApplicationCache;

public class PersonalCenterFragment extends Fragment implements View.OnClickListener{

    @Override
    public void onStart() {
        super.onStart();
        loadview();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.personal_center_fragment, null);
        return root;
    }

    /**
     * Views are looked up in the activity, and listeners are re-set on every start, which is
     * harmless because each set replaces the previous one.
     */
    private void loadview(){
        TextView title = (TextView)getActivity().findViewById(R.id.title);
        ImageView setting = (ImageView) getActivity().findViewById(R.id.setting);
        ImageView logo = (ImageView)getActivity().findViewById(R.id.logo);
        TextView account = (TextView)getActivity().findViewById(R.id.account);
        TextView balance = (TextView)getActivity().findViewById(R.id.balance);
        TextView logout = (TextView)getActivity().findViewById(R.id.logout);
        title.setText("个人中心");

        // A null user means logged out, and the prompt tells the user to tap the avatar.
        if(ApplicationCache.INSTANCE.getUserInfo() == null)
            account.setText("您尚未登录，点击头像登录");
        else
            account.setText("会员账号:"+ApplicationCache.INSTANCE.getUserInfo().getUserName());
        setting.setOnClickListener(this);
        balance.setOnClickListener(this);
        logout.setOnClickListener(this);
        logo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.balance:
                if(ApplicationCache.INSTANCE.getUserInfo()!=null) {
                    Intent in = new Intent(getActivity(), BalanceActivity.class);
                    startActivity(in);
                }else{
                    Intent in = new Intent(getActivity(),LoginActivity.class);
                    // All login launches use request code 123. The refreshed account text comes
                    // from onStart running again when the login screen closes.
                    startActivityForResult(in,123);
                }
                break;
            case R.id.setting:
                Intent set = new Intent(getActivity(), SettingActivity.class);
                startActivity(set);
                break;
            case R.id.logout:
                if(ApplicationCache.INSTANCE.getUserInfo()!=null) {
                	// Both the in-memory user and the saved record are cleared. PortalApplication
                	// then finds an empty "userinfo" on the next launch and starts logged out.
                	ApplicationCache.INSTANCE.setUserInfo(null);
                    SharedPreferences settings = getActivity().getSharedPreferences("newshop", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("password", "");
                    editor.putString("userinfo", "");
                    // commit writes synchronously, so the cleared values are on disk before the
                    // login screen opens.
                    editor.commit();
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(in,123);
                }
                break;
            case R.id.logo:
                // When already logged in, tapping the avatar does nothing.
                if(ApplicationCache.INSTANCE.getUserInfo()==null) {
                	Intent in = new Intent(getActivity(), LoginActivity.class);
                	startActivityForResult(in,123);
                }
                break;
            default:
                break;
        }
    }

}
