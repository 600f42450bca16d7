/*
 * Base for RelativeLayout views built from one layout resource. Each constructor inflates
 * getLayoutId() into this view and then calls initViews(), so subclasses can look up their
 * children there.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * base view class
 * 
 */
public abstract class CustomBaseViewRelative extends RelativeLayout {

	public Context mContext;
	public LayoutInflater mInflater;

	public CustomBaseViewRelative(Context context) {
		super(context);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
		// Both abstract methods run inside the superclass constructor, before subclass field
		// initializers, so they must not rely on subclass fields.
		this.mInflater.inflate(getLayoutId(), this, true);
		initViews();
	}
	
	public CustomBaseViewRelative(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.mInflater.inflate(getLayoutId(), this, true);
		initViews();
	}

	protected abstract void initViews();

	protected abstract int getLayoutId();
}
