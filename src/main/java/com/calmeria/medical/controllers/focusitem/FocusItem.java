/*
 * List row inflated from liststyle4 that shows a remote picture, a title and a content text. Taps
 * on the picture arrive through CustomRelayout's delegate, and taps on either text call the same
 * method directly. All of them funnel into asyncimgClicked, which forwards an index to the
 * Delegate_FocusItem.
 */
package com.calmeria.medical.controllers.focusitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeria.medical.R;
import com.calmeria.medical.controllers.asyncimage.CustomRelayout;
import com.calmeria.medical.controllers.asyncimage.Delegate_AsyncImage;

public class FocusItem extends RelativeLayout implements Delegate_AsyncImage {

	private CustomRelayout imgitem;
	private TextView title_text;
	private TextView content_text;
	public Delegate_FocusItem delegate;
	public int index;

	public FocusItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setView(context);
	}

	private void setView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.liststyle4, null);
		RelativeLayout list_layout = (RelativeLayout) view
				.findViewById(R.id.liststyle4_layout);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.addView(list_layout, params);
		imgitem = (CustomRelayout) view.findViewById(R.id.focus_img);
		// Registering as the picture's delegate routes image taps into asyncimgClicked below.
		imgitem.delegate = this;
		title_text = (TextView) view.findViewById(R.id.title_text);
		title_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The texts pass this row's own index, so they report the same value as the
				// picture.
				asyncimgClicked(index);
			}
		});
		content_text = (TextView) view.findViewById(R.id.content_text);
		content_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				asyncimgClicked(index);
			}
		});
	}

	/**
	 * Set index before calling this: it is copied into the picture view only here, so a later
	 * change to index reaches text taps but not image taps.
	 */
	public void setViewValue(String img, String title, String content) {
		title_text.setText(title);
		content_text.setText(content);
		imgitem.startLoadingPic(img);
		imgitem.index = index;
	}

	@Override
	public void asyncimgClicked(int index) {
		if (delegate != null) {
			delegate.focusitemClicked(index);
		}
	}

}
