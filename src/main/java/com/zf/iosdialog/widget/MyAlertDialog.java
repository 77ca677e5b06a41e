/*
 * Builds a dialog 85% of the screen wide, holding a hidden title, a body area and a hidden row of
 * two equal-width buttons, and shows each part only once a setter fills it. builder() must run
 * before any setter, getter or show, since it creates every view and the dialog. Subclasses call
 * builder() and then add their own views to body. A button click dismisses the dialog and then
 * forwards the click to the caller's listener.
 */
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：标题、消息（或输入框）、取消/确定按钮。
 * 也是 AlertDialogListView 等对话框的基类，子类把自己的内容放进 body。
 */
public class MyAlertDialog {
	protected Context context;
	protected Dialog dialog;
	/**
	 * The content area between the title and the buttons holds the message, any input box, and
	 * views that subclasses add.
	 */
	protected LinearLayout body;
	private TextView txtTitle;
	private TextView txtMsg;
	private EditText editText;
	private LinearLayout btnRow;
	private Button btnNeg;
	private Button btnPos;

	public MyAlertDialog(Context context) {
		this.context = context;
	}

	public MyAlertDialog builder() {
		int pad = dp(16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, dp(8));

		txtTitle = new TextView(context);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		txtTitle.setTextColor(Color.BLACK);
		// The title, message and button row all start GONE so that an unused part takes no space;
		// the setters make them visible.
		txtTitle.setVisibility(View.GONE);
		root.addView(txtTitle);

		body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(0, dp(8), 0, dp(8));
		// 权重让内容过高时收缩，按钮行始终可见
		root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		txtMsg = new TextView(context);
		txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtMsg.setTextColor(Color.DKGRAY);
		txtMsg.setVisibility(View.GONE);
		// The message is body's first child, so an input box or subclass content always appears
		// below it.
		body.addView(txtMsg);

		btnRow = new LinearLayout(context);
		btnRow.setOrientation(LinearLayout.HORIZONTAL);
		btnRow.setVisibility(View.GONE);
		// The negative button is added first, so it sits left of the positive one in a
		// left-to-right layout.
		btnNeg = addButton();
		btnPos = addButton();
		root.addView(btnRow);

		dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Integer math gives 85% of the screen width; for example, 1080 px gives 91800 / 100 = 918
		// px.
		int width = context.getResources().getDisplayMetrics().widthPixels * 85 / 100;
		dialog.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	private Button addButton() {
		Button btn = new Button(context);
		btn.setVisibility(View.GONE);
		// Width 0 with weight 1 splits the row equally among visible buttons, and a GONE button
		// takes no share, so a lone button fills the row.
		btnRow.addView(btn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return btn;
	}

	protected int dp(int value) {
		// Rounds dp to the nearest pixel: 5 dp at density 1.5 is 7.5, plus 0.5 is 8.0, which gives
		// 8.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public MyAlertDialog setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public MyAlertDialog setMsg(String msg) {
		txtMsg.setText(msg);
		txtMsg.setVisibility(View.VISIBLE);
		return this;
	}

	/** 在内容区显示一个输入框，确定时用 getEditTextStr() 取输入 */
	public MyAlertDialog setEditText() {
		// Each call adds another EditText and replaces the field, so getEditTextStr reads only the
		// latest box.
		editText = new EditText(context);
		editText.setSingleLine(true);
		editText.setTextColor(Color.BLACK);
		body.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public String getEditTextStr() {
		// Throws if setEditText was never called, because editText is then still null.
		return editText.getText().toString();
	}

	public MyAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btnNeg, text, listener);
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btnPos, text, listener);
		return this;
	}

	/** 点击先关闭对话框，再回调 */
	private void setButton(Button btn, String text, final View.OnClickListener listener) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		// Setting either button also shows the row, while the other button stays hidden until it
		// is set too.
		btnRow.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					// The listener receives the clicked Button as its view, and a null listener
					// leaves only the dismissal.
					listener.onClick(v);
				}
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
