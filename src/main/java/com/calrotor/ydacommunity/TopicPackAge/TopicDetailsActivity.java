/*
 * Screen for one topic: a collapsing header shows the topic's picture and text, and a
 * pull-to-refresh list below shows the topic's posts page by page. Requests go from here to
 * TopicDetailsVM to ReplyNetData; results come back through TopicDetailsVM into ReplyAdapter, and
 * completion returns here to stop the list's spinners. page holds the last page asked for: refresh
 * resets it to 1 and each load-more advances it.
 */
package com.calrotor.ydacommunity.TopicPackAge;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrotor.ydacommunity.BR;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.find.FindDynamicAddActivity;
import com.calrotor.ydacommunity.databinding.ActivityTopicDetailsBinding;
import com.calrotor.ydacommunity.model.Topic;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.view.RecyclerViewSpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicDetailsActivity extends AppCompatActivity implements ITopicDetailsView, XRecyclerView.LoadingListener {
    /**
     * Intent extra key; onCreate reads the same literal string.
     */
    public static String TopicDetailsTitle = "TopicDetailsTitle";
    TopicDetailsVM topicDetailsVM;
    ReplyAdapter replyAdapter;
    /**
     * Shared with ReplyAdapter, which changes it in place on each load.
     */
    List<UserMessageBoard> mList = new ArrayList<>();
    String typeid = "";
    Topic topic;
    /**
     * Last page requested; starts at 1 to match the first load in onCreate.
     */
    int page = 1;


    ActivityTopicDetailsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding= DataBindingUtil.setContentView(this,R.layout.activity_topic_details);
        // The Topic extra must be present, as every following step reads it.
        topic = (Topic) getIntent().getSerializableExtra("TopicDetailsTitle");

        // Must run before TopicDetailsVM is built, since it creates replyAdapter, which the view
        // model keeps.
        initRecyclerView();
        topicDetailsVM = new TopicDetailsVM(this,replyAdapter);
        // The constructor's second argument fills toptxt, but the setters below replace it with
        // the bare type name and put the tagged text in contentStr. Example: type "Run" and
        // content "hi" end as toptxt "Run" and contentStr "#Run#\n\nhi".
        TopicDetailsBean topicDetailsBean=new TopicDetailsBean(topic.getPicurl(),"#"+topic.getTypename()+"#\n\n"+ topic.getContent());
        binding.setVariable(BR.topicdetailsbean,topicDetailsBean);
        binding.setVariable(BR.topic,this);
        topicDetailsBean.setToptxt(topic.getTypename());//话题文字
        topicDetailsBean.setContentStr("#"+topic.getTypename()+"#\n\n"+topic.getContent());
        typeid = topic.getId();//话题ID
        topicDetailsBean.setToppic(topic.getPicurl());

        // First page load; rows reach replyAdapter through topicDetailsVM.
        topicDetailsVM.getNetData(1,typeid);


        // tv is visible only while the app bar is fully collapsed and hidden when fully expanded;
        // other states leave it as it was.
        binding.appbar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onOffsetChangedWithState(AppBarLayout appBarLayout, State state, int verticalOffset) {

            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state,int verticalOffset) {
                if (state == State.EXPANDED) {
                    // 展开状态
                    binding.tv.setVisibility(View.INVISIBLE);
                } else if (state == State.COLLAPSED) {
                    // 折叠状态
                    binding.tv.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    private void initRecyclerView() {
        replyAdapter=new ReplyAdapter(this,mList);
//        设置样式
        binding.replyRv.setRefreshProgressStyle(2);
        binding.replyRv.setLoadingMoreProgressStyle(2);
//        设置监听
        binding.replyRv.setLoadingListener(this);
//        设置方向
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.replyRv.setLayoutManager(linearLayoutManager);
//        设置适配器
        binding.replyRv.setAdapter(replyAdapter);
//        设置分割线
        HashMap<String, Integer> map = new HashMap<>();
        map.put("top_decoration", 10);
        map.put("bottom_decoration", 10);
        map.put("left_decoration", 20);
        map.put("right_decoration", 20);
        binding.replyRv.addItemDecoration(new RecyclerViewSpacesItemDecoration(map));
    }
    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1, which TopicDetailsVM treats as a full replace.
        page=1;
        topicDetailsVM.getNetData(page,typeid);
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request and kept whatever the outcome.
        page++;
        topicDetailsVM.getNetData(page,typeid);
    }


    @Override
    public void loadStart(int loadType) {

    }

    @Override
    public void loadComplete() {
        // Stops both the refresh and the load-more spinners, since this single callback follows
        // either kind of load.
        Log.e("结束","数据加载成功");
        binding.replyRv.loadMoreComplete();
        binding.replyRv.refreshComplete();
    }

    @Override
    public void loadFailure(String string) {
        // Stops the same spinners as loadComplete.
        binding.replyRv.loadMoreComplete();
        binding.replyRv.refreshComplete();
    }


    //    跳转发表心情界面
    public void gosendState(){
        // Opens the post composer with the current topic as the "topic" extra.
        Intent intent=new Intent(this, FindDynamicAddActivity.class);
        intent.putExtra("topic", topic);
        startActivity(intent);
    }


}
