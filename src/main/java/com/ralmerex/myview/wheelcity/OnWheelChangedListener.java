package com.ralmerex.myview.wheelcity;

/**
 * Told each time a wheel's current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelAddressView wheel, int oldValue, int newValue);
}
