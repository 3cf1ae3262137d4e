/*
 * Holds two int timing settings on top of the base marquee. The setters accept any int unchecked,
 * and reappearTime matters only in the mode its comment names.
 */
package com.easefun.polyvsdk.marquee.style;

@Deprecated
public class PolyvRollMarquee extends PolyvBaseMarquee {
	
	int duration;   //持续时间
	int reappearTime; // 类型为单词重现时，该时间参数有效
	
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public int getReappearTime() {
		return reappearTime;
	}
	public void setReappearTime(int reappearTime) {
		this.reappearTime = reappearTime;
	}
	
	
	

}
