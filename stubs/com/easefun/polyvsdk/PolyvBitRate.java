// Replacement for the video SDK's definitions: auto, then each definition by its number.
package com.easefun.polyvsdk;

import java.util.ArrayList;
import java.util.List;

public enum PolyvBitRate {
    ziDong(0), smooth(1), high(2), ultra(3);

    private final int num;

    PolyvBitRate(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    /** The definition with that number; auto for an unknown number. */
    public static PolyvBitRate getBitRate(int num) {
        for (PolyvBitRate bitRate : values()) {
            if (bitRate.num == num) return bitRate;
        }
        return ziDong;
    }

    /** Every definition but auto, highest first. */
    public static List<PolyvBitRate> getDescBitRateList() {
        List<PolyvBitRate> list = new ArrayList<>();
        for (int i = values().length - 1; i > 0; i--) {
            list.add(values()[i]);
        }
        return list;
    }
}
