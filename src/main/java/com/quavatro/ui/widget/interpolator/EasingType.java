package com.quavatro.ui.widget.interpolator;

/**
 * Which end of an easing curve is eased.
 */
public class EasingType {

	public enum Type {
		/** Starts slow. */
		IN,
		/** Ends slow. */
		OUT,
		/** Starts and ends slow. */
		INOUT
	}
}
