package com.calrotor.ydacommunity.view.alphabeticbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.calrotor.ydacommunity.view.textview.BladeView;

import java.util.HashMap;

/**
 * 城市列表右侧的快速字母索引栏（# 和 A-Z）。按下或滑过字母时，列表跳到该字母第一行
 * （由 {@link #setAlphaIndexer(HashMap)} 给出字母到行号的对应），并在屏幕中间显示该字母。
 * 画字母、触摸和提示框用 BladeView 的。
 */
public class QuickAlphabeticBar extends BladeView {

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private ListView mList;
    private HashMap<String, Integer> alphaIndexer;
    private int mHight;

    public QuickAlphabeticBar(Context context) {
        super(context);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 在页面（Activity 的内容区）中间放一个显示当前字母的提示框，初始隐藏
     */
    public void init(Context ctx) {
        addOverlay(ctx);
        hideOverlay();
    }

    /**
     * 绑定要跳转的列表
     */
    public void setListView(ListView mList) {
        this.mList = mList;
    }

    /**
     * 字母到列表行号的对应
     */
    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    /**
     * 设置索引栏的高度（字母按这个高度平分），0 时用视图自己的高度
     */
    public void setHight(int mHight) {
        this.mHight = mHight;
    }

    @Override
    protected String[] letters() {
        return LETTERS;
    }

    @Override
    protected int barTop() {
        return 0;
    }

    @Override
    protected int barHeight() {
        return mHight > 0 ? mHight : getHeight();
    }

    @Override
    protected void onLetter(String letter) {
        if (alphaIndexer != null && mList != null && alphaIndexer.containsKey(letter)) {
            mList.setSelection(alphaIndexer.get(letter));
        }
    }
}
