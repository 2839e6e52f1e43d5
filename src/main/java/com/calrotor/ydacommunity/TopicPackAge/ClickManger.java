/*
 * Observable holder for a single click listener; the setter raises the setOncLick property, so
 * views bound to it through data binding pick up each replacement listener.
 */
package com.calrotor.ydacommunity.TopicPackAge;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.view.View;

import com.calrotor.ydacommunity.BR;

public class ClickManger extends BaseObservable {

    public interface SetOncLick extends View.OnClickListener{
    }
    private SetOncLick OncLick;
    @Bindable
    public SetOncLick getSetOncLick() {
        return OncLick;
    }
    public void setSetOncLick(SetOncLick setOncLick) {
        OncLick = setOncLick;
        notifyPropertyChanged(BR.setOncLick);
    }

}
