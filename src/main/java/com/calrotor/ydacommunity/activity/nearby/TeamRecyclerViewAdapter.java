/*
 * Binds a list of NearbyInfo profiles into cards inflated from one layout. The type field switches
 * every card between the full swipe row ("列表") and a single image. Each bind fills the avatar,
 * display name, age, zodiac and constellation from the birthday, plus the gender icon, city,
 * flower count, last-login time, distance and signature. Missing fields get fixed fallbacks. The
 * row container and the image both carry their adapter position as a tag. The adapter is their
 * click listener and forwards each click, with that position, to the registered ItemOnclick
 * callback.
 */
package com.calrotor.ydacommunity.activity.nearby;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.squareup.picasso.Picasso;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.util.CircleImageView;
import com.calrotor.ydacommunity.util.ConstellationUtil;
import com.calrotor.ydacommunity.util.Util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class TeamRecyclerViewAdapter extends RecyclerView.Adapter<TeamRecyclerViewAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * The constructor stores the caller's list object itself, so rows reflect that list's current
     * contents.
     */
    private List<NearbyInfo> mlist;
    public ItemOnclick itemOnclick;
    private Context context;
    /**
     * Any value other than "列表" selects the image-only mode; setType does not refresh views by
     * itself.
     */
    private String type = "列表";

    public void setType(String type) {
        this.type = type;
    }

    public TeamRecyclerViewAdapter(Context context, List<NearbyInfo> mlist) {
        this.context = context;
        this.mlist = mlist;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_find_swipe_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (type.equals("列表")) {
            holder.swipe.setVisibility(View.VISIBLE);
            holder.im1.setVisibility(View.GONE);
        } else {
            holder.im1.setVisibility(View.VISIBLE);
            holder.swipe.setVisibility(View.GONE);
        }
        // These two sections stay hidden on every bind in this adapter.
        holder.esp_item.setVisibility(View.GONE);
        holder.nearby_random.setVisibility(View.GONE);

        // The position is stored at bind time; onClick reads it back with an int cast, so the tag
        // must stay an Integer.
        holder.friends_item.setTag(position);
        holder.im1.setTag(position);
        holder.friends_item.setOnClickListener(this);
        holder.im1.setOnClickListener(this);
        NearbyInfo listBean = mlist.get(position);
        // The same image goes into both the circular head and im1, so whichever mode is visible
        // shows it.
        if (!Util.isNull(listBean.getUserFace())) {

            Picasso.with(context)
                    .load(listBean.getUserFace())
                    .into(holder.lv_head);
            Picasso.with(context)
                    .load(listBean.getUserFace())
                    .into(holder.im1);
        } else {
            Picasso.with(context)
                    .load(R.drawable.community_image_head_rect)
                    .into(holder.lv_head);
            Picasso.with(context)
                    .load(R.drawable.community_image_head_rect)
                    .into(holder.im1);
        }
        // Fallback order is remark, then nickname, then name, then user id; Util.getNo_pUserId is
        // applied again below, so the user-id case passes through it three times.
        String name;
        name = listBean.getUserRemark();
        if (Util.isNull(name)) {
            name = listBean.getNickName();
            if (Util.isNull(name)) {
                name = listBean.getName();
                if (Util.isNull(name)) {
                    name = listBean.getUserId();
                    name = Util.getNo_pUserId(name);
                }
            }
        }
        name = Util.getNo_pUserId(name);
        holder.tv_name.setText(Util.getNo_pUserId(name));


        if (!TextUtils.isEmpty(listBean.getBirthday())) {
            Date date;
            try {
                // If the birthday is empty or fails to parse, the age, zodiac and constellation
                // views are not set and keep the recycled holder's earlier text.
                date = Configs.sdfDate.parse(listBean.getBirthday());
                // Date.getYear counts from 1900 and getMonth from 0; a date of 20 May 1990 gives
                // getYear()=90, so year 1990, and getMonth()=4, so month 5.
                int year = date.getYear() + 1900;
                holder.tv_age.setText(ConstellationUtil.date2age(year) + "岁");
                holder.tv_zodiak.setText(ConstellationUtil.date2Zodica(year));
                holder.tv_constellation.setText(ConstellationUtil.date2Constellation(
                        date.getMonth() + 1, date.getDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // An empty value shows the girl icon, any value containing "男" shows the boy icon, and
        // everything else shows the girl icon.
        if (TextUtils.isEmpty(listBean.getSex())) {
            holder.iv_gender.setImageResource(R.drawable.community_girl);
        } else {
            if (listBean.getSex().contains("男")) {
                holder.iv_gender.setImageResource(R.drawable.community_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.community_girl);
            }
        }
        // The literal text "null" is treated as missing, like an empty city.
        if (!TextUtils.isEmpty(listBean.getCity()) && !listBean.getCity().equals("null")) {
            holder.tv_city.setText(listBean.getCity());
        } else {
            holder.tv_city.setText("互动社区");
        }

        if (!TextUtils.isEmpty(listBean.getFlowers())) {
            holder.tv_flower_sum.setText(listBean.getFlowers());
        } else {
            holder.tv_flower_sum.setText("0");
        }

        String time = listBean.getLoginTime();

        if (!TextUtils.isEmpty(time)) {
            // Converts "yyyy/MM/dd HH:mm:ss" text to "yyyy-MM-dd HH:mm:ss" before
            // Util.getRecentTime reads it; a missing time becomes "".
            time = Util.formatDateTime("yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", time);
        } else
            time = "";

        String distance = "";
        distance = listBean.getDistance();
        DecimalFormat decimalFormat = null;
        try {
            decimalFormat = new DecimalFormat("0.0");
            // Parses the text exactly and rounds to one decimal, so "1.26" becomes "1.3"; a null
            // or non-numeric distance throws, is caught and leaves only "km" shown.
            distance = decimalFormat.format(new BigDecimal(distance));
        } catch (Exception e) {
            distance = "";
        }
        holder.tv_distance.setText(distance
                + "km");

        holder.tv_time.setText(Util.getRecentTime(time));

        if (!TextUtils.isEmpty(listBean.getSignature())) {
            holder.tv_signature.setText(listBean.getSignature());
        } else {
            holder.tv_signature.setText("这家伙很懒，还没有签名。");
        }

    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return mlist != null ? mlist.size() : 0;
    }

    @Override
    public void onClick(View v) {
        if (itemOnclick != null) {
            itemOnclick.setOnClickListener(v, (int) v.getTag());
        }
    }


    /**
     * Caches each row's view lookups once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView im1;
        SwipeLayout swipe;
        View nearby_random;
        View esp_item;
        View friends_item;
        CircleImageView lv_head;
        TextView tv_name;
        TextView tv_zodiak;
        TextView tv_constellation;
        ImageView iv_gender;
        TextView tv_age;
        TextView tv_city;
        TextView tv_flower_sum;
        TextView tv_time;
        TextView tv_distance;
        TextView tv_signature;
        TextView tv_rankList;

        public ViewHolder(View itemView) {
            super(itemView);
            im1 = (ImageView) itemView.findViewById(R.id.im1);
            swipe = (SwipeLayout) itemView.findViewById(R.id.swipe);
            nearby_random = itemView.findViewById(R.id.nearby_random);
            esp_item = itemView.findViewById(R.id.esp_item);
            friends_item = itemView.findViewById(R.id.friends_item);
            lv_head = (CircleImageView) itemView.findViewById(R.id.lv_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_zodiak = (TextView) itemView.findViewById(R.id.tv_zodiak);
            tv_constellation = (TextView) itemView.findViewById(R.id.tv_constellation);
            iv_gender = (ImageView) itemView.findViewById(R.id.iv_gender);
            tv_age = (TextView) itemView.findViewById(R.id.tv_age);
            tv_city = (TextView) itemView.findViewById(R.id.tv_city);
            tv_flower_sum = (TextView) itemView.findViewById(R.id.tv_flower_sum);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
            tv_signature = (TextView) itemView.findViewById(R.id.tv_signature);
            tv_rankList = (TextView) itemView.findViewById(R.id.tv_rankList);


        }
    }


    /**
     * Callback that receives the clicked view and the position stored in its tag.
     */
    public interface ItemOnclick {

        void setOnClickListener(View view, int position);

    }

    public void setItemOnclick(ItemOnclick itemOnclick) {
        this.itemOnclick = itemOnclick;
    }
}
