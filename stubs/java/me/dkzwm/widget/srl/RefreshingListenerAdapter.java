/* Stand-in for dkzwm SmoothRefreshLayout's RefreshingListenerAdapter (not served by any registry): hears a
   refresh (isRefresh true) or a load-more (isRefresh false) beginning; override what you need. */
package me.dkzwm.widget.srl;

public class RefreshingListenerAdapter {

    public void onRefreshBegin(boolean isRefresh) {
    }
}
