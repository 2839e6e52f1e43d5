/*
 * Binds the topic-details screen layout to two variables: a TopicDetailsBean whose image URL,
 * header text and content text fill the views, and a TopicDetailsActivity that receives the back
 * and mood-button clicks. Setters and bean property-change callbacks set bits in a shared
 * dirty-flag word under a lock and request a rebind. executeBindings later reads and clears those
 * bits, then pushes only the values whose bits are set into the views. The static inflate and bind
 * factories create the instance, and the constructor starts with everything marked dirty so the
 * first pass fills every view and attaches both click listeners.
 */
package com.calrotor.ydacommunity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrotor.ydacommunity.BR;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TopicPackAge.TopicDetailsActivity;
import com.calrotor.ydacommunity.TopicPackAge.TopicDetailsBean;
import com.calrotor.ydacommunity.util.ImageHelper;

public class ActivityTopicDetailsBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression, mapped to their slot in the bindings array
     * (6 to 9), so mapBindings can find them without tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private TopicDetailsActivity mTopic;
    private TopicDetailsBean mTopicdetailsbean;
    /**
     * Bits: 0x1 bean replaced or all bean properties changed, 0x2 topic replaced, 0x4 toppic, 0x8
     * contentStr, 0x10 toptxt, 0x20 full invalidation.
     */
    private long mDirtyFlags = -1L;
    public final AppBarLayout appbar;
    private final CoordinatorLayout mboundView0;
    private final TextView mboundView2;
    public final ImageView myMood;
    public final ImageView pic;
    public final XRecyclerView replyRv;
    public final Toolbar toolbar;
    public final RelativeLayout top;
    public final ImageView topback;
    public final TextView tv;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback1;

    static {
        sViewsWithIds.put(R.id.appbar, 6);
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(R.id.top, 8);
        sViewsWithIds.put(R.id.reply_rv, 9);
    }

    public ActivityTopicDetailsBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observable slot; slot 0 is the bean, as used by updateRegistration
        // and onFieldChange.
        super(bindingComponent, root, 1);
        // Collects 10 views by index; bound views are found through their layout tags and the
        // others through sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.appbar = ((AppBarLayout) bindings[6]);
        this.mboundView0 = ((CoordinatorLayout) bindings[0]);
        // Clears the binding tag once the view is captured.
        this.mboundView0.setTag(null);
        this.mboundView2 = ((TextView) bindings[2]);
        this.mboundView2.setTag(null);
        this.myMood = ((ImageView) bindings[5]);
        this.myMood.setTag(null);
        this.pic = ((ImageView) bindings[1]);
        this.pic.setTag(null);
        this.replyRv = ((XRecyclerView) bindings[9]);
        this.toolbar = ((Toolbar) bindings[7]);
        this.top = ((RelativeLayout) bindings[8]);
        this.topback = ((ImageView) bindings[3]);
        this.topback.setTag(null);
        this.tv = ((TextView) bindings[4]);
        this.tv.setTag(null);
        setRootTag(root);
        this.mCallback2 = new OnClickListener(this, 2);
        this.mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Only 0x20 is set, but every view mask in executeBindings includes 0x20, so all views
            // are refreshed and the click listeners are set.
            this.mDirtyFlags = 32;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            if(this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns false for an unknown id; a value of the wrong type for a known id fails the cast
     * with ClassCastException.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch(variableId) {
            case BR.topic:
                setTopic((TopicDetailsActivity) variable);
                break;
            case BR.topicdetailsbean:
                setTopicdetailsbean((TopicDetailsBean) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setTopicdetailsbean(TopicDetailsBean Topicdetailsbean) {
        // Registers the bean as observable slot 0, so its property changes reach onFieldChange.
        updateRegistration(0, Topicdetailsbean);
        this.mTopicdetailsbean = Topicdetailsbean;
        synchronized(this) {
            this.mDirtyFlags |= 0x1;
        }
        notifyPropertyChanged(BR.topicdetailsbean);
        super.requestRebind();
    }

    public TopicDetailsBean getTopicdetailsbean() {
        return this.mTopicdetailsbean;
    }

    /**
     * The topic is not observed, and bit 0x2 is in no mask in executeBindings, so setting it
     * rebinds no view; the click handler reads mTopic when the click happens.
     */
    public void setTopic(TopicDetailsActivity Topic) {
        this.mTopic = Topic;
        synchronized(this) {
            this.mDirtyFlags |= 0x2;
        }
        notifyPropertyChanged(BR.topic);
        super.requestRebind();
    }

    public TopicDetailsActivity getTopic() {
        return this.mTopic;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId) {
            case 0 :
                return onChangeTopicdetailsbean((TopicDetailsBean) object, fieldId);
        }
        return false;
    }

    /**
     * Maps a bean property id to its dirty bit and returns true to ask for a rebind; an unknown
     * property returns false and changes nothing.
     */
    private boolean onChangeTopicdetailsbean(TopicDetailsBean Topicdetailsbean, int fieldId) {
        switch (fieldId) {
            case BR._all:
            {
                synchronized(this) {
                    this.mDirtyFlags |= 0x1;
                }
                return true;
            }
            case BR.toppic:
            {
                synchronized(this) {
                    this.mDirtyFlags |= 0x4;
                }
                return true;
            }
            case BR.contentStr:
            {
                synchronized(this) {
                    this.mDirtyFlags |= 0x8;
                }
                return true;
            }
            case BR.toptxt:
            {
                synchronized(this) {
                    this.mDirtyFlags |= 0x10;
                }
                return true;
            }
        }
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and clears the flags under the lock, so a change that arrives during this pass
            // sets a bit for the next pass and is not lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String topicdetailsbeanContentStr = null;
        TopicDetailsBean topicdetailsbean = this.mTopicdetailsbean;
        String topicdetailsbeanToptxt = null;
        TopicDetailsActivity mTopic = this.mTopic;
        String topicdetailsbeanToppic = null;

        // 0x3d is every bit except the topic bit 0x2, so bean getters run only when a bean-related
        // change is pending.
        if ((dirtyFlags & 0x3dL) != 0) {
            // 0x29 = 0x20|0x8|0x1. For example, a contentStr change alone (0x8) reads only
            // getContentStr and leaves toptxt and toppic untouched. A null bean leaves the value
            // null, and that null is still passed to the view.
            if ((dirtyFlags & 0x29L) != 0) {
                    if (topicdetailsbean != null) {
                        topicdetailsbeanContentStr = topicdetailsbean.getContentStr();
                    }
            }
            if ((dirtyFlags & 0x31L) != 0) {
                    if (topicdetailsbean != null) {
                        topicdetailsbeanToptxt = topicdetailsbean.getToptxt();
                    }
            }
            if ((dirtyFlags & 0x25L) != 0) {
                    if (topicdetailsbean != null) {
                        topicdetailsbeanToppic = topicdetailsbean.getToppic();
                    }
            }
        }
        if ((dirtyFlags & 0x29L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView2, topicdetailsbeanContentStr);
        }
        // Bit 0x20 is set only by invalidateAll, so the listeners are attached on the first pass
        // and not on later partial updates.
        if ((dirtyFlags & 0x20L) != 0) {
            this.myMood.setOnClickListener(mCallback2);
            this.topback.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            // 0x25 = 0x20|0x4|0x1: the picture reloads when the bean is replaced, toppic changes,
            // or everything is invalidated.
            ImageHelper.loadImage(this.pic, topicdetailsbeanToppic);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // 0x31 = 0x20|0x10|0x1 covers a toptxt change, a bean replacement or a full
            // invalidation.
            TextViewBindingAdapter.setText(this.tv, topicdetailsbeanToptxt);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        // topic
        TopicDetailsActivity topic = mTopic;
        // topic != null
        boolean topicJavaLangObjectNull = false;



        // sourceId 1 comes from mCallback1 on topback and finishes the activity. sourceId 2 comes
        // from mCallback2 on myMood and calls gosendState. With no topic set, the click does
        // nothing.
        switch(sourceId) {
            case 1: {
                topicJavaLangObjectNull = (topic) != (null);
                if (topicJavaLangObjectNull) {
                    topic.finish();
                }
                break;
            }
            case 2: {
                topicJavaLangObjectNull = (topic) != (null);
                if (topicJavaLangObjectNull) {


                    topic.gosendState();
                }
                break;
            }
        }
    }
	public static ActivityTopicDetailsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityTopicDetailsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityTopicDetailsBinding)DataBindingUtil.<ActivityTopicDetailsBinding>inflate(inflater, R.layout.activity_topic_details, root, attachToRoot, bindingComponent);
    }
	/**
	 * Inflates with no parent, so layout params from a container are not applied.
	 */
	public static ActivityTopicDetailsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityTopicDetailsBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_topic_details, null, false), bindingComponent);
    }
	public static ActivityTopicDetailsBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityTopicDetailsBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root view must carry the tag written for this layout; a view from another layout
        // fails here instead of being mapped wrongly.
        if (!"layout/activity_topic_details_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityTopicDetailsBinding(bindingComponent, view);
    }
}
