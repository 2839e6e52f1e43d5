/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.calrotor.ydacommunity.activity.RongXin.Ui;

public class RongXinFragmentActivity {
}
