/*
 * Observable pair of avatar address and user name for data binding; each setter raises its
 * matching BR property so bound views refresh. The constructor assigns both fields without
 * notifying, since nothing can observe the object before it exists.
 */
package com.calrotor.ydacommunity.TopicPackAge;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.calrotor.ydacommunity.BR;

public class ReplyItemBean extends BaseObservable {
    private  String headerpic;//头像地址
    private String name;//用户名字

    public  ReplyItemBean(String headerpic,String name){
        this.headerpic=headerpic;
        this.name=name;
    }


    @Bindable
    public String getHeaderpic() {
        return headerpic;
    }

    public void setHeaderpic(String headerpic) {
        this.headerpic = headerpic;
        notifyPropertyChanged(BR.headerpic);
    }
    @Bindable
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        notifyPropertyChanged(BR.name);
    }
}
