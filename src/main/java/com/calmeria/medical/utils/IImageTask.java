package com.calmeria.medical.utils;

import android.graphics.drawable.Drawable;

public abstract interface IImageTask
{
    abstract public void returnDrawable(Drawable paramDrawable);
    
    abstract public void getDrawableFailed();
}
