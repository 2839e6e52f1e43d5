/*
 * Base activity that stores itself in `context` during `onCreate`, and gives subclasses public
 * picture fields and an empty `photo()`.
 */
package com.calrotor.ydacommunity.activity;

import android.os.Bundle;

import java.util.List;

public class BaseUpPicActivity extends BaseActivity {

    public List<String> imgList;
    public BaseUpPicActivity context;

    public static final int TAKE_PICTURE = 0;
    public String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }


    public void photo() {

    }
}
