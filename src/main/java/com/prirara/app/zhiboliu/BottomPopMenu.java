/*
 * Full-screen popup for giving a gift that costs 100 credits. The give button checks the balance
 * in credit, takes 100 off at once and posts the transfer, and the server's answer then replaces
 * the shown balance. suid, myuid and credit are package fields read when the button is tapped. A
 * tap released on the dimmed area above the bottom panel closes the popup.
 */
package com.prirara.app.zhiboliu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.app.R;
import com.prirara.app.tools.THttp;
import com.prirara.app.tools.THttp.TRequestParams;
import com.prirara.app.tools.THttp.TResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class BottomPopMenu extends PopupWindow {
	private Button giveButton;
	private View mMenuView;
	private TextView giftnum;
	private Context context;
	String suid;
	String myuid;
	int credit;

    @SuppressWarnings("deprecation")
	public BottomPopMenu(final Activity context, View.OnClickListener itemsOnClickListener) {
		super(context);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.videoview_alert_dialog, null);
		giveButton = (Button) mMenuView.findViewById(R.id.giveButton);
		giftnum = (TextView) mMenuView.findViewById(R.id.giftnum);
		giveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null or "false" myuid only opens a confirm dialog; no credit is spent and
				// nothing is sent.
				if(myuid == null || "false".equals(myuid)){
					new AlertDialog.Builder(context).setTitle("赠送礼物˾") 
					.setMessage("是否要赠送礼物").setPositiveButton("确定", listener)//在按键响应事件中显示此消息框
					.setNegativeButton("取消", listener)
					.show();
				}
				else{
				if(credit < 100){
					Toast.makeText(context, "数量不足", Toast.LENGTH_SHORT)
					.show();
				}else{
					// Example: credit 250 shows 150 at once. getCredit then posts money=100, and
					// the success toast appears before the server answers; the "credit" value in
					// the answer then overwrites the label.
					credit = credit-100;
					giftnum.setText(String.valueOf(credit));
					getCredit();
				Toast.makeText(context, "赠送成功", Toast.LENGTH_SHORT)
						.show();
				}
				}
			}
		});
		// credit is still its default 0 here, since nothing in the constructor sets it.
		giftnum.setText(String.valueOf(credit));

		initPopupWindow();
	}

	/**
	 * Returns credit as it is when the post is sent, not the server's answer, which arrives later
	 * and sets credit and the label. A missing "credit" key sets both to 0 because of optInt.
	 */
	public int getCredit(){
		// 以post方式请求json数据
		TRequestParams params = new TRequestParams();
		params.put("suid", suid);
		params.put("myuid", myuid);
		params.put("money", "100");
		THttp.asyncPost("http://www.live-app.example/mobile/songqian2.php", params,
				new TResponseHandler() {
					@Override
					// 请求成功后，将json作为参数传到该回调函数中
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						credit = response.optInt("credit");
						giftnum.setText(String.valueOf(credit));

					}

					@Override
					// 请求失败
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
							Toast.makeText(context,
									"连接错误，获取数据异常!", Toast.LENGTH_SHORT)
									.show();

					}
				});

		return credit;
	}
				
	private void initPopupWindow(){
			// 设置弹出窗体的View
			this.setContentView(mMenuView);
			// 设置弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.popwin_anim_style);

			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xB0000000);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// A release above the top of pop_layout closes the popup. For example, with
					// that top at 800 px, a release at y=300 dismisses it and one at y=900 does
					// not. Returning true consumes every touch on the root view.
					int height = mMenuView.findViewById(R.id.pop_layout)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});

	}
	
	/**
	 * AlertDialog按钮的点击处理
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			}
		}
	};

}
