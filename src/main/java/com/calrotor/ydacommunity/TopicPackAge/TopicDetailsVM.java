/*
 * Connects the topic screen to ReplyNetData: getNetData requests a page, and as the load listener
 * it sends page 1 results to a full replace in ReplyAdapter and any later page to an append. After
 * each response it tells the screen the load has finished. Failure and start callbacks do nothing
 * here.
 */
package com.calrotor.ydacommunity.TopicPackAge;

import com.calrotor.ydacommunity.model.UserMessageBoard;

import java.util.List;

public class TopicDetailsVM implements BaseLoadListener<UserMessageBoard> {
    ITopicDetailsView iTopicDetailsView;
    ReplyAdapter replyAdapter;
    public TopicDetailsVM(ITopicDetailsView iTopicDetailsView,ReplyAdapter replyAdapter) {
        this.iTopicDetailsView = iTopicDetailsView;
        this.replyAdapter=replyAdapter;
    }
//    获取数据
    public void getNetData(int page,String typeid){
        ReplyNetData.getNetData(page,typeid,this);
    }



    @Override
    public void loadSuccess(int page, List<UserMessageBoard> list) {
        if(page==1){
            replyAdapter.refreshData(list);
        }else {
            replyAdapter.loadMoreData(list);
        }
    }

    @Override
    public void loadFailure(String msg) {
    }

    @Override
    public void loadStart() {

    }

    @Override
    public void loadComplete() {
        iTopicDetailsView.loadComplete();
    }

}
