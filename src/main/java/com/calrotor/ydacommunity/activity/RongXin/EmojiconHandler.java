/*
 * Empty class with no fields or methods, so it holds no state or behaviour.
 */
package com.calrotor.ydacommunity.activity.RongXin;

public class EmojiconHandler {
}
