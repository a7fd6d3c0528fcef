package com.elvalio.itelmobiledialer.newMessaging;

/** One in-app message (SIP MESSAGE) as the dispatcher sends or reads it. */
public final class Message {
    /** What a group message does to the group. */
    public enum MessageStatus { IM_CHAT, IM_GROUP_CREATE, IM_GROUP_UPDATE_SUBJECT_CHANGE, IM_GROUP_UPDATE_ADD, IM_GROUP_UPDATE_REMOVE }

    /** Which way a message goes. */
    public enum MessageType { IM_SEND, IM_RECEIVE, IM_GROUP_SUBSCRIBE_SEND, IM_GROUP_UPDATE_SEND }

    public String from, to, callId, text, groupId, subject, members;
    public MessageStatus status = MessageStatus.IM_CHAT;
    public MessageType type = MessageType.IM_SEND;
}
