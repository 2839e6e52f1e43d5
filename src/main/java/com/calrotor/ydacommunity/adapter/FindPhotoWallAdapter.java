/*
 * Shows album pictures as square image cells and, by the adapter's type, wires what tapping a cell
 * does. Each getView call builds a new ImageView sized by the shared params and loads the
 * picture's server URL into it. Type 0 opens a swipeable pager over every picture in the list, and
 * a long press offers to open the poster's profile. Type 1 opens the photo detail screen only when
 * the album's mode and the isMyFriend flag allow it. isMyFriend is read at click time, so
 * setMyFriend can be called after the cells are bound.
 */
package com.calrotor.ydacommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.activity.set.SetPhotoDetailActivity;
import com.calrotor.ydacommunity.model.AlbumsInfo;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.Web;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomDialog;
import com.calrotor.ydacommunity.view.picviewpager.PicViewpagerPopup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FindPhotoWallAdapter extends NewBaseAdapter {
    /**
     * One shared size object for all cells, computed once in the constructor.
     */
    private AbsListView.LayoutParams params;

    public boolean isMyFriend() {
        return isMyFriend;
    }

    public void setMyFriend(boolean isMyFriend) {
        this.isMyFriend = isMyFriend;
    }

    /**
     * Chooses the click behaviour in getView: 0 for the picture pager, 1 for album detail, and any
     * other value leaves cells without listeners.
     */
    private int type;
    private boolean isMyFriend;

    public FindPhotoWallAdapter(Context context, List list, int type) {
        super(context, list);
        this.type = type;
        // Four cells share the screen width less 30dp, with integer division: a 1080px screen with
        // dpToPx(30) returning 90 gives (1080 - 90) / 4 = 247px per side.
        int width = (Util.getScreenWidth() - Util.dpToPx(30)) / 4;
        params = new AbsListView.LayoutParams(width,width);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rebuilt from the whole list on every call, so the pager always gets URLs in the list's
        // current order.
        final List<String> listToString = listToStringArray(list);
        // The recycled view is not reused; each position gets a fresh ImageView.
        convertView = new ImageView(context);
        final AlbumsInfo info = (AlbumsInfo) list.get(position);
        convertView.setLayoutParams(params);
        // Every "s_" in the picture path is removed before loading, so "a/s_1.jpg" loads as
        // "a/1.jpg".
        AnimeUtil.getImageLoad().displayImage("http://" + Web.imgServer
                + info.getPicture().replace("s_", ""),
                ((ImageView) convertView), AnimeUtil.getImageOption());
        switch (type){
            case 0:
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        new PicViewpagerPopup(context,listToString,
                                position, true,null);
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        new CustomDialog("照片墙","是否去查看发布者信息？",context,"取消","确定",null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Reads the list again at click time rather than using the
                                        // info captured when the cell was bound.
                                        AlbumsInfo aInfo = (AlbumsInfo) list.get(position);
                                        // Only the user id is filled in; that is all the profile
                                        // screen receives.
                                        NearbyInfo info = new NearbyInfo();
                                        info.setUserId(aInfo.getUserId());
                                        Util.showIntent(context,FriendsInformationActivity.class,new String[]{"info"},
                                                new Serializable[]{info});
                                    }
                                }
                        ).show();
                        // The long press is consumed, so the click listener does not also run
                        // when the finger lifts.
                        return true;
                    }
                });
                break;
            case 1:
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String mode = info.getMode();
                        String userId = info.getUserId();
                        User user = UserData.getUser();
                        boolean isMyself = false;
                        // isMyself stays false when nobody is logged in or the ids differ.
                        if (user != null && user.getUserId().equals(userId)) {
                            isMyself = true;
                        }
                        // Mode "0" always opens the detail screen, "1" opens it only for friends,
                        // "2" shows a notice, and any other mode does nothing.
                        if (mode.equals("0")) {
                            Util.showIntent(context, SetPhotoDetailActivity.class, new String[]{"info", "isMyself"}, new Serializable[]{info, isMyself});
                        }
                        if (mode.equals("1")) {
                            if (isMyFriend) {
                                Util.showIntent(context, SetPhotoDetailActivity.class, new String[]{"info", "isMyself"}, new Serializable[]{info, isMyself});
                            } else {
                                Util.show("还未加对方为好友！");
                            }
                        }
                        if (mode.equals("2")) {
                            Util.show("此相册不对外公开！");
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Unlike the cell image, these URLs keep the path unchanged, with any "s_" left in place.
     */
    private List<String> listToStringArray(List list){
        List<String> arrayList = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            AlbumsInfo info = (AlbumsInfo) list.get(i);
            String picture = info.getPicture();
            String img = "http://" + Web.imgServer + picture;
            arrayList.add(img);
        }
        return arrayList;
    }
}
