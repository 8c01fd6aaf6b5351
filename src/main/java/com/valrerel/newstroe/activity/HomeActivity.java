/*
 * Shows the home screen, with a content area above a three-entry bottom menu. A click on a menu
 * entry becomes an index into parallel id arrays. select then recolours every entry's icon and
 * label and swaps in the fragment for that index. The screen opens on entry 0.
 */
package com.valrerel.newstroe.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrerel.newstroe.R;
import com.valrerel.newstroe.fragment.IndexFragment;
import com.valrerel.newstroe.fragment.NearbyFragment;
import com.valrerel.newstroe.fragment.PersonalCenterFragment;

/**
 * 首页：内容区和底部菜单（首页、附近、个人中心）
 */
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * The five arrays are parallel: index i in each belongs to the same menu entry. The order must
	 * match the fragment chosen in select (0 index, 1 nearby, 2 personal centre).
	 */
	private static final int[] MENU = { R.id.ll1, R.id.ll2, R.id.ll3 };
	private static final int[] ICON = { R.id.iv1, R.id.iv2, R.id.iv3 };
	private static final int[] TEXT = { R.id.tv1, R.id.tv2, R.id.tv3 };
	private static final int[] NORMAL = { R.drawable.bottom1_n, R.drawable.bottom2_n, R.drawable.bottom3_n };
	private static final int[] SELECTED = { R.drawable.bottom1_s, R.drawable.bottom2_s, R.drawable.bottom3_s };

	@Override
	protected void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.home_layout);
		for (int id : MENU)
			findViewById(id).setOnClickListener(this);
		select(0);
	}

	@Override
	public void onClick(View v) {
		// A click whose view id is not in MENU matches no index and changes nothing.
		for (int i = 0; i < MENU.length; i++)
			if (MENU[i] == v.getId())
				select(i);
	}

	private void select(int index) {
		for (int i = 0; i < MENU.length; i++) {
			((ImageView) findViewById(ICON[i])).setImageResource(i == index ? SELECTED[i] : NORMAL[i]);
			((TextView) findViewById(TEXT[i])).setTextColor(getResources().getColor(
					i == index ? R.color.select : R.color.normal));
		}
		Fragment fragment;
		// Any index other than 0 or 1 falls through to the personal centre.
		if (index == 0)
			fragment = new IndexFragment();
		else if (index == 1)
			fragment = new NearbyFragment();
		else
			fragment = new PersonalCenterFragment();
		// replace puts a fresh fragment instance in R.id.content on every selection, even when the
		// same entry is tapped again. The commit runs later, which is why the tests call
		// executePendingTransactions before reading the new views.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
	}
}
