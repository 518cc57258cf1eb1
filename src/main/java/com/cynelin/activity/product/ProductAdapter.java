/*
 * Generic list adapter for product rows: subclasses fill each row in convert, and getView then
 * adjusts that row from the text convert wrote. Guarantee labels show only when isGuarantee reads
 * "true", the pre-release block hides when its text is "NONE", and the progress view gets a
 * drawable chosen by name from its numeric value.
 */
package com.cynelin.activity.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynelin.hry.R;
import com.cynelin.tool.listview.ViewHolder;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.List;

public abstract class ProductAdapter<T> extends BaseAdapter
{
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	/**
	 * 初始化参数
	 * 
	 * @param context
	 * @param mDatas
	 * @param itemLayoutId
	 */
	public ProductAdapter(Context context, List<T> mDatas, int itemLayoutId)
	{
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount()
	{
		return mDatas.size();
	}

	@Override
	public T getItem(int position)
	{
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = getViewHolder(position, convertView, parent);
		// convert must run first, since the checks below read the text it wrote; a subclass must
		// set isGuarantee, preReleaseTime and a numeric loanSchedule.
		convert(viewHolder, getItem(position));
		TextView isGuarantee=viewHolder.getView(R.id.isGuarantee);
		TextView guaranteeName=viewHolder.getView(R.id.guaranteeName);
		LinearLayout LayoutPreReleaseTime=viewHolder.getView(R.id.LayoutPreReleaseTime);
		
		if("true".equals(isGuarantee.getText())){
			isGuarantee.setVisibility(View.VISIBLE);
			guaranteeName.setVisibility(View.VISIBLE);
		}else{
			isGuarantee.setVisibility(View.GONE);
			guaranteeName.setVisibility(View.GONE);
		}
		
		
		TextView preReleaseTime=viewHolder.getView(R.id.preReleaseTime);
		if(!"NONE".equals(preReleaseTime.getText())){
			LayoutPreReleaseTime.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the block's space, so rows keep the same height whether or not a
			// time is shown.
			LayoutPreReleaseTime.setVisibility(View.INVISIBLE);
		}
		
		/*按借款进度设置背景图*/
		TextView loanSchedule=viewHolder.getView(R.id.loanSchedule);
		Double DLoanSchedule=Double.valueOf(loanSchedule.getText().toString());
		// DecimalFormat("0") rounds half-even to a whole number, e.g. "45.6" gives 46 and "12.5"
		// gives 12.
		Integer ILoanSchedule=Integer.parseInt(new DecimalFormat("0").format(DLoanSchedule));
		
		Class<R.drawable> c=R.drawable.class;
		
		
		try {
			// The drawable is looked up by name in R.drawable, e.g. 46 gives field "c46"; with no
			// such field the exception is printed and the background stays as it was.
			Field field=c.getDeclaredField("c"+ILoanSchedule);
			Integer imageId=field.getInt(null);
			loanSchedule.setBackgroundResource(imageId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return viewHolder.getConvertView();
	}

	private ViewHolder getViewHolder(int position, View convertView,
			ViewGroup parent)
	{
		return ViewHolder.get(mContext, convertView, parent, mItemLayoutId,
				position);

	}

	public abstract void convert(ViewHolder helper, T item);

}
