/*
 * Declares Mode, the two-value swipe mode enum: Single and Multiple.
 */
package com.lordalio.datahub.common.swipeListItem;

public class Attributes {

    //滑动的模式
    public static enum Mode {
        /**滑动一个，会关闭其他的*/
        Single,

        /**可以滑动多个*/
        Multiple
    }



}
