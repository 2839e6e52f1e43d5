/*
 * Binds a list of chat messages to recycled rows, drawing messages whose state is 3 on the left
 * with the peer's avatar and name, and every other state on the right with the current user's. For
 * each row, getView picks text, image, voice or file content from the message type and from
 * whether a file path is set. It also attaches per-row listeners for viewing images, playing voice
 * clips, downloading or opening files, opening a profile and showing a long-press dialog. Shared
 * state ties these together: picList feeds the image viewer and grows as image rows are drawn,
 * player keeps one clip playing at a time, and downloadNames carries a download's display name
 * from the tap to the completion callback, which renames the file and refreshes the list. When
 * setHashHeadPic has supplied a map, avatars and names come from it per sender; otherwise they
 * come from the single peer passed to the constructor.
 */
package com.calrotor.ydacommunity.activity.RongXin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.calrotor.ydacommunity.Player;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.adapter.NewBaseAdapter;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.TeamInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.util.CircleImageView;
import com.calrotor.ydacommunity.util.FileAccessor;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.ccp_phone.CCPAudioManager;
import com.calrotor.ydacommunity.view.dialog.CustomChatDialog;
import com.calrotor.ydacommunity.view.filebrowser.MimeTypesTools;
import com.calrotor.ydacommunity.view.picviewpager.PicViewpagerPopup;
import com.calrotor.ydacommunity.view.smilies.SmiliesUtilities;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class MessageChatAdapter extends NewBaseAdapter<IMChatMessageDetail> {
    //播放声音的动画
    private final static int TYPE_VOICE_PLAYING = 3;
    private final static int TYPE_VOICE_STOP = 4;

    /**
     * Paths of images shown in the full-screen viewer; getView appends each image message's path
     * the first time its row is drawn, and picClick opens the viewer at the matching index.
     */
    private List<String> picList;
    /**
     * Peer of a one-to-one chat: it supplies the left avatar and name while myuserFaces is null,
     * and the profile data and dialog title for state-3 messages.
     */
    private NearbyInfo nInfo;
    /**
     * Maps the last path segment of a download URL to the name the finished file is renamed to;
     * filled when a file row is tapped and read in onFileDownloadStatusCompleted.
     */
    private HashMap<String, String> downloadNames = new HashMap<>();


    /**
     * Member info keyed by sender account; while null the adapter works in one-to-one mode and
     * hides the name labels, and once set each row looks up its sender here.
     */
    Map<String, TeamInfo.ListBean> myuserFaces;

    private boolean isEarpiece = true;

    /**
     * The pics list is stored by reference, so image paths that getView appends also appear in the
     * caller's list.
     */
    public MessageChatAdapter(Context ctx, List<IMChatMessageDetail> data, List<String> pics, NearbyInfo friend) {
        super(ctx, data);
        this.picList = pics;
        this.nInfo = friend;

    }

    /**
     * Replaces the viewer list; image rows drawn afterwards append to the new list.
     */
    public void setPicList(List<String> list) {
        this.picList = list;
    }

    /**
     * A non-null map switches rows to per-sender avatars and visible name labels from the next
     * redraw on.
     */
    public void setHashHeadPic(Map<String, TeamInfo.ListBean> data) {
        this.myuserFaces = data;
    }

    /**
     * Reuses the inflated row and its ViewCache from the tag when a recycled view is passed in, so
     * the visibilities, texts and listeners below have to be set afresh for the current message.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e("重新加载", "从新");

        ViewCache vCache;
        // First use of this row: each child is found once and the holder is kept in the tag so
        // later binds skip findViewById.
        if (convertView == null) {
            vCache = new ViewCache();
            convertView = LayoutInflater.from(context).inflate(R.layout.community_friends_chat_item, null);
            vCache.receptionname = (TextView) convertView.findViewById(R.id.receptionname);
            vCache.sendname = (TextView) convertView.findViewById(R.id.sendname);
            vCache.iv_left = (CircleImageView) convertView.findViewById(R.id.iv_send_head_left);
            vCache.tvTime = (TextView) convertView.findViewById(R.id.tv_send_time);
            vCache.tvContent_left = (TextView) convertView.findViewById(R.id.tv_send_content_left);
            vCache.iv_right = (CircleImageView) convertView.findViewById(R.id.iv_send_head_right);
            vCache.tvContent_right = (TextView) convertView.findViewById(R.id.tv_send_content_right);

            vCache.voip_send_left = convertView.findViewById(R.id.rl_send_left);
            vCache.voip_send_right = convertView.findViewById(R.id.rl_send_right);

            vCache.iv_message_fail_left = (ImageView) convertView.findViewById(R.id.iv_message_fail_left);
            vCache.iv_voic_right = (ImageView) convertView.findViewById(R.id.iv_voic_right);

            vCache.iv_voic_left = (ImageView) convertView.findViewById(R.id.iv_voic_left);
            vCache.iv_image_left = (ImageView) convertView.findViewById(R.id.iv_image_left);
            vCache.iv_image_right = (ImageView) convertView.findViewById(R.id.iv_image_right);
            vCache.tv_voice_time_left = (TextView) convertView.findViewById(R.id.tv_voice_time_left);
            vCache.tv_voice_time_right = (TextView) convertView.findViewById(R.id.tv_voice_time_right);
            vCache.ll_image_right = convertView.findViewById(R.id.ll_image_right);

            vCache.ll_image_left = convertView.findViewById(R.id.ll_images_left);
            convertView.setTag(vCache);
        } else {
            vCache = (ViewCache) convertView.getTag();
        }

        // Each listener below captures this message, and they are rebound on every call, so a
        // recycled row acts on the message now at this position.
        final IMChatMessageDetail item = list.get(position);

        // Plays the clip only when the path names an existing local file; state 3 selects the
        // incoming animation in viewPlayAnim.
        View.OnClickListener voiceclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("语音地址", item.getFilePath());
                if (!Util.isNull(item.getFilePath()) && new File(item.getFilePath()).exists()) {
                    Log.e("语音地址", "不为空");
                    viewPlayAnim((ImageView) v, item, position, item.getImState()==3);
                }else Log.e("语音地址", "为空");
            }
        };

        View.OnClickListener picClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("图片点击", "picList.size()"+picList.size());
                int position = 0;
                for (int i = 0; i < picList.size(); i++) {
                    if (picList.get(i).endsWith(item.getFilePath())) {
                        position = i;
                        break;
                    }
                }
                new PicViewpagerPopup(context, picList, position, true, null);
            }
        };

        // A finished download is looked up by the base display name inside the download folder; if
        // the file is there it is opened, otherwise a new download starts.
        View.OnClickListener fileclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("点击下载1", "下载");
                File file = new File(FileAccessor.getFilePathName().getAbsolutePath(), baseName(item.getFileName()));
                Log.e("文件路径", file.getAbsolutePath()+"HH");
                if (file.getAbsoluteFile().exists()) {
                    sendFilePrevieIntent(file.getAbsolutePath());
                    Log.e("点击下载2", "下载");
                } else {
                    Toast.makeText(context, "文件正在下载", Toast.LENGTH_SHORT).show();
                    Log.e("点击下载3", "下载");
                    Log.e("下载地址", item.getFilePath() + "文件名" + item.getFileName());
                    String fileUrl = item.getFilePath();
                    // A URL ending in /files/abc.pdf gives abc.pdf, the key later matched against
                    // the downloader's file name.
                    String urlFileName = fileUrl.substring(fileUrl.lastIndexOf("/")+1);
                    Log.e("链接地址名", urlFileName);
                    // The key is the last path segment of the download URL, and the value is the
                    // display name without its extension. For "report.v2.pdf" the value is
                    // "report.v2". The completion callback looks this entry up to rename the
                    // finished file.
                    downloadNames.put(urlFileName, baseName(item.getFileName()).replaceFirst("\\.[^.]*$", ""));
                    //1、创建配置构建器；
                    FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(context);
                    //2、设置下载参数；
                    builder.configFileDownloadDir(FileAccessor.getFilePathName().getAbsolutePath());// 配置下载文件的存储文件夹
                    builder.configDownloadTaskSize(3);// 配置同时下载任务数量
                    builder.configRetryDownloadTimes(5);// 配置下载失败时尝试重试的次数
                    builder.configDebugMode(true);// 配置开启调试模式
                    builder.configConnectTimeout(25000);// 配置连接网络超时时间
                    //3、创建并使用FileDownloadConfiguration初始化FileDownloader；
                    FileDownloadConfiguration configuration = builder.build();
                    // Initialisation runs on each tap before start, so the folder and limits
                    // configured above are in place when the task begins.
                    FileDownloader.init(configuration);

                    //4、开始下载并注册监听
                    FileDownloader.start(item.getFilePath());
                    // The listener is registered after start; its completion handler renames the
                    // file using the entry stored in downloadNames just before.
                    FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
                }
            }
        };
        // State 3 opens the peer's profile with the peer info, a canCall value of 1 and from set
        // to 2; any other state opens it with only from set to 1.
        View.OnClickListener headclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getImState() == 3) {
                    Util.showIntent(context, FriendsInformationActivity.class, new String[]{"info", "canCall", "from"}, new Serializable[]{nInfo, 1, 2});
                } else {
                    Util.showIntent(context, FriendsInformationActivity.class, new String[]{"from"}, new Serializable[]{1});
                }
            }
        };
        // Titles the dialog with the peer's remark, then nickname, then user id for state 3, or
        // with the current user's nickname, then user id, for the rest.
        View.OnLongClickListener itemlongclick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String dialogTitle;
                if (item.getImState() == 3)
                { dialogTitle= nInfo.getUserRemark();
                    if (TextUtils.isEmpty(dialogTitle)) {
                        dialogTitle = nInfo.getNickName();
                        if (TextUtils.isEmpty(dialogTitle)) {
                            dialogTitle = nInfo.getUserId();
                        }
                    }
                } else
                {  dialogTitle =  UserData.getUser().getNickName();
                    if (TextUtils.isEmpty(dialogTitle)) {
                        dialogTitle = UserData.getUser().getUserId();
                    }
                }
                new CustomChatDialog(context, item, dialogTitle, MessageChatAdapter.this,list).show();
                // Returning false leaves the long press unconsumed, so a click listener on the
                // same view can still fire when the finger lifts.
                return false;
            }
        };
        String peerFace = "";
        String peerName = "";
        Log.e("item状态", item.getImState() + "!!!" + item.getMessageType());
        Log.e("myuserFaces", (myuserFaces == null) + "");
        // One-to-one mode: both name labels are hidden and the left avatar and name come from the
        // constructor's peer.
        if (myuserFaces == null) {
            vCache.receptionname.setVisibility(View.INVISIBLE);
            vCache.sendname.setVisibility(View.INVISIBLE);
            peerFace = nInfo.getUserFace();
            String userId = "" + nInfo.getUserId();
            String nickName = nInfo.getNickName();
            String name = nInfo.getName();
            Log.e("数据名", "userId " + userId + "nickName " + nickName + "name " + name);
            // The user id wins when present; the nickname and then the plain name are used only
            // when the id is empty.
            if (!Util.isNull(userId))
                peerName = userId;

            else {
                if (!Util.isNull(nickName))
                    peerName = nickName;
                else {
                    if (!Util.isNull(name))
                        peerName = name;
                }
            }
            peerName= Util.getNo_pUserId(peerName);
        } else {
            vCache.receptionname.setVisibility(View.VISIBLE);
            vCache.sendname.setVisibility(View.VISIBLE);
            Log.e("对象 账户", "" + item.getSender_voip());
            Log.e("是否有对象", (myuserFaces.get(item.getSender_voip()) == null) + "");
            // A sender missing from the map leaves face and name as empty strings, so the default
            // avatar and a blank label are shown.
            if (myuserFaces.get(item.getSender_voip()) != null) {
                peerFace = myuserFaces.get(item.getSender_voip()).getUserFace() + "";
                peerName = myuserFaces.get(item.getSender_voip()).getNickName();
            }
            Log.e("对象", "头像：" + peerFace + "昵称：" + peerName);
        }
        Log.e("对象123", "头像：" + peerFace + "昵称：" + peerName);
        Log.e("最后数据名", "名字:" + peerName);

        // An empty face falls back to the bundled head image; setting it explicitly also replaces
        // a picture left on a recycled row.
        if (!Util.isNull(peerFace)) {
            Picasso.with(context).load(peerFace).into(vCache.iv_left);
        } else {
            vCache.iv_left.setImageResource(R.drawable.community_image_head_rect);
        }
        vCache.receptionname.setText(peerName);

        // The current user's label prefers nickname, then name, then the user id passed through
        // Util.getNo_pUserId.
        String realName = UserData.getUser().getNickName();
        if (TextUtils.isEmpty(realName)){
            realName = UserData.getUser().getName();
            if (TextUtils.isEmpty(realName)){
                realName = Util.getNo_pUserId(UserData.getUser().getUserId());
            }
        }

        Log.e("用户自己的名字",""+ Util.getNo_pUserId(realName));
        vCache.sendname.setText(Util.getNo_pUserId(realName));

        // State 3 is drawn on the left; the right block and the left voice, image and duration
        // views are hidden first, so only the part for this message type is shown again below.
        if (item.getImState() == 3) {
            vCache.voip_send_left.setVisibility(View.VISIBLE);
            vCache.voip_send_right.setVisibility(View.GONE);
            vCache.tv_voice_time_left.setVisibility(View.GONE);
            vCache.iv_voic_left.setVisibility(View.GONE);
            vCache.tv_voice_time_left.setVisibility(View.GONE);
            vCache.ll_image_left.setVisibility(View.GONE);

            vCache.iv_left.setOnClickListener(headclick);
            vCache.iv_voic_left.setOnLongClickListener(itemlongclick);
            vCache.ll_image_left.setOnLongClickListener(itemlongclick);
            vCache.tvContent_left.setOnLongClickListener(itemlongclick);

            // A file path marks a media message: type 4 is an image, 3 a voice clip, 2 a file; any
            // other type with a path leaves the text view hidden and shows nothing extra.
            if (!Util.isNull(item.getFilePath())) {
                vCache.tvContent_left.setVisibility(View.GONE);
                if (item.getMessageType() == 4) {
                    vCache.ll_image_left.setVisibility(View.VISIBLE);
                    Log.e("本地图片地址1", item.getFilePath());
                    String url = item.getFilePath();
                    if (!new File(item.getFilePath()).exists())
                    { Log.e("本地图片", "创建");
                        url=item.getFileUrl();
                    }
                    Log.e("本地图片地址2", url+"KKK");

                    fileIsExists(url);
                    if (!picList.contains(item.getFilePath()) && !picList.contains("file://" + item.getFilePath())) { // 每张图只进查看列表一次
                        picList.add(item.getFilePath());
                    }
                    // Glide loads the local path and scales it to fit within 200 by 400 pixels.
                    Glide.with(context).load(item.getFilePath()).fitCenter().override(200, 400).into(vCache.iv_image_left);
                    vCache.iv_image_left.setOnClickListener(picClick);
                } else if (item.getMessageType() == 3) {
                    int duration = 0;
                    vCache.iv_voic_left.setVisibility(View.VISIBLE);
                    vCache.tv_voice_time_left.setVisibility(View.VISIBLE);
                    vCache.tv_voice_time_left.setText(duration + "''");
                    Log.e("本地语音地址1", item.getFilePath());
                    vCache.tv_voice_time_left.setTag(item.getFilePath());
                    final ViewCache finalVCache = vCache;
                    // Stops whatever clip the shared player holds before starting this one, so
                    // only one voice message plays at a time.
                    vCache.iv_voic_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (player != null) {
                                player.stop();
                            }
                            player = new Player(item.getFilePath(), finalVCache.iv_voic_left,true);
                            player.play();
                        }
                    });

                    String viewPath = item.getFilePath();
                    // Duration in milliseconds from getaudiotime, floored to whole seconds as a
                    // double: 3700 ms gives 3.0, shown as 3.0''.
                    double time = Math.floor(getaudiotime(viewPath) / 1000.0);
                    Log.e("时间", "" + getaudiotime(viewPath));
                    {
                        vCache.tv_voice_time_left.setVisibility(View.VISIBLE);
                        vCache.tv_voice_time_left.setText(time + "''");
                    }
                } else if (item.getMessageType() != 1) {
                    if (item.getMessageType() == 2) {
                        vCache.tvContent_left.setVisibility(View.VISIBLE);
                        String name1 = item.getFileName();
                        vCache.tvContent_left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.community_chat_file, 0, 0, 0);
                        vCache.tvContent_left.setOnClickListener(fileclick);
                        // The label reports whether the base display name already exists in the
                        // download folder, the same check a tap makes before deciding to download.
                        if (new File(FileAccessor.getFilePathName().getAbsolutePath(), baseName(item.getFileName())).getAbsoluteFile().exists()) {
                            vCache.tvContent_left.setText(name1 + "\n完成下载");
                            vCache.iv_message_fail_left.setVisibility(View.GONE);
                        } else {
                            vCache.tvContent_left.setText(name1 + "\n点击下载");
                        }
                    }
                }
            } else {
                vCache.tvContent_left.setVisibility(View.VISIBLE);
                vCache.tvContent_left.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                vCache.tvContent_left.setOnClickListener(null); // a recycled file row's tap must not stay
                if (Util.isNull(item.getMessageContent())) {
                    vCache.tvContent_left.setText(" ");
                } else {
                    Log.e("消息1", "" + item.getMessageContent());
                    vCache.tvContent_left.setText(SmiliesUtilities.getInstance().replace(item.getMessageContent()));
                }

            }
        } else {
            // Every other state is drawn on the right, after the left block and the right voice,
            // image and duration views are hidden.
            vCache.voip_send_left.setVisibility(View.GONE);
            vCache.voip_send_right.setVisibility(View.VISIBLE);
            vCache.tv_voice_time_right.setVisibility(View.GONE);
            vCache.iv_voic_right.setVisibility(View.GONE);
            vCache.tv_voice_time_right.setVisibility(View.GONE);
            vCache.ll_image_right.setVisibility(View.GONE);
            vCache.iv_right.setOnClickListener(headclick);
            vCache.iv_voic_right.setOnLongClickListener(itemlongclick);
            vCache.ll_image_right.setOnLongClickListener(itemlongclick);
            vCache.tvContent_right.setOnLongClickListener(itemlongclick);

            // The right avatar is the current user's face, with the same fallback image as the
            // left side.
            if (!Util.isNull(UserData.getUser().getUserFace())) {
                Picasso.with(context).load(UserData.getUser().getUserFace()).into(vCache.iv_right);
            } else {
                vCache.iv_right.setImageResource(R.drawable.community_image_head_rect);
            }

            if (item.getImState() == 2 ||  item.getImState() == 1 || item.getImState() == 0) {

            }
            if (!Util.isNull(item.getFilePath())) {
                vCache.tvContent_right.setVisibility(View.GONE);
                if (item.getMessageType() == 4) {
                    Log.e("图片路径", "显示图片");

                    String uri = "file://" + item.getFilePath();

                    Glide.with(context).load(item.getFilePath()).fitCenter().override(200, 400).into(vCache.iv_image_right);
                    if (!picList.contains(item.getFilePath()) && !picList.contains("file://" + item.getFilePath())) { // 每张图只进查看列表一次
                        picList.add(item.getFilePath());
                    }
                    vCache.ll_image_right.setVisibility(View.VISIBLE);

                    vCache.iv_image_right.setOnClickListener(picClick);
                } else if (item.getMessageType() == 3) {
                    int duration = 0;
                    vCache.iv_voic_right.setVisibility(View.VISIBLE);
                    vCache.tv_voice_time_right.setVisibility(View.VISIBLE);
                    vCache.tv_voice_time_right.setText(duration + "''");
                    Log.e("本地语音地址2", item.getFilePath());
                    vCache.tv_voice_time_right.setTag(item.getFilePath());
                    vCache.iv_voic_right.setOnClickListener(voiceclick);
                    final ViewCache finalVCache = vCache;
                    vCache.iv_voic_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (player != null) {
                                player.stop();
                            }
                            player = new Player(item.getFilePath(), finalVCache.iv_voic_right,false);
                            player.play();
                        }
                    });
                    String viewPath = item.getFilePath();
                    double time = Math.floor(getaudiotime(viewPath) / 1000.0);
                    Log.e("时间", time + "");
                    vCache.tv_voice_time_right.setText(time + "''");
                } else if (item.getMessageType() != 1) {
                    if (item.getMessageType() == 2) {
                        vCache.tvContent_right.setVisibility(View.VISIBLE);
                        // The right-side label shows the last component of the local path rather
                        // than the message's file name.
                        String name1 = new File(item.getFilePath()).getName();
                        Log.e("本地地址", "" + item.getFilePath());
                        vCache.tvContent_right.setCompoundDrawablesWithIntrinsicBounds(R.drawable.community_chat_file, 0, 0, 0);
                        vCache.tvContent_right.setOnClickListener(fileclick);
                        vCache.tvContent_right.setText(name1);
                    }
                }
            } else {
                vCache.tvContent_right.setVisibility(View.VISIBLE);
                vCache.tvContent_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                vCache.tvContent_right.setOnClickListener(null);
                if (Util.isNull(item.getMessageContent())) {
                    vCache.tvContent_right.setText(" ");
                } else {
                    Log.e("消息", "KKK" + item.getMessageContent());
                    vCache.tvContent_right.setText(SmiliesUtilities.getInstance().replace(item.getMessageContent()));
                }

            }
        }

        //聊天时间显示
        String time = item.getCurDate();
        // Hides the time header when this message and the previous one share their first 16
        // characters, the yyyy-MM-dd HH:mm part, so a run within one minute shows a single header;
        // the first row and dates shorter than 16 characters always show it.
        if (position > 0 && time.length() >= 16 && list.get(position - 1).getCurDate().length() >= 16 && time.substring(0, 16).equals(list.get(position - 1).getCurDate().substring(0, 16))) {
            vCache.tvTime.setVisibility(View.GONE);
        } else {
            vCache.tvTime.setVisibility(View.VISIBLE);
        }
        //时间的处理
        String date = Util.formatDateTime("yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm", time);
        // Times from today are shortened to HH:mm; other days keep the MM月dd日 HH:mm form built
        // above. The test is a prefix match against today's local yyyy-MM-dd.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String toDay = sdf.format(new Date());
        if (time.startsWith(toDay)) {
            date = Util.formatDateTime("yyyy-MM-dd HH:mm:ss", "HH:mm", time);
        }
        vCache.tvTime.setText(date);
        return convertView;
    }

    /**
     * Shared by all voice rows so that starting a clip can stop the one already playing.
     */
    Player player;

    //显示语音动画
    void viewPlayAnim(ImageView iView, IMChatMessageDetail item, int positon, Boolean isFrom) {
        // Swaps in the from or to animation drawable, calls CCPAudioManager with false, and starts
        // the animation alongside Util.playSound; any exception, including a drawable that is not
        // an AnimationDrawable, is printed and ignored.
        try {
            String path = "";

            if (item != null) {
                path = item.getFilePath();
                if (!Util.isNull(path)) {
                    if (new File(path).exists()) {
                        if (isFrom) {
                            iView.setImageResource(R.drawable.voice_play_from);
                        } else {
                            iView.setImageResource(R.drawable.voice_play_to);
                        }
                        AnimationDrawable mVoiceAnimation = (AnimationDrawable) iView.getDrawable();
                        CCPAudioManager.getInstance().switchSpeakerEarpiece(context, false);

                        Util.playSound(path, mVoiceAnimation);
                        mVoiceAnimation.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseVoiceAnim() {
    }

    /**
     * Opens the file synchronously only to read its length in milliseconds and then releases the
     * player; errors from setDataSource or prepare are printed and getDuration is read regardless.
     */
    private double getaudiotime(String data) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(data);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        double duartion = player.getDuration();
        Log.d("ACETEST", "### duration: " + duartion);
        player.release();
        return duartion;
    }

    /**
     * Row holder kept in the row's tag: the left views serve state-3 messages, the right views
     * every other state.
     */
    private class ViewCache {
        CircleImageView iv_left;
        TextView tvTime;
        TextView tvContent_left;
        CircleImageView iv_right;
        TextView tvContent_right;
        View voip_send_left;
        View voip_send_right;
        TextView receptionname;
        TextView sendname;
        ImageView iv_message_fail_left;

        ImageView iv_voic_left;
        ImageView iv_voic_right;
        ImageView iv_image_left;
        ImageView iv_image_right;
        TextView tv_voice_time_left;
        TextView tv_voice_time_right;
        View ll_image_left;
        View ll_image_right;

    }

    /**
     * Registered from fileclick; only the completion and failure callbacks have bodies.
     */
    private OnFileDownloadStatusListener mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {
        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
        }

        // Looks up the display name by the downloader's file name, which matches the stored key
        // when the download is saved under the URL's last segment, then renames the file and
        // redraws so file rows re-check the folder.
        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            Log.e("文件下载完毕",downloadFileInfo.getFileName()+"!!!"+downloadFileInfo.getFileDir()+"!!!"+downloadFileInfo.getTempFileName()+"!!!"+downloadFileInfo.getFilePath());
            String newname =downloadNames.get(downloadFileInfo.getFileName());
            Log.e("重命名",newname+"LLLL");
            // Downloading abc.pdf for the display name report.v2.pdf: key abc.pdf maps to
            // report.v2, the file becomes report.v2.pdf, and the next tap finds it and opens it
            // instead of downloading again.
            chageFileName(downloadFileInfo.getFilePath(), newname);
            Toast.makeText(context, newname + "下载完毕", Toast.LENGTH_LONG).show();
            notifyDataSetChanged();
        }

        // Maps the failure type to a message: illegal URL, full storage, no network, timeout, or
        // unknown error for any other type.
        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
            String failType = failReason.getType();
            String failUrl = failReason.getUrl();// 获取下载失败的下载地址
            String failMsg = "下载失败\n";
            if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                failMsg += "文件下载地址非法";
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                failMsg += "存储空间已满";
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                failMsg += "网络不可用";
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                failMsg += "连接服务器超时";
            } else {
                failMsg += "未知错误";
            }
            Throwable failCause = failReason.getCause(); // 获取下载失败的异常
            String failcause = failReason.getMessage();// 获取下载失败的错误信息描述
        }

    };



    /**
     * Returns true only when the path names something that exists; a null path throws inside the
     * try and yields false.
     */
    public boolean fileIsExists(String strFile)
    {  boolean flage =false;
        try
        {
            File f=new File(strFile);
            if(!f.exists())
            {
                Log.e("文件是否存在", "否");
            }else
            {
                Log.e("文件是否存在", "是");
                flage =true;
            }

        }
        catch (Exception e)
        {

        }
        return flage;
    }
    /**
     * Opens a downloaded file in another app through an ACTION_VIEW intent carrying the MIME type
     * from MimeTypesTools.
     */
    private void sendFilePrevieIntent(String path) {
        Log.e("路径点", path);
        String type = "";
        try {
            Intent intent = new Intent();
            // NEW_TASK lets the activity start from a context that is not itself an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 设置Action为查看文件
            intent.setAction(Intent.ACTION_VIEW);

            type = MimeTypesTools.getMimeType(context.getApplicationContext(),path);

            Log.e("文件 type", type);
            File file = new File(path);
            // 从 API 24 起 file:// 不能交给别的应用，经应用的 FileProvider 给出
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), type);
            // The read grant lets the receiving app open the content URI; the authority must match
            // a FileProvider declared in the manifest, or getUriForFile throws and the catch below
            // logs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);
        } catch (Exception e1) {
            // On any failure, a fixed message with the resolved MIME type spliced in is logged and
            // printed.
            String prefix = "android.content.ActivityNotFoundException: No Activity found to handle Intent { act=android.intent.action.VIEW dat=file:///mnt/sdcard/xxx typ=";
            String suffix = " flg=0x10000000";
            Log.e("信息异常", prefix + type + suffix);
            System.out.println(prefix + type + suffix);
        }
    }

    /**
     * 修改文件名称
     *
     * @param filePath 文件路径
     * @param reName   新名称
     */
    public void chageFileName(String filePath, String reName) {
        File file = new File(filePath);
        File newFileName;
        String newpath;
        // Keeps the folder and the extension from the last dot in the whole path: "/d/abc.pdf"
        // with reName "report.v2" gives "/d/report.v2.pdf". With no dot, substring(-1) throws and
        // the catch builds folder plus reName alone.
        try {
            //修改文件名
            //文件路径+新文件名（+.开头的文件类型后缀）
            newpath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + reName + filePath
                    .substring(filePath.lastIndexOf("."), filePath.length());
        } catch (Exception e) {
            //没有后缀时
            //文件路径+新文件名
            newpath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + reName;
        }
        newFileName = new File(newpath);
        // Refuses the rename unless the new file's canonical folder equals the old one's, so a
        // reName holding "../" or "/" cannot move the file. A dot only in a folder name, as in
        // "/d.x/abc", yields "/d.x/reName.x/abc", which fails this check and leaves the file as it
        // is.
        if (!isInSameFolder(file, newFileName)) {
            return;
        }

        file.renameTo(newFileName);
    }

    /**
     * Keeps only the last path component: "a/b/c.pdf" becomes "c.pdf", so lookups stay inside the
     * download folder; null stays null.
     */
    private static String baseName(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * Compares canonical parents, so ".." and symbolic links are resolved first; a missing parent
     * or an IOException counts as different folders.
     */
    private static boolean isInSameFolder(File a, File b) {
        try {
            File pa = a.getCanonicalFile().getParentFile();
            File pb = b.getCanonicalFile().getParentFile();
            return pa != null && pa.equals(pb);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Static variant that needs only a context: it passes a plain file URI with the looked-up MIME
     * type and prints any exception, such as no app handling the intent.
     */
    public static void doViewFilePrevieIntent(Context mContext, String path) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 设置Action为查看文件
            intent.setAction(Intent.ACTION_VIEW);

            String type = MimeTypesTools.getMimeType(mContext, path);
            File file = new File(path);
            intent.setDataAndType(Uri.fromFile(file), type);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
