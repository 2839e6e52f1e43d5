/*
 * Screen callbacks for when a load starts, finishes or fails.
 */
package com.calrotor.ydacommunity.TopicPackAge;

public interface IBaseView {
    void loadStart(int loadType);

    void loadComplete();

    void loadFailure(String string);
}
