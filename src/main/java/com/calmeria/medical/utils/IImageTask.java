/*
 * Callback for an image load, receiving either the Drawable or a failure notice.
 */
package com.calmeria.medical.utils;

import android.graphics.drawable.Drawable;

public interface IImageTask
{
    public void returnDrawable(Drawable drawable);
    
    public void getDrawableFailed();
}
