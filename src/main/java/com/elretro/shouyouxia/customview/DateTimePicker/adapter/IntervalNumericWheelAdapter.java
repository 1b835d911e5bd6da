package com.elretro.shouyouxia.customview.DateTimePicker.adapter;

/**
 * IntervalWheel adapter
 */
public class IntervalNumericWheelAdapter  implements WheelAdapter{

    /** The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;

    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;

    //  Values
    private int minValue;
    private int maxValue;
    /**
     * Must be non-zero; getItemsCount and indexOf divide by it.
     */
    private int interval;

    /**
     * Default constructor
     */
    public IntervalNumericWheelAdapter() {
        this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE, 1);
    }

    /**
     * Constructor
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param interval the wheel interval
     */
    public IntervalNumericWheelAdapter (int minValue, int maxValue, int interval) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.interval = interval;
    }

    @Override public Object getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Item i is minValue + i * interval. With min 0 and interval 5, the items are 0, 5,
            // 10, ...
            return minValue + interval * index;
        }
        // An index out of range returns 0 rather than failing.
        return 0;
    }

    @Override public int getItemsCount() {
        // A partial last step is dropped. With min 0, max 59 and interval 5, there are 59 / 5 + 1
        // = 12 items and the last is 55.
        return (maxValue - minValue) / interval + 1;
    }

    @Override
    public int indexOf(Object o) {
        // A value between two steps maps to the lower one.
        return ((int)o - minValue) / interval;
    }
}
