package com.cynelin.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 计算器下拉框的适配器
 */
public class TestArrayAdapter extends ArrayAdapter<String> {

	public TestArrayAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_spinner_item, list);
	}
}
