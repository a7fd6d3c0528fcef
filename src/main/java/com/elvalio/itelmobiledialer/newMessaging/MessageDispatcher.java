package com.elvalio.itelmobiledialer.newMessaging;

/** In-app messages to the switch; not served by the stand-in switch yet, so nothing is sent. */
public final class MessageDispatcher {
    public void sendMessage(String to, String text, boolean group) {
    }

    public void sendGroupUpdate(String to, String subject, String groupId, String members,
            Message.MessageStatus status, Message.MessageType type) {
    }
}
