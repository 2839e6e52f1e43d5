/*
 * getPraise forwards a like request with its callback straight to ReplyNetData.praiseClick;
 * callBack is the result interface that call reports to: success message, failure, completion.
 */
package com.calrotor.ydacommunity.TopicPackAge;

import com.calrotor.ydacommunity.model.UserMessageBoard;

public class TopicAdapterVM {
    ITopicDetailsView iTopicDetailsView;

    public TopicAdapterVM(ITopicDetailsView iTopicDetailsView) {
        this.iTopicDetailsView = iTopicDetailsView;
    }



//    点赞
    public void getPraise(UserMessageBoard umb, callBack listener){
        ReplyNetData.praiseClick(umb,listener);
    }




    interface callBack{

        public void   loadSuccess(String str);

        public void   loadFailure(String string);

        public void loadcomplete();
    }
}
