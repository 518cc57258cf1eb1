package com.cynelin.tool.picviewer.imagedemo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynelin.hry.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * 图片列表适配器：每项显示标题和它的图片
 */
public class ListItemAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ItemEntity> items;

	public ListItemAdapter(Context context, ArrayList<ItemEntity> items) {
		this.mContext = context;
		this.items = items;
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_list, parent, false);
		}
		ItemEntity item = items.get(position);
		((TextView) convertView.findViewById(R.id.itemTitle)).setText(item.getTitle());
		LinearLayout images = (LinearLayout) convertView.findViewById(R.id.itemImages);
		images.removeAllViews();
		int height = (int) (200 * mContext.getResources().getDisplayMetrics().density);
		for (String url : item.getImageUrls()) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			images.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
			ImageLoader.getInstance().displayImage(url, imageView);
		}
		return convertView;
	}
}
