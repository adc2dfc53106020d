package com.prirara.app.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter that tags each view it binds with its row's ViewHolder, so that a button in a
 * row can find its row.
 */
public class TSimpleAdapter extends SimpleAdapter {
	private final int[] to;

	public static class ViewHolder {
		public int position;

		public ViewHolder(int position) {
			this.position = position;
		}
	}

	public TSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.to = to;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		ViewHolder holder = new ViewHolder(position);
		for (int id : to) {
			View view = row.findViewById(id);
			if (view != null) {
				view.setTag(holder);
			}
		}
		return row;
	}
}
