/*
 * Shows the queued keyword strings as TextViews in this FrameLayout, one per row. Each word gets a
 * random size, colour and left offset, and slides in horizontally over the set duration. Callers
 * feed keywords and then call go2Show. rubKeywords only empties the queue; the words already shown
 * stay until the next go2Show clears them.
 */
package com.calmeria.medical.scene.search;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * The keyword cloud: queued keywords are shown as clickable words at random places, flying in
 * from the left (1) or from the right (2).
 */
public class KeywordsFlow extends FrameLayout {

	private final ArrayList<String> queue = new ArrayList<String>();
	private final Random random = new Random();
	private long duration;
	private View.OnClickListener itemClickListener;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	public void feedKeyword(String keyword) {
		queue.add(keyword);
	}

	public void rubKeywords() {
		queue.clear();
	}

	/**
	 * removeAllViews runs first, so each call replaces the shown words instead of adding to them.
	 */
	public void go2Show(int animType) {
		removeAllViews();
		// Before the first layout the view's size is 0, so the screen width and half the screen
		// height are used instead.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels / 2;
		// The height is shared evenly among the keywords: 400 px with 5 keywords gives 80 px rows.
		// The max calls keep an empty queue from dividing by zero and keep more keywords than
		// pixels from giving a zero row height.
		int row = Math.max(1, height / Math.max(1, queue.size()));
		for (int i = 0; i < queue.size(); i++) {
			TextView text = new TextView(getContext());
			text.setText(queue.get(i));
			text.setTextSize(14 + random.nextInt(8));
			// Red and green range over 0-159 while blue is fixed at 160.
			text.setTextColor(Color.rgb(random.nextInt(160), random.nextInt(160), 160));
			text.setOnClickListener(itemClickListener);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The left margin falls in the first two thirds of the width, so 1080 px gives 0-719.
			// nextInt needs a positive bound, hence max(1, ...).
			params.leftMargin = random.nextInt(Math.max(1, width * 2 / 3));
			params.topMargin = i * row;
			addView(text, params);
			// animType 1 starts each word one full width to the left, and any other value one full
			// width to the right. Every word ends at its laid-out spot.
			Animation animation = new TranslateAnimation(animType == 1 ? -width : width, 0, 0, 0);
			animation.setDuration(duration);
			text.startAnimation(animation);
		}
	}
}
