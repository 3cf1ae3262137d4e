/*
 * Holds three int timing settings beside the base marquee's own. Each setter stores its value as
 * given, with no check on sign or range.
 */
package com.easefun.polyvsdk.marquee.style;

@Deprecated
public class PolyvFlickMarquee extends PolyvBaseMarquee{

	int tweenTime;//渐变时间
	int interval; //间隔时间
	int lifeTime;  //生命周期
	
	
	public int getTweenTime() {
		return tweenTime;
	}
	public void setTweenTime(int tweenTime) {
		this.tweenTime = tweenTime;
	}
	public int getInterval() {
		return interval;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public int getLifeTime() {
		return lifeTime;
	}
	public void setLifeTime(int lifeTime) {
		this.lifeTime = lifeTime;
	}
	
	
	
	
}
