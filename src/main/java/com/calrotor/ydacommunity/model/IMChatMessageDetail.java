/*
 * Holds one chat message or call entry, with columns for routing, type, state, attached file and
 * time. The two static factories build new messages: one for messages made locally and one for
 * messages received, both stamped with the current time and marked read by now(). The owning user
 * id is captured from the logged-in user when an object is created with the no-argument
 * constructor. Int fields default to 0, so a state or type left unset reads as code 0.
 */
package com.calrotor.ydacommunity.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 一条聊天消息。聊天记录存在 greenDAO 表 IMCHAT_MESSAGE_DETAIL（经 com.IMDao 存取）；
 * 话题群聊和通话记录的行另由 xUtils 按 myUserId、sessionId 存取（id 自增）。
 */
@Entity
public class IMChatMessageDetail {

    /**
     * Leave null for new rows so greenDAO assigns the key on insert.
     */
    @Id(autoincrement = true)
    private Long id;
    private String messageId; // 云通讯的消息 ID
    private String sessionId; // 会话：对方账号或群组 ID
    /**
     * Runs only in the no-argument constructor path; the full constructor overwrites it. With no
     * logged-in user it becomes "" rather than null, so queries by owner match an empty string.
     */
    private String myUserId = UserData.getUser() == null ? "" : UserData.getUser().getUserId(); // 所属的登录用户，创建时取当前用户
    private String chatobject; // 聊天对象：对方的 VoIP 账号，群聊为群组 ID；IMDao 按它查询
    private String groupSender;
    private String sender_voip; // 发送者的 VoIP 账号
    private String accept_voip; // 接收者的 VoIP 账号或群组 ID
    /**
     * Defaults to 0 when unset, which is none of the listed kinds.
     */
    private int messageType; // 1 文字，2 文件，3 语音，4 图片，5 富文本
    /**
     * Defaults to 0 when unset, which falls in the own-message range, so a received message must
     * have 3 set explicitly.
     */
    private int imState; // 0、1、2 自己发出的，3 别人发来的
    private int readStatus; // 0 未读，1 已读
    /**
     * The factories below set readStatus only; this field stays 0 unless set separately.
     */
    private int isRead;
    private String messageContent;
    private String filePath; // 语音、图片、文件的本地路径或下载地址
    private String fileName;
    private String fileExt;
    private String fileUrl;
    private String curDate; // yyyy-MM-dd HH:mm:ss
    private String dateCreated;
    private String userData;
    /**
     * Defaults to 0.0 when no value is given.
     */
    private double longitude;

    /**
     * Takes every column in field order, including myUserId, which replaces the value the field
     * initialiser captured.
     */
    public IMChatMessageDetail(Long id, String messageId, String sessionId, String myUserId, String chatobject, String groupSender, String sender_voip, String accept_voip, int messageType, int imState, int readStatus, int isRead, String messageContent, String filePath, String fileName, String fileExt, String fileUrl, String curDate, String dateCreated, String userData, double longitude) {
        this.id = id;
        this.messageId = messageId;
        this.sessionId = sessionId;
        this.myUserId = myUserId;
        this.chatobject = chatobject;
        this.groupSender = groupSender;
        this.sender_voip = sender_voip;
        this.accept_voip = accept_voip;
        this.messageType = messageType;
        this.imState = imState;
        this.readStatus = readStatus;
        this.isRead = isRead;
        this.messageContent = messageContent;
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileExt = fileExt;
        this.fileUrl = fileUrl;
        this.curDate = curDate;
        this.dateCreated = dateCreated;
        this.userData = userData;
        this.longitude = longitude;
    }

    /**
     * Keeps the field defaults, including the owner id captured from the current user.
     */
    public IMChatMessageDetail() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMyUserId() {
        return myUserId;
    }

    public void setMyUserId(String myUserId) {
        this.myUserId = myUserId;
    }

    public String getChatobject() {
        return chatobject;
    }

    public void setChatobject(String chatobject) {
        this.chatobject = chatobject;
    }

    public String getGroupSender() {
        return groupSender;
    }

    public void setGroupSender(String groupSender) {
        this.groupSender = groupSender;
    }

    public String getSender_voip() {
        return sender_voip;
    }

    public void setSender_voip(String sender_voip) {
        this.sender_voip = sender_voip;
    }

    public String getAccept_voip() {
        return accept_voip;
    }

    public void setAccept_voip(String accept_voip) {
        this.accept_voip = accept_voip;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getImState() {
        return imState;
    }

    public void setImState(int imState) {
        this.imState = imState;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getCurDate() {
        return curDate;
    }

    public void setCurDate(String curDate) {
        this.curDate = curDate;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * 新建一条本机的消息或记录，时间取现在，状态为已读。
     *
     * @param messageType 见 messageType
     * @param imState     见 imState
     * @param sessionId   会话（对方账号或群组 ID）
     */
    public static IMChatMessageDetail getGroupItemMessage(int messageType, int imState, String sessionId) {
        // Sets only type, state, session, read flag and time; messageId, chatobject, content and
        // file fields stay null. For example, (1, 0, "g1") gives a read text message in session
        // "g1" whose state is in the own-message range.
        IMChatMessageDetail detail = new IMChatMessageDetail();
        detail.setMessageType(messageType);
        detail.setImState(imState);
        detail.setSessionId(sessionId);
        // Marked read so a locally created entry never counts as unread.
        detail.setReadStatus(1);
        detail.setCurDate(now());
        return detail;
    }

    /**
     * 新建一条收到的消息（imState 为 3），时间取现在。它会直接显示在打开着的聊天页里，所以状态为已读。
     *
     * @param messageId      云通讯的消息 ID
     * @param messageType    见 messageType
     * @param messageContent 消息内容
     * @param sessionId      会话（对方账号或群组 ID）
     */
    public static IMChatMessageDetail getGroupItemMessageReceived(String messageId, int messageType,
            String messageContent, String sessionId) {
        // Differs from the other factory by taking a messageId and content and by forcing state 3.
        IMChatMessageDetail detail = new IMChatMessageDetail();
        detail.setMessageId(messageId);
        detail.setMessageType(messageType);
        detail.setMessageContent(messageContent);
        detail.setSessionId(sessionId);
        detail.setImState(3);
        detail.setReadStatus(1);
        detail.setCurDate(now());
        return detail;
    }

    /**
     * A new formatter is created on every call because SimpleDateFormat is not thread-safe. The
     * output is always 19 zero-padded characters in 24-hour form, so within one time zone the
     * strings sort by time.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
