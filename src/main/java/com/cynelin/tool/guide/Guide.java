package com.cynelin.tool.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cynelin.controller.Constants;
import com.cynelin.hry.MainActivity;
import com.cynelin.hry.R;

/**
 * 首次启动的引导页
 */
public class Guide extends Activity {
	private static final int[] PICTURES = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };
	private ViewPager guidePager;
	private Button startBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initview();
		setViewOnclickListener();
	}

	private void initview() {
		startBtn = (Button) findViewById(R.id.startBtn);
		guidePager = (ViewPager) findViewById(R.id.guidePager);
		guidePager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PICTURES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(Guide.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(PICTURES[position]);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		guidePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 最后一页才显示进入按钮
				startBtn.setVisibility(position == PICTURES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void setViewOnclickListener() {
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = getSharedPreferences(Constants.MEMORY, Context.MODE_PRIVATE).edit();
				editor.putString("guidestate", "1");
				editor.commit();
				startActivity(new Intent(Guide.this, MainActivity.class));
				finish();
			}
		});
	}
}
