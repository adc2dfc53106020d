package com.prirara.app.zhiboliu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.app.R;

/**
 * The comments tab of the player page: it shows its layout.
 */
public class MyCommentPageActivity extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_my_comment_page, container, false);
	}
}
