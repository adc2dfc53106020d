package com.prirara.app.tools;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The member page's row adapter: the same as TSimpleAdapter.
 */
public class GSimpleAdapter extends TSimpleAdapter {

	public GSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
