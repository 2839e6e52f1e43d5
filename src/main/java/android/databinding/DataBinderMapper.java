/*
 * Resolves a layout resource id or a root view tag to the binding class for that layout, and turns
 * binding-variable ids back into names. Two layouts have bindings here: the topic details screen
 * and the reply list item; any other id or tag gets null or 0.
 */
package android.databinding;

import android.view.View;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.databinding.ActivityTopicDetailsBinding;
import com.calrotor.ydacommunity.databinding.LayoutreplyitemBinding;

/**
 * Maps the app's binding layouts to their binding classes (generated per app by the data binding
 * compiler; the runtime library calls it).
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 19;

    /**
     * Indexed by binding-variable id, so entry 0 is "_all". The array has 34 names: id 33 gives
     * "userRemark" and id 34 is out of range.
     */
    private static final String[] BR_NAMES = {"_all", "adapter", "boardtime", "city", "click", "comments", "content", "contentStr", "createTime", "files", "friend", "headerpic", "id", "isPraise", "isboy", "item", "name", "nickName", "noRead", "position", "praise", "praiseState", "send_type", "serialversionuid", "setOncLick", "sex", "topic", "topicdetailsbean", "toppic", "toptxt", "typename", "userFace", "userId", "userRemark"};

    public DataBinderMapper() {
    }

    /**
     * Matches the layout id against the two known layouts and binds the existing view hierarchy
     * with the given component. Any other layout id returns null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_topic_details) {
            return ActivityTopicDetailsBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.layoutreplyitem) {
            return LayoutreplyitemBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Always returns null, so a layout with several root views never gets a binding from this
     * mapper.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Tags have the form "layout/<name>_0". An unknown tag returns 0, which is not a valid
     * resource id.
     */
    int getLayoutId(String tag) {
        if ("layout/activity_topic_details_0".equals(tag)) {
            return R.layout.activity_topic_details;
        }
        if ("layout/layoutreplyitem_0".equals(tag)) {
            return R.layout.layoutreplyitem;
        }
        return 0;
    }

    /**
     * Checks both ends of the range, so a negative or too-large id gives null instead of throwing.
     */
    String convertBrIdToString(int id) {
        return id < 0 || id >= BR_NAMES.length ? null : BR_NAMES[id];
    }
}
