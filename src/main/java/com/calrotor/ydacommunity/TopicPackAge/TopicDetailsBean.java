/*
 * Observable holder for the topic header's picture, title text and body text; each setter raises
 * its BR property so bound views update. The constructor assigns picture and title without
 * notifying, and contentStr stays null until setContentStr is called.
 */
package com.calrotor.ydacommunity.TopicPackAge;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.calrotor.ydacommunity.BR;

public class TopicDetailsBean extends BaseObservable {
    private  String toppic;
    private  String toptxt;


    private String contentStr;

    @Bindable
    public String getContentStr() {
        return contentStr;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
        notifyPropertyChanged(BR.contentStr);
    }

    public  TopicDetailsBean(String toppic,String toptxt){
        this.toppic=toppic;
        this.toptxt=toptxt;
    }

    @Bindable
    public String getToppic() {
        return toppic;
    }

    public void setToppic(String toppic) {
        this.toppic = toppic;
        notifyPropertyChanged(BR.toppic);
    }

    @Bindable
    public String getToptxt() {
        return toptxt;
    }

    public void setToptxt(String toptxt) {
        this.toptxt = toptxt;
        notifyPropertyChanged(BR.toptxt);
    }

}
