/* Stand-in for daimajia's BaseSwipeAdapter (not served by any registry): a list adapter whose rows hold a
   SwipeLayout; a row view is made once by generateView and filled by fillValues on every bind (a reused row
   comes back with its surface closed). */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

public abstract class BaseSwipeAdapter extends BaseAdapter {

    /** the id of the row's SwipeLayout */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        } else {
            View swipe = v.findViewById(getSwipeLayoutResourceId(position));
            if (swipe instanceof SwipeLayout && ((SwipeLayout) swipe).getChildCount() > 0) {
                SwipeLayout layout = (SwipeLayout) swipe;
                // Here a reused row always comes back closed, while the real adapter's item
                // manager remembers which positions are open.
                layout.getChildAt(layout.getChildCount() - 1).setTranslationX(0);
            }
        }
        fillValues(position, v);
        return v;
    }
}
