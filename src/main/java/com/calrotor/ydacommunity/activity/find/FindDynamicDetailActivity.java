/*
 * Shows the detail page for one feed post: the post header, its pictures, its comment list, an
 * add-friend action and a comment box with an emoji panel. onCreate wires everything in a fixed
 * order: views are injected, the post is read from the intent extra "info", the header is built
 * and added to the list, and only then are the adapter, listeners and first comment fetch set up.
 * The comment list is a single list object shared with FindDynamicCommentAdapter; fetches clear
 * and refill it in place. The comment box stores the reply target in two view tags, which item
 * clicks change and doComment sends to the server.
 */
package com.calrotor.ydacommunity.activity.find;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.adapter.FindDynamicCommentAdapter;
import com.calrotor.ydacommunity.adapter.FindDynamicImagesAdapter;
import com.calrotor.ydacommunity.model.MessageBoardCommentModel;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.CircleImageView;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.MoreTextView;
import com.calrotor.ydacommunity.view.gridview.NoScrollGridView;
import com.calrotor.ydacommunity.view.listview.PinnedHeaderListView;
import com.calrotor.ydacommunity.view.listview.ShowCallBack;
import com.calrotor.ydacommunity.view.picviewpager.PicViewpagerPopup;
import com.calrotor.ydacommunity.view.smilies.SmiliesUtilities;
import com.calrotor.ydacommunity.view.smilies.SmiliesWindowBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现动态详情
 */

@ContentView(R.layout.community_find_dynamic_detail_activity)
public class FindDynamicDetailActivity extends BaseActivity implements ShowCallBack {
    /**
     * Top bar views; setView shows the left one and titles the bar, and the right one is not
     * touched here.
     */
    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.headerface)
    private CircleImageView headerface;
    @ViewInject(R.id.userid)
    private TextView userid;
    @ViewInject(R.id.infocity)
    private MoreTextView infocity;
    @ViewInject(R.id.csg_images)
    private NineGridImageView csgImages;
    @ViewInject(R.id.iv_center)
    private ImageView iv_center;
    @ViewInject(R.id.boardtime)
    private TextView boardtime;
    @ViewInject(R.id.listview)
    private PinnedHeaderListView listview;
    /**
     * Comment adapter built in onCreate over the same list object as the field below, so in-place
     * changes to that list show up after notifyDataSetChanged.
     */
    private FindDynamicCommentAdapter adapter;
    /**
     * The post being shown, taken from the intent extra "info"; nearly every method reads it, so
     * it must be set before the header, the edit box or any request is built.
     */
    private UserMessageBoard info;

    @ViewInject(R.id.smilies_window)
    private View smilies_window;
    @ViewInject(R.id.rg_smilies)
    private RadioGroup rg_smilies;
    @ViewInject(R.id.vp_smilies)
    private ViewPager vp_smilies;
    @ViewInject(R.id.et_comment)
    private EditText et_comment;
    @ViewInject(R.id.tv_comment_send)
    private TextView tv_comment_send;
    private ImageLoader imageLoader;
    /**
     * Comment models, always replaced as a whole by buildCommentList; raw type because it is
     * filled from a parsed array of MessageBoardCommentModel.
     */
    private List list;
    private InputMethodManager imm;
    /**
     * Add-friend button and its row, found in the header layout by buildHeader rather than
     * injected, so they are null until buildHeader runs.
     */
    private TextView addFriend;
    private ImageView isFriend_img;
    private TextView tv_praise;
    private TextView tv_comment;
    private RelativeLayout addFriend_Rel;
    /**
     * Login snapshot taken once in buildHeader; the add-friend click uses this copy, while
     * doComment and buildCommentList read UserData again.
     */
    private User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewUtils.inject must run before setView and every later step, because the injected view
        // fields are null until then.
        super.onCreate(savedInstanceState);
        ViewUtils.inject(context);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setView();
        imageLoader = AnimeUtil.getImageLoad();
        // The intent must be read before initEditText and buildHeader, which both dereference
        // info.
        getIntentData();
        initEditText();
        // The list is created before the adapter so both hold the same instance.
        list = new ArrayList();
        // The header is added before setAdapter below, which older platform ListView versions
        // require for header views.
        buildHeader();
        SmiliesWindowBuilder.buidSmiliesWindow(this, rg_smilies, vp_smilies, et_comment);
        adapter = new FindDynamicCommentAdapter(context, list, info, this);
        listview.setOnScrollListener(adapter);
        listview.setAdapter(adapter);
        listview.setShowCallBack(this);
        // setListener comes after buildHeader because it attaches a listener to addFriend, which
        // buildHeader assigns.
        setListener();
        // First comment load; later loads come from queryByTag and a successful doComment.
        buildCommentList();
    }

    private void setHeader() {
        Picasso.with(context).load(info.getUserFace()).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(headerface);
        userid.setText(info.getUserId());
        infocity.setText(info.getCity());
        infocity.setImag(info.getSex().equals("True") ? R.drawable.community_boy : R.drawable.community_girl);
        boardtime.setText(getTime(info));
        String fileStr = info.getFiles();
        if (!Util.isNull(fileStr)) {
            String[] pics = fileStr.split("\\|,\\|");
            final ArrayList<String> arrayList = new ArrayList<>();
            for (int i = 0; i < pics.length; i++) {
                arrayList.add(pics[i]);
            }
            if (arrayList.size() != 0) {
                csgImages.setAdapter(new NineGridImageViewAdapter<String>() {

                    @Override
                    protected void onDisplayImage(Context context, ImageView
                            imageView, String originalPic) {
                        Log.e("图片加载", "图片地址" + originalPic);

                        if (!Util.isNull(originalPic)) {
                            Log.e("图片加载1", "图片显示" + originalPic);
                            csgImages.setVisibility(View.VISIBLE);
                            Picasso.with(context).load(originalPic).placeholder(R.drawable.ic_launcher).into(imageView);
                        }
                    }

                    @Override
                    protected ImageView generateImageView(Context context) {
                        return super.generateImageView(context);
                    }

                    @Override
                    protected void onItemImageClick(Context context, ImageView
                            imageView, int index, List<String> list) {
                        if (context != null) {
                            // 弹出查看大图
                            new PicViewpagerPopup(context, arrayList, index, true, null);
                        }
                    }
                });
                csgImages.setImagesData(arrayList);
            }

        } else {
            csgImages.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an empty string when the post has no creation time, otherwise the relative time that
     * Util.friendly_time gives.
     */
    public String getTime(UserMessageBoard info) {
        return Util.isNull(info.getCreateTime()) ? "" : Util.friendly_time(info.getCreateTime());
    }

    private void setView() {
        top_left.setVisibility(View.VISIBLE);
        top_center.setText("评论");
    }

    /**
     * Casts the serializable extra; a missing extra leaves info null and the later steps in
     * onCreate fail on it.
     */
    private void getIntentData() {
        this.info = (UserMessageBoard) getIntent().getSerializableExtra("info");
    }

    /**
     * Opens the poster's profile with a NearbyInfo filled from the post and empty strings
     * elsewhere. Integer.parseInt on the post id and on getNoRead throws NumberFormatException if
     * either is not a plain integer, so both must be numeric strings.
     */
    public void goUserDetails(UserMessageBoard info) {
        NearbyInfo nInfo = new NearbyInfo(
                Integer.parseInt(info.getId()),
                info.getUserId(),
                "",
                info.getUserFace(),
                "",
                "",
                info.getNickName(),
                "",
                "",
                "",
                "",
                info.getSex(),
                "",
                info.getCity(),
                "",
                "",
                Integer.parseInt(info.getNoRead()),
                "",
                "",
                info.getUserRemark(),
                info.getLat(),
                info.getLon(),
                "",
                info.getUserRemark(),
                info.getNickName(),
                info.getName(),
                "",
                "",
                info.getUserId(),
                true,
                info.getUserId()
        );
        Util.showIntent(this, FriendsInformationActivity.class, new String[]{"info"}, new Serializable[]{nInfo});
    }

    /**
     * 初始化文本框
     */
    private void initEditText() {
        // Resets the box to a plain comment on the post: tag -7 is sent as "reply" and tag -8 as
        // "toUserId" by doComment, so "-1" with the poster's id targets the post itself.
        et_comment.setText("");
        et_comment.setHint("随便说点什么吧!");
        et_comment.setTag(-7, "-1");
        et_comment.setTag(-8, info.getUserId());
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // Position 0 is the header view added in buildHeader, so tapping it switches back to a
        // plain comment, and comment rows are offset by one.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    initEditText();
                }
                // For example, tapping position 3 replies to list.get(2); no reply is set while
                // the adapter reports praise mode.
                if (list.size() > 0 && position > 0) {
                    boolean praise = adapter.isPraise();
                    if (!praise) {
                        MessageBoardCommentModel data = (MessageBoardCommentModel) list.get(position - 1);
                        et_comment.setTag(-7, data.getId());
                        et_comment.setTag(-8, data.getUserId());
                        // The hint shows the remark if there is one, otherwise the user id as
                        // Util.getNo_pUserId formats it.
                        if (!Util.isNull(data.getUserRemark())) {
                            et_comment.setHint("回复" + data.getUserRemark() + "：");
                        } else
                            et_comment.setHint("回复" + Util.getNo_pUserId(data.getUserId()) + "：");
                    }
                }
            }
        });

        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the login snapshot from buildHeader, so a login made after the page opened
                // is not seen here.
                if (user == null) {
                    Util.show("对不起，请先登录！");
                    return;
                }

                // 添加好友
                Map<String, String> map = new HashMap<>();
                map.put("userId", user.getUserId());
                map.put("md5Pwd", user.getMd5Pwd());
                map.put("friendUserId", info.getUserId());

                // After any non-empty response the server's message is shown and the button is set
                // to "等待同意" and made unclickable, whatever that message says.
                NewWebAPI.getNewInstance().getWebRequest("/Friend.aspx?call=addFriend", map, new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);

                        if (Util.isNull(result)) {
                            Util.show("网络异常，请重试！");
                        } else {

                            JSONObject json = JSON.parseObject(result.toString());
                            Util.show(json.getString("message"));
                            addFriend.setText("等待同意");
                            addFriend.setClickable(false);
                        }
                    }
                });

            }


        });
    }

    /**
     * Inflates the post header row (face, user, city, time, text and pictures), adds it as the
     * list's first row, and checks friend status to hide the add-friend row on the user's own
     * post.
     */
    private void buildHeader() {
        View view = LayoutInflater.from(context).inflate(R.layout.community_find_dynamic_detail_item2, null);
        addFriend = (TextView) view.findViewById(R.id.addFriend);
        addFriend_Rel = (RelativeLayout) view.findViewById(R.id.addFriend_Rel);
        View bottom = view.findViewById(R.id.message_board_frame_item_bottom);
        ImageView message_board_face = (ImageView) view.findViewById(R.id.message_board_face);
        ImageView one_image = (ImageView) view.findViewById(R.id.one_image);
        LinearLayout message_board_item = (LinearLayout) view.findViewById(R.id.message_board_item);
        TextView message_board_message = (TextView) view.findViewById(R.id.message_board_message);
        TextView message_board_time = (TextView) view.findViewById(R.id.message_board_time);
        TextView message_board_userId = (TextView) view.findViewById(R.id.message_board_userId);
        isFriend_img = (ImageView) view.findViewById(R.id.isFriend_img);
        TextView message_board_city = (TextView) view.findViewById(R.id.message_board_city);
        NoScrollGridView csg_images = (NoScrollGridView) view.findViewById(R.id.csg_images);
        // The item layout's bottom bar is hidden and its margins are zeroed so the row fits as a
        // page header.
        bottom.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        message_board_item.setPadding(0, 0, 0, 10);
        message_board_item.setLayoutParams(params);
        AnimeUtil.getImageLoad().displayImage(info.getUserFace(), message_board_face, AnimeUtil.getImageRoundOption());
        // The face tap plays the grow animation first and opens the profile only when it ends,
        // passing just the user id and face.
        message_board_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimeUtil.startAnimation(context, v, R.anim.small_2_big, new AnimeUtil.OnAnimEnd() {
                    @Override
                    public void start() {
                    }

                    @Override
                    public void repeat() {
                    }

                    @Override
                    public void end() {
                        NearbyInfo nInfo = new NearbyInfo();
                        nInfo.setUserId(info.getUserId());
                        nInfo.setUserFace(info.getUserFace());
                        Util.showIntent(context, FriendsInformationActivity.class, new String[]{"info"}, new Serializable[]{nInfo});
                    }
                });
            }
        });
        // 显示名：备注 > 昵称 > 姓名 > 用户ID
        String displayName = info.getUserRemark();
        if (Util.isNull(displayName)) {
            displayName = info.getNickName();
            if (Util.isNull(displayName)) {
                displayName = info.getName();
                if (Util.isNull(displayName)) {
                    displayName = Util.getNo_pUserId(info.getUserId());
                }
            }
        }
        displayName = Util.getNo_pUserId(displayName);
        Log.e("用户名", displayName);
        // The user id line always shows Util.getNo_pUserId of the poster's id.
        message_board_userId.setText(Util.getNo_pUserId(info.getUserId()));
        String come = "来自";
        // A missing city or the literal text "null" both fall back to "互动社区", so the line reads
        // "来自互动社区".
        if (Util.isNull(info.getCity()) || info.getCity().equals("null")) {
            come = come + "互动社区";
        } else come = come + info.getCity();
        message_board_city.setText(come);
        message_board_time.setText(Util.friendly_time(info.getCreateTime()));
        // Two leading tabs indent the text before emoji codes are swapped for images.
        message_board_message.setText(SmiliesUtilities.getInstance().replace("\t\t" + info.getContent()));
        if (Util.isNull(info.getFiles())) {
            csg_images.setVisibility(View.GONE);
            one_image.setVisibility(View.GONE);

        } else {
            // Picture URLs are joined by the literal "|,|"; for example "a.jpg|,|b.jpg" gives two
            // entries.
            String[] files = info.getFiles().split("\\|,\\|");
            final List<String> pictureUrls = new ArrayList();

            //多图片替换
            if (files.length > 1) {
                for (int i = 0; i < files.length; i++) {
                    String newUrl = files[i];
                    if (files[i].contains("mood_")) {
                        newUrl = files[i].replace("mood_", "");
                    }
                    pictureUrls.add(newUrl);
                }
            } else {
                // 单图片
                pictureUrls.add(files[0]);
            }

            // One picture shows in a single image view instead of the grid; tapping it opens the
            // viewer with the extra tag "onePic_NotRecycle".
            if (pictureUrls.size() == 1) {
                csg_images.setVisibility(View.GONE);
                one_image.setVisibility(View.VISIBLE);
                imageLoader.displayImage(pictureUrls.get(0).toString(), one_image, AnimeUtil.getImageOption());
                one_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add(pictureUrls.get(0).toString());
                        List<String> listTAG = new ArrayList<>();
                        listTAG.add("onePic_NotRecycle");
                        new PicViewpagerPopup(context, arrayList, 0, true, listTAG);
                    }
                });
            }
            // The grid width comes from screen width minus 30dp, split in thirds with integer
            // division: with 1080 px and a density of 3, (1080 - 90) / 3 = 330, so two columns are
            // 660 px and three are 990 px.
            if (pictureUrls.size() > 1) {
                FindDynamicImagesAdapter adapter = new FindDynamicImagesAdapter(context, pictureUrls);

                csg_images.setAdapter(adapter);
                // Two or four pictures use a 2 by 2 layout; three and five or more use three
                // columns.
                if (pictureUrls.size() == 2 || pictureUrls.size() == 4) {
                    csg_images.setNumColumns(2);
                    csg_images.getLayoutParams().width = (Util.getScreenWidth() - Util.dpToPx(30)) / 3 * 2;
                } else {
                    csg_images.getLayoutParams().width = (Util.getScreenWidth() - Util.dpToPx(30)) / 3 * 3;
                    csg_images.setNumColumns(3);
                }
                csg_images.setVisibility(View.VISIBLE);
                csg_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The viewer gets a new split of the raw file string, so its URLs keep any
                        // "mood_" part removed for the grid, and the tapped position maps one to
                        // one.
                        String[] pics = info.getFiles().split("\\|,\\|");
                        final ArrayList<String> arrayList = new ArrayList<>();
                        for (int i = 0; i < pics.length; i++) {
                            arrayList.add(pics[i]);
                        }

                        new PicViewpagerPopup(context, arrayList, position, true, null);
                    }
                });

            }
        }

        listview.addHeaderView(view);
        // The user is read here and kept in the field for the add-friend click.
        user = UserData.getUser();
        if (user != null) {
            Map<String, String> map = new HashMap<>();
            map.put("userId", user.getUserId());
            map.put("md5Pwd", user.getMd5Pwd());
            map.put("toUserId", info.getUserId());

            // The only effect of the response here is hiding the add-friend row when the post's
            // user id equals the logged-in user's id.
            NewWebAPI.getNewInstance().getWebRequest("/Friend.aspx?call=searchFriendStatus", map, new WebRequestCallBack() {
                @Override
                public void success(Object result) {
                    super.success(result);

                    JSON.parseObject(result.toString()).getString("message");
                    // 自己的动态不显示加好友
                    if (info.getUserId().equals(user.getUserId())) {
                        addFriend_Rel.setVisibility(View.GONE);
                    }
                }
            });

        }
    }


    /**
     * One click handler for the header face, the emoji button and the send button, bound by the
     * xUtils annotation during inject.
     */
    @OnClick({R.id.headerface, R.id.smille, R.id.tv_comment_send})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.headerface:
                goUserDetails(info);
                break;
            case R.id.smille:
                // The keyboard is hidden first so it does not overlap the emoji panel, which is
                // toggled only after the animation ends.
                imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
                AnimeUtil.startAnimation(context, v, R.anim.small_2_big, new AnimeUtil.OnAnimEnd() {
                    @Override
                    public void start() {
                    }

                    @Override
                    public void repeat() {
                    }

                    @Override
                    public void end() {
                        if (smilies_window.getVisibility() == View.VISIBLE) smilies_window.setVisibility(View.GONE);
                        else smilies_window.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case R.id.tv_comment_send:
                doComment();
                break;
        }
    }

    /**
     * Fetches the first page of at most 30 comments for this post, sending an empty loginUser when
     * nobody is logged in. Anything other than code 200 only shows a toast and leaves the list
     * unchanged.
     */
    public void buildCommentList() {
        User user = UserData.getUser();
        Map<String, String> map = new HashMap<>();
        map.put("mid", info.getId());
        map.put("page", "1");
        map.put("size", "30");
        if (!Util.isNull(user)) {
            map.put("loginUser", user.getUserId());
        } else {
            map.put("loginUser", "");
        }

        NewWebAPI.getNewInstance().getWebRequest("/Mood.aspx?call=getMoodComment", map, new WebRequestCallBack() {

            @Override
            public void success(Object result) {
                super.success(result);
                if (Util.isNull(result)) {
                    Util.show("网络异常，请重试");
                } else {
                    JSONObject json = JSON.parseObject(result.toString());
                    if (200 != json.getIntValue("code")) {
                        Util.show("网络异常，请重试");
                    } else {
                        String arrlist = json.getString("list");

                        List<MessageBoardCommentModel> resultList = JSON.parseArray(arrlist, MessageBoardCommentModel.class);
                        // Clearing and refilling the shared list in place keeps the adapter's
                        // reference valid; praise and load flags are reset before the redraw.
                        list.clear();
                        list.addAll(resultList);
                        adapter.setPraise(false);
                        adapter.setLoad(false);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Only tag 2 reloads the comments; all other tags are ignored.
     */
    @Override
    public void queryByTag(int tag) {
        switch (tag) {
            case 2:
                buildCommentList();
                break;
        }

    }


    /**
     * Sends the box text as a comment, or as a reply when tag -7 holds a comment id set by an item
     * click. Empty text and a missing login are stopped with a toast before any request.
     */
    private void doComment() {
        if (Util.isNull(et_comment.getText().toString())) {
            Util.show("评论不能为空哦！");
        } else if (UserData.getUser() == null) {
            Util.show("对不起，请先登录！");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("userId", UserData.getUser().getUserId());
            map.put("md5Pwd", UserData.getUser().getMd5Pwd());
            map.put("message", et_comment.getText().toString());
            map.put("mid", info.getId());
            // 回复评论
            map.put("reply", et_comment.getTag(-7) + "");
            map.put("toUserId", et_comment.getTag(-8) + "");
            NewWebAPI.getNewInstance().getWebRequest("/Mood.aspx?call=publishComment", map, new WebRequestCallBack() {

                @Override
                public void success(Object result) {
                    super.success(result);

                    if (!Util.isNull(result)) {
                        JSONObject json = JSON.parseObject(result.toString());
                        // Success is recognised only by "评论成功" in the message; then the list is
                        // reloaded and the box reset to a plain comment, while any other reply
                        // leaves the text in place.
                        if (json.getString("message").contains("评论成功")) {
                            buildCommentList();
                            initEditText();
                        }
                    }
                }
            });
        }
    }
}
