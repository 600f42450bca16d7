package com.quavatro.ui.widget.interpolator;

import android.view.animation.Interpolator;

/**
 * Cubic easing: IN is t^3, OUT is 1 - (1 - t)^3, INOUT is IN over the first half and OUT over
 * the second.
 */
public class EasingInterpolator implements Interpolator {

	private final EasingType.Type type;

	public EasingInterpolator(EasingType.Type type) {
		this.type = type;
	}

	@Override
	public float getInterpolation(float t) {
		switch (type) {
		case IN:
			return t * t * t;
		case OUT:
			return out(t);
		default:
			if (t < 0.5f) {
				return 4 * t * t * t;
			}
			return 0.5f + out(2 * t - 1) / 2;
		}
	}

	private static float out(float t) {
		float r = 1 - t;
		return 1 - r * r * r;
	}
}
