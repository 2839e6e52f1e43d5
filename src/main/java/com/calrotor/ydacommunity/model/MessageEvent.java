/*
 * Carries one message string that cannot be changed after construction.
 */
package com.calrotor.ydacommunity.model;

public class MessageEvent {
    public final String message;
    public MessageEvent(String message) {
        this.message = message;
    }
}
