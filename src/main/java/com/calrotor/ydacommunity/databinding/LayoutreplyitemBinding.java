/*
 * Binds one reply row to a UserMessageBoard item and a ReplyAdapter. It copies the item's fields
 * into the row's text and image views and sends five click targets back to the adapter. Setters
 * and observable-property changes OR bits into mDirtyFlags and request a rebind. executeBindings
 * later takes and clears those bits and refreshes only the views whose masks match. Instances come
 * from the static inflate and bind factories, which require the root view's layout tag; the
 * constructor marks everything dirty, so the first pass fills every view and attaches the
 * listeners.
 */
package com.calrotor.ydacommunity.databinding;

import android.view.View;

import com.calrotor.ydacommunity.BR;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TopicPackAge.ClickManger;
import com.calrotor.ydacommunity.TopicPackAge.ReplyAdapter;
import com.calrotor.ydacommunity.model.UserMessageBoard;

/**
 * Also acts as the single click receiver for all five OnClickListener wrappers, which pass back a
 * source id that _internalCallbackOnClick switches on.
 */
public class LayoutreplyitemBinding extends android.databinding.ViewDataBinding  implements android.databinding.generated.callback.OnClickListener.Listener {

    /**
     * Both are null because the layout has no included layouts and no views that are looked up
     * only by id, so mapBindings finds views by their binding tags alone.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    public final com.jaeger.ninegridimageview.NineGridImageView csgImages;
    public final com.calrotor.ydacommunity.view.MoreTextView info;
    /**
     * Avatar image at binding index 1; it shows item.userFace and its click opens the user's
     * details through the adapter.
     */
    private final com.calrotor.ydacommunity.util.CircleImageView mboundView1;
    private final com.calrotor.ydacommunity.view.MoreTextView mboundView10;
    private final android.widget.TextView mboundView2;
    private final android.widget.TextView mboundView4;
    private final android.widget.TextView mboundView5;
    public final android.widget.RelativeLayout parise;
    public final com.calrotor.ydacommunity.view.MoreTextView pariseNumber;
    public final android.widget.LinearLayout root;
    public final android.widget.RelativeLayout toShare;
    public final android.widget.RelativeLayout tocomment;
    // variables
    private ReplyAdapter mAdapter;
    private ClickManger mClick;
    private boolean mIsboy;
    private UserMessageBoard mItem;
    private int mPosition;
    // dirty flags
    private long mDirtyFlags = -1L;
    // listeners
    private final View.OnClickListener mCallback7;
    private final View.OnClickListener mCallback6;
    private final View.OnClickListener mCallback5;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback3;

    public LayoutreplyitemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 2 is the number of observable slots: slot 0 holds the item and slot 1 is the slot
        // onFieldChange reserves for the click manager.
        super(bindingComponent, root, 2);
        // Collects the 12 tagged views of the layout into an array indexed by their binding
        // number, 0 being the root LinearLayout.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.csgImages = (com.jaeger.ninegridimageview.NineGridImageView) bindings[6];
        this.csgImages.setTag(null);
        this.info = (com.calrotor.ydacommunity.view.MoreTextView) bindings[3];
        this.info.setTag(null);
        this.mboundView1 = (com.calrotor.ydacommunity.util.CircleImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (com.calrotor.ydacommunity.view.MoreTextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.parise = (android.widget.RelativeLayout) bindings[7];
        this.parise.setTag(null);
        this.pariseNumber = (com.calrotor.ydacommunity.view.MoreTextView) bindings[8];
        this.pariseNumber.setTag(null);
        this.root = (android.widget.LinearLayout) bindings[0];
        this.root.setTag(null);
        this.toShare = (android.widget.RelativeLayout) bindings[11];
        this.toShare.setTag(null);
        this.tocomment = (android.widget.RelativeLayout) bindings[9];
        this.tocomment.setTag(null);
        // Tags the root view so that it can later be mapped back to this binding.
        setRootTag(root);
        // listeners
        mCallback7 = new android.databinding.generated.callback.OnClickListener(this, 5);
        mCallback6 = new android.databinding.generated.callback.OnClickListener(this, 4);
        mCallback5 = new android.databinding.generated.callback.OnClickListener(this, 3);
        mCallback4 = new android.databinding.generated.callback.OnClickListener(this, 2);
        mCallback3 = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Must run after the listeners exist, because the 0x4000 pass it schedules attaches them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigning rather than OR-ing drops any earlier bits, but 0x4000 is part of every mask
        // tested in executeBindings, so every view is refreshed anyway.
        synchronized(this) {
                mDirtyFlags = 0x4000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case BR.adapter :
                setAdapter((ReplyAdapter) variable);
                break;
            case BR.click :
                setClick((ClickManger) variable);
                break;
            case BR.isboy :
                setIsboy((Boolean) variable);
                break;
            case BR.item :
                setItem((UserMessageBoard) variable);
                break;
            case BR.position :
                setPosition((Integer) variable);
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    public void setItem(UserMessageBoard Item) {
        // Moves the change listener from the previous item to the new one (slot 0), so later
        // property notifications on the item reach onFieldChange.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 is in every item mask, so replacing the item refreshes all item-driven views
            // in the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    public UserMessageBoard getItem() {
        return mItem;
    }
    /**
     * Stores the value only; it sets no dirty bit and requests no rebind.
     */
    public void setClick(ClickManger Click) {
        this.mClick = Click;
    }
    public ClickManger getClick() {
        return mClick;
    }
    /**
     * Stores the flag only; executeBindings never reads it.
     */
    public void setIsboy(boolean Isboy) {
        this.mIsboy = Isboy;
    }
    public boolean getIsboy() {
        return mIsboy;
    }
    public void setAdapter(ReplyAdapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            // Bit 0x8 belongs to the 0x4409 mask, so a new adapter reloads the image grid with the
            // adapter's context.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }
    public ReplyAdapter getAdapter() {
        return mAdapter;
    }
    /**
     * No executeBindings mask tests bit 0x10; the position matters only to the root and comment
     * clicks, which read mPosition when the click happens.
     */
    public void setPosition(int Position) {
        this.mPosition = Position;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.position);
        super.requestRebind();
    }
    public int getPosition() {
        return mPosition;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem((UserMessageBoard) object, fieldId);
            case 1 :
                return onChangeClick((ClickManger) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each item property id to its own dirty bit, so a single property change refreshes a
     * single view. For example, a city change sets 0x80, and only the 0x4081 branch updates info.
     */
    private boolean onChangeItem(UserMessageBoard Item, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case BR.boardtime: {
                synchronized(this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
            case BR.city: {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
            case BR.comments: {
                synchronized(this) {
                    mDirtyFlags |= 0x2000L;
                }
                return true;
            }
            case BR.content: {
                synchronized(this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
            case BR.files: {
                synchronized(this) {
                    mDirtyFlags |= 0x400L;
                }
                return true;
            }
            case BR.praise: {
                synchronized(this) {
                    mDirtyFlags |= 0x800L;
                }
                return true;
            }
            case BR.praiseState: {
                synchronized(this) {
                    mDirtyFlags |= 0x1000L;
                }
                return true;
            }
            case BR.userFace: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
            case BR.userId: {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Only a whole-object change is tracked, and it sets bit 0x2.
     */
    private boolean onChangeClick(ClickManger Click, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits in one locked step, so a change that arrives during this pass
        // sets fresh bits and schedules another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemPraise = null;
        java.lang.String itemBoardtime = null;
        java.lang.String itemComments = null;
        java.lang.String itemCity = null;
        android.content.Context adapterMContext = null;
        java.lang.String itemUserFace = null;
        java.lang.String itemPraiseState = null;
        com.calrotor.ydacommunity.TopicPackAge.ReplyAdapter adapter = mAdapter;
        int praiseStateInt1 = 0;
        java.lang.String itemContent = null;
        // Read for completeness; nothing below uses it.
        int position = mPosition;
        java.lang.String itemUserId = null;
        java.lang.String itemFiles = null;
        com.calrotor.ydacommunity.model.UserMessageBoard item = mItem;
        boolean praiseStateInt = false;

        // Mask 0x4801 is full refresh, item replaced or praise changed; each later mask follows
        // the same pattern with its own property bit.
        if ((dirtyFlags & 0x4801L) != 0) {
            // read item.praise
            if (item != null) {
                // read item.praise
                itemPraise = item.getPraise();
            }
        }
        if ((dirtyFlags & 0x4101L) != 0) {
            // read item.boardtime
            if (item != null) {
                // read item.boardtime
                itemBoardtime = item.getBoardtime();
            }
        }
        if ((dirtyFlags & 0x6001L) != 0) {
            // read item.comments
            if (item != null) {
                // read item.comments
                itemComments = item.getComments();
            }
        }
        if ((dirtyFlags & 0x4081L) != 0) {
            // read item.city
            if (item != null) {
                // read item.city
                itemCity = item.getCity();
            }
        }
        // The context is needed only by the image grid, so it uses the grid's 0x4409 mask, which
        // includes the adapter bit 0x8.
        if ((dirtyFlags & 0x4409L) != 0) {
            // read adapter.mContext
            if (adapter != null) {
                // read adapter.mContext
                adapterMContext = adapter.getmContext();
            }
        }
        if ((dirtyFlags & 0x4021L) != 0) {
            // read item.userFace
            if (item != null) {
                // read item.userFace
                itemUserFace = item.getUserFace();
            }
        }
        // Handles the praise state (0x1000): it yields a drawable id and leaves the flag false
        // when the item or its state is null.
        if ((dirtyFlags & 0x5001L) != 0) {
            // read item.praiseState
            if (item != null) {
                // read item.praiseState
                itemPraiseState = item.getPraiseState();
            }


            // Parses the state as a decimal integer; "1" gives true, while "0" or "2" give false.
            // Text that is not an integer makes parseInt throw NumberFormatException out of this
            // method.
            if (itemPraiseState != null) {
                // read item.praiseState == '1' ? true : false
                praiseStateInt = (java.lang.Integer.parseInt(itemPraiseState) == 1) ? true:false;
            }
        // Marks branch bits 0x10000 or 0x8000 on the local copy only; no view mask here tests
        // them.
        if((dirtyFlags & 0x5001L) != 0) {
            if(praiseStateInt) {
                    dirtyFlags |= 0x10000L;
            } else {
                    dirtyFlags |= 0x8000L;
            }
        }

            // read item.praiseState == '1' ? R.drawable.tv_praise_success : R.drawable.tv_praise
            praiseStateInt1 = praiseStateInt ? R.drawable.tv_praise_success : R.drawable.tv_praise;
        }
        if ((dirtyFlags & 0x4201L) != 0) {
            // read item.content
            if (item != null) {
                // read item.content
                itemContent = item.getContent();
            }
        }
        if ((dirtyFlags & 0x4041L) != 0) {
            // read item.userId
            if (item != null) {
                // read item.userId
                itemUserId = item.getUserId();
            }
        }
        // Files share the 0x4409 mask with the adapter context, so the grid is refreshed when
        // either the item's files or the adapter change.
        if ((dirtyFlags & 0x4409L) != 0) {
            // read item.files
            if (item != null) {
                // read item.files
                itemFiles = item.getFiles();
            }
        }
        // Passes both values together; either may be null if the item or adapter is unset.
        if ((dirtyFlags & 0x4409L) != 0) {
            com.calrotor.ydacommunity.util.ImageHelper.loadImage(this.csgImages, itemFiles, adapterMContext);
        }
        if ((dirtyFlags & 0x4081L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.info, itemCity);
        }
        // Only a full refresh attaches listeners. They read the current item, adapter and position
        // at click time, so swapping the item needs no re-attachment.
        if ((dirtyFlags & 0x4000L) != 0) {
            this.mboundView1.setOnClickListener(mCallback4);
            this.parise.setOnClickListener(mCallback5);
            this.root.setOnClickListener(mCallback3);
            this.toShare.setOnClickListener(mCallback7);
            this.tocomment.setOnClickListener(mCallback6);
        }
        if ((dirtyFlags & 0x4021L) != 0) {
            // Avatar is loaded from the face value alone, with no context argument.
            com.calrotor.ydacommunity.util.ImageHelper.loadImage(this.mboundView1, itemUserFace);
        }
        if ((dirtyFlags & 0x6001L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, itemComments);
        }
        if ((dirtyFlags & 0x4041L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, itemUserId);
        }
        if ((dirtyFlags & 0x4101L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, itemBoardtime);
        }
        if ((dirtyFlags & 0x4201L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, itemContent);
        }
        if ((dirtyFlags & 0x4801L) != 0) {
            // pariseNumber receives the praise count as text here and, below, the praise drawable
            // chosen from praiseState, so both praise and praiseState changes touch it.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.pariseNumber, itemPraise);
        }
        if ((dirtyFlags & 0x5001L) != 0) {
            // A praiseState of "1" selects tv_praise_success; any other number, or no state,
            // selects tv_praise.
            com.calrotor.ydacommunity.util.ImageHelper.loadImage(this.pariseNumber, praiseStateInt1);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case copies the fields into locals before use and does nothing while no adapter is
        // set; item may still be null when it is passed on.
        switch(sourceId) {
            // Root row click: opens the item with its list position.
            case 1: {
                // localize variables for thread safety
                // item
                com.calrotor.ydacommunity.model.UserMessageBoard item = mItem;
                // position
                int position = mPosition;
                // adapter
                com.calrotor.ydacommunity.TopicPackAge.ReplyAdapter adapter = mAdapter;
                // adapter != null
                boolean AdapterNotNull = false;
                // adapter != null
                AdapterNotNull = (adapter) != (null);
                if (AdapterNotNull) {
                    adapter.itemclick(item, position);
                }
                break;
            }
            // Avatar click: asks the adapter to show the poster's details.
            case 2: {
                // localize variables for thread safety
                // item
                com.calrotor.ydacommunity.model.UserMessageBoard item = mItem;
                // adapter
                com.calrotor.ydacommunity.TopicPackAge.ReplyAdapter adapter = mAdapter;
                // adapter != null
                boolean AdapterNotNull = false;
                // adapter != null
                AdapterNotNull = (adapter) != (null);
                if (AdapterNotNull) {
                    adapter.goUserDetails(item);
                }
                break;
            }
            // Praise area click: also hands over the clicked view so the adapter can act on it.
            case 3: {
                // localize variables for thread safety
                // adapter != null
                boolean AdapterNotNull = false;
                // item
                com.calrotor.ydacommunity.model.UserMessageBoard item = mItem;
                // adapter
                com.calrotor.ydacommunity.TopicPackAge.ReplyAdapter adapter = mAdapter;
                // adapter != null
                AdapterNotNull = (adapter) != (null);
                if (AdapterNotNull) {
                    adapter.clickDianZan(item, callbackArg_0);
                }
                break;
            }
            // Comment area click: calls the same itemclick as the root row, with item and
            // position.
            case 4: {
                // localize variables for thread safety
                // item
                com.calrotor.ydacommunity.model.UserMessageBoard item = mItem;
                // position
                int position = mPosition;
                // adapter
                com.calrotor.ydacommunity.TopicPackAge.ReplyAdapter adapter = mAdapter;
                // adapter != null
                boolean AdapterNotNull = false;
                // adapter != null
                AdapterNotNull = (adapter) != (null);
                if (AdapterNotNull) {
                    adapter.itemclick(item, position);
                }
                break;
            }
            // Share area click: passes only the item.
            case 5: {
                // localize variables for thread safety
                // adapter != null
                boolean AdapterNotNull = false;
                // adapter
                com.calrotor.ydacommunity.TopicPackAge.ReplyAdapter adapter = mAdapter;
                // item
                com.calrotor.ydacommunity.model.UserMessageBoard item = mItem;
                // adapter != null
                AdapterNotNull = (adapter) != (null);
                if (AdapterNotNull) {
                    adapter.fenxiangClick(item);
                }
                break;
            }
        }
    }
    /**
     * Uses the default binding component and builds a row that is not attached to a parent.
     */
    public static LayoutreplyitemBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutreplyitemBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with a null parent, so layout params from a parent are not applied; bind then
        // checks the root tag.
        return bind(inflater.inflate(R.layout.layoutreplyitem, null, false), bindingComponent);
    }
    public static LayoutreplyitemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutreplyitemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Lets DataBindingUtil inflate the layout and create this binding, optionally attaching it
        // to root.
        return android.databinding.DataBindingUtil.<LayoutreplyitemBinding>inflate(inflater, R.layout.layoutreplyitem, root, attachToRoot, bindingComponent);
    }
    public static LayoutreplyitemBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutreplyitemBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The tag identifies the first variant of this layout; a view from any other layout, or
        // one with no tag, is rejected with a RuntimeException before any cast.
        if (!"layout/layoutreplyitem_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutreplyitemBinding(bindingComponent, view);
    }
}
