package com.ixrorix.qcjlb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.MyViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide pages shown on the first start of a version. The button on the last page goes on to
 * login, or back to the settings when opened from there (extra fromSetting).
 */
public class LeadActivity extends Activity implements View.OnClickListener {
	private static final int[] PAGES = {R.drawable.lead_1, R.drawable.lead_2, R.drawable.lead_3};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lead_activity);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < PAGES.length; i++) {
			View page = LayoutInflater.from(this).inflate(R.layout.lead_item, null);
			((ImageView) page.findViewById(R.id.img_lead)).setImageResource(PAGES[i]);
			View start = page.findViewById(R.id.btn_start);
			if (i == PAGES.length - 1) {
				start.setVisibility(View.VISIBLE);
				start.setOnClickListener(this);
			}
			views.add(page);
		}
		((ViewPager) findViewById(R.id.vp_lead)).setAdapter(new MyViewPagerAdapter(views));
	}

	@Override
	public void onClick(View v) {
		if (!getIntent().getBooleanExtra("fromSetting", false)) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("verSign", true);
			startActivity(intent);
		}
		finish();
	}
}
