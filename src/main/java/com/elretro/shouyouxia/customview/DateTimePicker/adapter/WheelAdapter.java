package com.elretro.shouyouxia.customview.DateTimePicker.adapter;

/**
 * Wheel adapter.
 */
public interface WheelAdapter<T> {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item
     */
    public T getItem(int index);

    /**
     * indexOf
     * @param o the object in wheel
     * @return the index in wheel
     */
    public int indexOf(T o);
}
