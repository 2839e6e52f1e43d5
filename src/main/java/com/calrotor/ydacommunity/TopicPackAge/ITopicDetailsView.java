/*
 * Type for the topic details screen; adds nothing beyond IBaseView.
 */
package com.calrotor.ydacommunity.TopicPackAge;

public interface ITopicDetailsView extends IBaseView {
}
