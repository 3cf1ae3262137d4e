/*
 * Adds one int setting to the roll marquee settings. The setter keeps any value, negatives
 * included.
 */
package com.easefun.polyvsdk.marquee.style;

@Deprecated
public class PolyvRollFlickMarquee extends PolyvRollMarquee {
	
	int tweenTime;//渐变时间

	
	public int getTweenTime() {
		return tweenTime;
	}

	public void setTweenTime(int tweenTime) {
		this.tweenTime = tweenTime;
	}

	

}
