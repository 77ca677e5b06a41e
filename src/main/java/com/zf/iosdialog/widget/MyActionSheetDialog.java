/*
 * Builds a full-width dialog anchored to the bottom of the screen, with items stacked in call
 * order above a fixed cancel row. builder() must run first, because it creates the dialog and the
 * item container that addSheetItem, setCancelable and show all use. An item click dismisses the
 * dialog and then reports the item's zero-based position to its listener. The cancel row only
 * dismisses.
 */
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.longer.wifidevs.en.R;

/**
 * 底部弹出的操作菜单：按添加顺序排列的选项，最下面是取消。
 */
public class MyActionSheetDialog {
	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue, Red
	}

	private Context context;
	private Dialog dialog;
	private LinearLayout itemLayout;
	/**
	 * Holds the next item index and goes up once per addSheetItem, so indexes match display order
	 * from the top.
	 */
	private int itemCount = 0;

	public MyActionSheetDialog(Context context) {
		this.context = context;
	}

	public MyActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.LTGRAY);

		itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		root.addView(itemLayout);

		// The cancel row sits outside itemLayout, so it stays below every item whenever items are
		// added.
		TextView cancel = newRow(context.getString(R.string.bc44), Color.BLACK);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
		// The 6 dp gap separates cancel from the item block, and the gray root background shows
		// through it.
		lp.topMargin = dp(6);
		root.addView(cancel, lp);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		// The content width is set to the screen width in pixels, so the sheet is asked to span
		// the whole bottom edge.
		int width = context.getResources().getDisplayMetrics().widthPixels;
		dialog.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public MyActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public MyActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/** which 为选项序号，从 0 开始 */
	public MyActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The index is copied into a final so each click listener reports its own position; for
		// example, the third call gets which == 2.
		final int which = itemCount++;
		TextView item = newRow(text, color == SheetItemColor.Red ? Color.RED : Color.rgb(0x03, 0x7B, 0xFF));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
		// A raw 1 px margin above every row but the first lets the gray root show as a divider
		// line.
		if (which > 0) {
			lp.topMargin = 1;
		}
		itemLayout.addView(item, lp);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, and a null listener leaves
				// only the dismissal.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		return this;
	}

	private TextView newRow(String text, int textColor) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setTextColor(textColor);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		row.setGravity(Gravity.CENTER);
		row.setBackgroundColor(Color.WHITE);
		return row;
	}

	private int dp(int value) {
		// Rounds dp to the nearest pixel: 5 dp at density 1.5 is 7.5, plus 0.5 is 8.0, which gives
		// 8.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void show() {
		dialog.show();
	}
}
