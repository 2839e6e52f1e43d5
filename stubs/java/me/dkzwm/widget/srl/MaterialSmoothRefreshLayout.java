/* Stand-in for dkzwm's MaterialSmoothRefreshLayout (not served by any registry): a FrameLayout hosting one
   content child. Pulling the content down while it is at its top (or up while at its bottom, when load-more is
   not disabled) past a threshold begins a refresh (or load-more) and tells the listener; autoRefresh begins a
   refresh from code. The content follows the finger and slides back; refreshComplete ends the pending one. */
package me.dkzwm.widget.srl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MaterialSmoothRefreshLayout extends FrameLayout {

    private static final int IDLE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private RefreshingListenerAdapter listener;
    private boolean disableLoadMore = true;
    private boolean materialStyle;
    /** 正在刷新或加载更多（等 refreshComplete） */
    private boolean busy;
    private int pullMode = IDLE;
    private float downX;
    private float downY;
    private final int touchSlop;
    private final float triggerDistance;

    public MaterialSmoothRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialSmoothRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialSmoothRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setDisableLoadMore(boolean disable) {
        this.disableLoadMore = disable;
    }

    /** Material 风格的头部（只记下） */
    public void materialStyle() {
        materialStyle = true;
    }

    public void setOnRefreshListener(RefreshingListenerAdapter listener) {
        this.listener = listener;
    }

    public void refreshComplete() {
        busy = false;
        View content = getContent();
        if (content != null && content.getTranslationY() != 0) {
            content.animate().translationY(0).setDuration(200).start();
        }
    }

    /** 从代码开始一次刷新；atOnce 为 false 时等下拉动画的时间（300ms）再通知 */
    public void autoRefresh(boolean atOnce) {
        if (busy) {
            return;
        }
        busy = true;
        Runnable begin = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRefreshBegin(true);
                }
            }
        };
        Handler handler = new Handler(Looper.getMainLooper());
        if (atOnce) {
            handler.post(begin);
        } else {
            handler.postDelayed(begin, 300);
        }
    }

    private View getContent() {
        return getChildCount() == 0 ? null : getChildAt(0);
    }

    private boolean canContentScroll(int direction) {
        View content = getContent();
        return content != null && content.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (busy || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pullMode = IDLE;
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && !canContentScroll(-1)) {
                        pullMode = PULL_DOWN;
                    } else if (dy < 0 && !disableLoadMore && !canContentScroll(1)) {
                        pullMode = PULL_UP;
                    }
                }
                return pullMode != IDLE;
            }
            default:
                return pullMode != IDLE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return !busy;
            case MotionEvent.ACTION_MOVE: {
                if (busy) {
                    return false;
                }
                float dy = ev.getY() - downY;
                if (pullMode == IDLE && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && !canContentScroll(-1)) {
                        pullMode = PULL_DOWN;
                    } else if (dy < 0 && !disableLoadMore && !canContentScroll(1)) {
                        pullMode = PULL_UP;
                    }
                }
                if (content != null) {
                    if (pullMode == PULL_DOWN) {
                        content.setTranslationY(Math.max(0, dy) / 2);
                    } else if (pullMode == PULL_UP) {
                        content.setTranslationY(Math.min(0, dy) / 2);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float pulled = Math.abs(ev.getY() - downY);
                int mode = pullMode;
                pullMode = IDLE;
                if (content != null) {
                    content.animate().translationY(0).setDuration(200).start();
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mode != IDLE && !busy
                        && pulled >= triggerDistance) {
                    busy = true;
                    if (listener != null) {
                        listener.onRefreshBegin(mode == PULL_DOWN);
                    }
                }
                return true;
            }
            default:
                return true;
        }
    }
}
