package com.ixsario.kekeShoes.widget;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();

    /**
     * Get a maximum length of the items.
     * @return the maximum length of wheel items
     */
	public int getMaximumLength();
	
	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
}
