// Replacement for the video SDK's marquee style base.
package com.easefun.polyvsdk.marquee.style;

public class PolyvBaseMarquee {
}
