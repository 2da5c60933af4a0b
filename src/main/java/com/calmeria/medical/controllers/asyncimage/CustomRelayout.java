/*
 * Compound view that inflates list_view_adt, shows a remotely loaded picture in its image view and
 * reports taps on that image to a Delegate_AsyncImage, together with the index its owner assigned.
 * startLoadingPic must be called after construction to fetch the picture. Each call creates a
 * fresh AsyncImageLoader and asks for the bitmap as image content rather than as a background.
 */
package com.calmeria.medical.controllers.asyncimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmeria.medical.R;

public class CustomRelayout extends RelativeLayout implements
		View.OnClickListener {

	private ImageView image;
	private String pathToOurFile;
	private AsyncImageLoader asyncImageLoader;
	public Delegate_AsyncImage delegate;
	public int index;

	public CustomRelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setView(context);
	}

	private void setView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Only the re_list subtree is added to this layout, sized to wrap its content; image is
		// looked up in that same inflated tree.
		View view = inflater.inflate(R.layout.list_view_adt, null);
		image = (ImageView) view.findViewById(R.id.image);
		RelativeLayout reLayout = (RelativeLayout) view
				.findViewById(R.id.re_list);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		this.addView(reLayout, params);
		image.setOnClickListener(this);
	}

	public void startLoadingPic(String myImage) {
		pathToOurFile = myImage;
		asyncImageLoader = new AsyncImageLoader();
		asyncImageLoader.loadDrawable(pathToOurFile, image,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				}, true);
	}

	@Override
	public void onClick(View v) {
		if (delegate != null) {
			// index is whatever the owner set before the tap, and 0 if it never set one.
			delegate.asyncimgClicked(index);
		}
	}

}
