/*
 * Five-button navigation bar inflated from bottom_bar. One shared listener turns a tap on bt_1
 * through bt_5 into a zero-based index for the Delegate_BottomBar. setButtonSelected highlights
 * the tab with that same index by switching its icon to the over drawable and showing its
 * background image. The owner sets delegate and calls setButtonSelected after construction, once
 * the views exist.
 */
package com.calmeria.medical.controllers.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmeria.medical.R;

public class BottomBar extends RelativeLayout {

	/**
	 * Buttons, background highlights and icons form parallel sets: suffix n belongs to tab index n
	 * minus 1.
	 */
	private Button bt_1;
	private Button bt_2;
	private Button bt_3;
	private Button bt_4;
	private Button bt_5;
	private ImageView bg_1;
	private ImageView bg_2;
	private ImageView bg_3;
	private ImageView bg_4;
	private ImageView bg_5;
	private ImageView img_1;
	private ImageView img_2;
	private ImageView img_3;
	private ImageView img_4;
	private ImageView img_5;

	public Delegate_BottomBar delegate;

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setView(context);
	}

	private void setView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.bottom_bar, null);
		RelativeLayout reLayout = (RelativeLayout) view
				.findViewById(R.id.bottombar_layout);
		// The bar fills its parent's width and wraps its height.
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.addView(reLayout, params);

		bt_1 = (Button) view.findViewById(R.id.bottom_bt_1);
		bt_2 = (Button) view.findViewById(R.id.bottom_bt_2);
		bt_3 = (Button) view.findViewById(R.id.bottom_bt_3);
		bt_4 = (Button) view.findViewById(R.id.bottom_bt_4);
		bt_5 = (Button) view.findViewById(R.id.bottom_bt_5);
		bt_1.setOnClickListener(clickListenter);
		bt_2.setOnClickListener(clickListenter);
		bt_3.setOnClickListener(clickListenter);
		bt_4.setOnClickListener(clickListenter);
		bt_5.setOnClickListener(clickListenter);

		bg_1 = (ImageView) view.findViewById(R.id.bottombg_1);
		bg_2 = (ImageView) view.findViewById(R.id.bottombg_2);
		bg_3 = (ImageView) view.findViewById(R.id.bottombg_3);
		bg_4 = (ImageView) view.findViewById(R.id.bottombg_4);
		bg_5 = (ImageView) view.findViewById(R.id.bottombg_5);

		img_1 = (ImageView) view.findViewById(R.id.pic_mark_1);
		img_2 = (ImageView) view.findViewById(R.id.pic_mark_2);
		img_3 = (ImageView) view.findViewById(R.id.pic_mark_3);
		img_4 = (ImageView) view.findViewById(R.id.pic_mark_4);
		img_5 = (ImageView) view.findViewById(R.id.pic_mark_5);

	}

	/**
	 * The clicked view is compared by identity, so a view other than the five buttons produces no
	 * callback; with no delegate set, every tap is ignored.
	 */
	OnClickListener clickListenter = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (delegate != null) {
				if (v == bt_1) {
					delegate.bottomBarClicked(0);
				} else if (v == bt_2) {
					delegate.bottomBarClicked(1);
				} else if (v == bt_3) {
					delegate.bottomBarClicked(2);
				} else if (v == bt_4) {
					delegate.bottomBarClicked(3);
				} else if (v == bt_5) {
					delegate.bottomBarClicked(4);
				}
			}
		}
	};

	/**
	 * Highlighting only adds state and nothing here clears another tab, so two calls with
	 * different indexes leave both tabs highlighted. Indexes outside 0 to 4 match no case and
	 * change nothing.
	 */
	public void setButtonSelected(int selectedIndex) {
		switch (selectedIndex) {
		case 0:
			// Disabling the current tab's button keeps a tap on it from reaching the delegate.
			bt_1.setEnabled(false);
			img_1.setImageResource(R.drawable.nav_1_over);
			bg_1.setVisibility(View.VISIBLE);
			break;
		case 1:
			img_2.setImageResource(R.drawable.nav_2_over);
			bg_2.setVisibility(View.VISIBLE);
			break;
		case 2:
			bt_3.setEnabled(false);
			img_3.setImageResource(R.drawable.nav_3_over);
			bg_3.setVisibility(View.VISIBLE);
			break;
		case 3:
			bt_4.setEnabled(false);
			img_4.setImageResource(R.drawable.nav_4_over);
			bg_4.setVisibility(View.VISIBLE);
			break;
		case 4:
			bt_5.setEnabled(false);
			img_5.setImageResource(R.drawable.nav_5_over);
			bg_5.setVisibility(View.VISIBLE);
			break;
		}
	}
}
