/*
 * Callbacks for a paged list load: start, page results, failure, completion.
 */
package com.calrotor.ydacommunity.TopicPackAge;

import java.util.List;

public interface BaseLoadListener<T>  {
    void loadSuccess(int page, List<T> list);
    void loadFailure(String msg);
    void loadStart();
    void loadComplete();

}
