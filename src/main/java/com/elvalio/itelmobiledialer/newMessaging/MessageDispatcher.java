package com.elvalio.itelmobiledialer.newMessaging;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.elvalio.itelmobiledialer.util.ByteArray;

import app.db.DialerStore;
import app.db.MessageRecord;

/**
 * In-app messages through the switch as SIP MESSAGE requests: sends chats and group updates
 * (stored in `messages`/`group_messages` as pending, deliverystatus 100), and reads what the
 * switch hands on: an incoming MESSAGE is stored (messagetype 1, deliverystatus 200) and put in
 * the notifications inbox (once: a MESSAGE that arrives twice is stored once); a group message is
 * stored under its group, a group change (create, rename, add, remove) is applied to the group and
 * logged in it as a system line; a final answer to one of ours sets its deliverystatus (200 or 404).
 */
public final class MessageDispatcher {
    public final SIPProvider provider;
    public final DialerStore store;

    public MessageDispatcher(SIPProvider provider, DialerStore store) {
        this.provider = provider;
        this.store = store;
    }

    public void sendMessage(String to, String text, boolean group) {
        Message message = new Message();
        message.to = to;
        message.text = text;
        if (group) message.groupId = to;
        send(message);
    }

    public void sendGroupUpdate(String to, String subject, String groupId, String members, Message.MessageStatus status, Message.MessageType type) {
        Message message = new Message();
        message.to = to;
        message.subject = subject;
        message.groupId = groupId;
        message.members = members;
        message.status = status;
        message.type = type;
        message.text = "";
        send(message);
    }

    /** Stores the message as pending (a group change is applied to the group and logged in it, as received) and sends it to the switch. */
    void send(Message message) {
        message.from = provider.username.toString();
        message.callId = Integer.toHexString((int) System.nanoTime()) + "-" + System.currentTimeMillis();
        if (message.status == Message.MessageStatus.IM_GROUP_CREATE) {
            message.groupId = message.callId;
        }
        MessageRecord record = new MessageRecord();
        record.callerId = message.callId;
        record.number = message.to;
        record.groupId = message.groupId;
        record.date = System.currentTimeMillis();
        record.text = message.text;
        record.messageType = 2; // outgoing
        ByteArray packet = build(message, provider.cseq++);
        if (message.groupId == null) store.insertMessage(record);
        else if (message.status == Message.MessageStatus.IM_CHAT) store.insertGroupMessage(record);
        else applyGroupUpdate(packet.toString(), message.from, message.groupId, message.status, message.callId);
        provider.sendPacket(provider.signalingSocket, packet, SIPProvider.serverAddress);
    }

    /** The SIP MESSAGE request for message. */
    public static ByteArray build(Message message, int cseq) {
        String domain = StunConnector.getStunInfo().SWITCH_IP;
        ByteArray body = new ByteArray(message.text);
        ByteArray packet = new ByteArray(600 + body.length);
        packet.append("MESSAGE sip:").append(message.to).append("@").append(domain).append(" SIP/2.0\r\n");
        packet.append("Via: SIP/2.0/UDP ").append(SIPProvider.localIp).append(";rport;branch=z9hG4bKPj");
        SIPProvider.appendRandomId(packet);
        packet.append("\r\nMax-Forwards: 70\r\nFrom: <sip:").append(message.from).append("@").append(domain).append(">;tag=");
        SIPProvider.appendRandomId(packet);
        packet.append("\r\nTo: <sip:").append(message.to).append("@").append(domain).append(">\r\n");
        packet.append("Call-ID: ").append(message.callId).append("\r\nCSeq: ").append(cseq).append(" MESSAGE\r\n");
        if (message.groupId != null) {
            packet.append("X-Group-Id: ").append(message.groupId).append("\r\n");
            packet.append("X-Group-Update: ").append(message.status.name()).append("\r\n");
            if (message.subject != null && message.subject.length() != 0) packet.append("Subject: ").append(message.subject).append("\r\n");
            if (message.members != null && message.members.length() != 0) packet.append("X-Group-Members: ").append(message.members).append("\r\n");
        }
        packet.append("Content-Type: text/plain\r\nContent-Length: ").append(body.length).append("\r\n\r\n").append(body);
        return packet;
    }

    /**
     * A SIP packet from the switch about messages: returns true when it was one (an incoming
     * MESSAGE, stored, or the final answer to a MESSAGE of ours, whose delivery state is set).
     */
    public boolean receive(String packet) {
        int end = packet.indexOf("\r\n\r\n");
        String head = end < 0 ? packet : packet.substring(0, end);
        String body = end < 0 ? "" : packet.substring(end + 4);
        String callId = header(head, "Call-ID");
        String cseq = header(head, "CSeq");
        if (callId == null || cseq == null || !cseq.endsWith("MESSAGE")) return false;
        if (head.startsWith("SIP/2.0 ")) {
            int code = Integer.parseInt(head.substring(8, 11));
            if (code < 200) return true;
            store.updateMessageStatus(callId, code < 300 ? 200 : 404);
            return true;
        }
        if (!head.startsWith("MESSAGE ")) return false;
        String from = header(head, "From");
        from = from.substring(from.indexOf("sip:") + 4, from.indexOf('@'));
        MessageRecord record = new MessageRecord();
        record.callerId = callId;
        record.number = from;
        record.groupId = header(head, "X-Group-Id");
        record.date = System.currentTimeMillis();
        record.text = body;
        record.messageType = 1; // incoming
        record.deliveryStatus = 200;
        record.notification = 1;
        if (record.groupId == null && store.hasMessage(record)) return true;
        String update = header(head, "X-Group-Update");
        if (record.groupId != null && update != null && !update.equals(Message.MessageStatus.IM_CHAT.name())) {
            applyGroupUpdate(head, from, record.groupId, Message.MessageStatus.valueOf(update), callId);
            return true;
        }
        if (record.groupId == null) store.insertMessage(record);
        else store.insertGroupMessage(record);
        store.insertNotification(from, body, record.date);
        return true;
    }

    /** A member's change of group groupId (another's, or this app's own): the group row is created or updated and the change logged in the group. */
    void applyGroupUpdate(String head, String from, String groupId, Message.MessageStatus status, String callId) {
        String me = provider.username.toString();
        String subject = header(head, "Subject");
        String name = subject == null ? "" : subject;
        String members = header(head, "X-Group-Members");
        java.util.List<String> listed = members == null ? java.util.List.of() : java.util.Arrays.asList(members.split(";"));
        String[] current = store.getGroupNumbers(groupId);
        java.util.Set<String> numbers = new java.util.LinkedHashSet<>(current == null ? java.util.List.of() : java.util.Arrays.asList(current));
        String text;
        if (status == Message.MessageStatus.IM_GROUP_CREATE) {
            numbers.add(from);
            numbers.addAll(listed);
            numbers.remove(me);
            store.insertGroup(from.equals(me) ? 1 : 0, groupId, name, String.join(";", numbers));
            text = from + " created the group";
        } else if (status == Message.MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE) {
            store.insertGroup(0, groupId, name, String.join(";", numbers));
            text = from + " changed the group name to " + subject;
        } else if (status == Message.MessageStatus.IM_GROUP_UPDATE_ADD) {
            numbers.addAll(listed);
            numbers.add(from);
            numbers.remove(me);
            if (!store.hasGroup(groupId) || store.getGroupMemberCount(groupId) == 0) {
                store.insertGroup(0, groupId, name, String.join(";", numbers));
            } else {
                store.updateGroupNumber(groupId, String.join(";", numbers));
            }
            text = from + " added " + members;
        } else {
            numbers.removeAll(listed);
            if (listed.contains(me)) {
                store.clearGroupMembers(groupId);
            } else {
                store.updateGroupNumber(groupId, String.join(";", numbers));
            }
            text = listed.contains(from) ? from + " left the group" : from + " removed " + members;
        }
        store.logSystemMessage(callId, groupId, text);
    }

    static String header(String head, String name) {
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) return line.substring(colon + 1).trim();
        }
        return null;
    }
}
