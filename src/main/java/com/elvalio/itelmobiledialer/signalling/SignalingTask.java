/*
 * Runs one of three signalling jobs on its own thread, chosen by constructor. Mode 0 resends a SIP
 * registration with the given credentials, then falls back to signIn. Mode 1 sends bytes to the
 * tunnel server through a HandshakeClient and hands the reply to the provider. Mode 2 builds an
 * SMS packet, sends it to the server up to three times, and checks pendingAck, which smsAnswer
 * lowers when the switch answers. Only the mode 1 constructor starts the thread itself.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.text.Html;
import android.widget.Toast;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.util.ByteArray;

import app.background.RateInfoTask;
import app.db.SmsLogRecord;
import app.socket.HandshakeClient;

import logging.Logger;

import logging.LoggerHolder;


public final class SignalingTask extends Thread {
	
	public final int mode;
	public final Object owner;
	public Object data;
	public final Object payload;
	
	/**
	 * pendingAck is raised at construction, before run; smsAnswer or the failure branch of run
	 * lowers it by one.
	 */
	public SignalingTask(SendContext owner, String smsId, String number) {
		this.mode = 2;
		this.owner = owner;
		owner.pendingAck += 1;
		this.data = smsId;
		this.payload = number;
	}

	public SignalingTask(SIPProvider owner, String username, String password) {
		this.mode = 0;
		this.owner = owner;
		this.data = username;
		this.payload = password;
	}

	public SignalingTask(SIPProvider owner, ByteArray bytes) {
		this.mode = 1;
		this.owner = owner;
		// Unlike the other two constructors, this one starts the thread at once.
		this.payload = new ByteArray(2000);
		((ByteArray) this.payload).copy(bytes);

		this.start();
	}

	public final void run() {
	
		switch (mode) {
		case 0 : {
			int i;
			// Resent until the switch answers (confirmed, or refused: pinVerified), at most 10 times.
			for(i = 0; !((SIPProvider) owner).registrationConfirmed && !((SIPProvider) owner).pinVerified && i < 10; ++i){
				
				try {
					LoggerHolder.logger.info(new Object[0]);
					// Each try marks the provider unregistered, installs the credentials and sends
					// sendRegister(0), then waits 3 s for an answer to set the flags.
					SIPProvider.registered = false;
					((SIPProvider) owner).username = new ByteArray((String)data);
					((SIPProvider) owner).password = new ByteArray((String)payload);
					
					((SIPProvider) owner).sendRegister(0);
					Thread.sleep(3000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
			}
			
			// If the tries end without confirmation, including when pinVerified stopped them,
			// signIn is called with the same credentials.
			if(!((SIPProvider) owner).registrationConfirmed)
				((SIPProvider) owner).signIn(((SIPProvider) owner).username.toString(), ((SIPProvider) owner).password.toString(), false);
			return;
		}
		
		case 1 : {
			try {

				data = new HandshakeClient();
				((HandshakeClient) data).connect(SIPProvider.tunnelServerAddress);
				((HandshakeClient) data).write(((ByteArray) payload).arr,
						((ByteArray) payload).offset,
						((ByteArray) payload).length);

				LoggerHolder.logger.info(new Object[] { ((ByteArray) payload).length });

				ByteArray response = new ByteArray(2000);
				// One record is read into a 2000-byte buffer, and its return value becomes the
				// response length.
				response.length = ((HandshakeClient) data)
						.readRecord(response.arr);
				Logger.info(new Object[] { response.length });

				((SIPProvider) owner).processReceivedPacket(
						response, SIPProvider.tunnelServerAddress);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return;
		}
		
		default : {
			SendContext ctx = (SendContext) owner;
			// The record is filled with type 1 and the current time before any send; run stores it
			// only if no answer arrives.
			ctx.record = new SmsLogRecord();
			ctx.record.type = 1;
			ctx.record.number = (String) data;
			ctx.record.date = System.currentTimeMillis();
			ctx.record.content = (String) payload;
			
			ByteArray smsPacket = new ByteArray(2000);
			// The header is method 01 01 plus a two-byte length filled in at the end. Each field
			// follows as tag (2 bytes), big-endian length (2 bytes) and value, e.g. username "abc"
			// gives 01 05 00 03 61 62 63.
			smsPacket.appendByte(0x01).appendByte(0x01); // method id
			smsPacket.appendByte(0x00).appendByte(0x00); // packet length
			smsPacket.appendByte(0x01).appendByte(0x04); // REGISTRATION_KEY
			smsPacket.appendByte((ctx.provider.registrationKey.length >> 8) & 0xFF).appendByte(
					(ctx.provider.registrationKey.length >> 0) & 0xFF);
			smsPacket.append(ctx.provider.registrationKey);
			smsPacket.appendByte(0x01).appendByte(0x05); // USERNAME_KEY
			smsPacket.appendByte((ctx.provider.username.length >> 8) & 0xFF).appendByte(
					(ctx.provider.username.length >> 0) & 0xFF);
			smsPacket.append(ctx.provider.username);
			// The password field is added only when the sms_auth resource reads true, in any
			// letter case.
			String authFlag = ctx.provider.dialerService.getString(R.string.sms_auth);
			if (authFlag.equalsIgnoreCase("true")) {
				// optional password
				smsPacket.appendByte(0x01).appendByte(0x07); // PASSWORD_KEY
				smsPacket.appendByte((ctx.provider.password.length >> 8) & 0xFF)
						.appendByte((ctx.provider.password.length >> 0) & 0xFF);
				smsPacket.append(ctx.provider.password);
			}
			ByteArray senderNumber = ctx.provider.senderNumber;
			// With no sender number the username is sent as sender; otherwise every quote is
			// removed when the value starts with one.
			if (senderNumber.length == 0) {
				// SENDER_NUMBER_KEY
				smsPacket.appendByte(0x01).appendByte(0x06);
				smsPacket.appendByte(
						(ctx.provider.username.length >> 8) & 0xFF).appendByte(
								(ctx.provider.username.length >> 0) & 0xFF);
				smsPacket.append(ctx.provider.username);
			} else {
				String senderNumString = senderNumber.toString();
				if (senderNumString.startsWith("\"")) {
					// removing the extra quote character in the senderNumString
					senderNumString = senderNumString.replaceAll("\"", "");
				}
				// SENDER_NUMBER_KEY
				smsPacket.appendByte(0x01).appendByte(0x06);
				smsPacket.appendByte((senderNumString.length() >> 8) & 0xFF).appendByte((senderNumString.length() >> 0) & 0xFF);
				smsPacket.append(senderNumString);
			}
			// SMS_ID_KEY
			smsPacket.appendByte(0x01).appendByte(0x02);
			ByteArray smsId = new ByteArray((String)data);
			smsPacket.appendByte((smsId.length >> 8) & 0xFF).appendByte(
					(smsId.length >> 0) & 0xFF);
			smsPacket.append(smsId);
			// RECEIVER_NUMBER
			smsPacket.appendByte(0x01).appendByte(0x03);
			ByteArray number = new ByteArray((String)payload);
			smsPacket.appendByte((number.length >> 8) & 0xFF)
					.appendByte((number.length >> 0) & 0xFF);
			smsPacket.append(number);
			
			// The length is back-filled as the total minus the 4-byte header, e.g. a 60-byte
			// packet gets 00 38.
			smsPacket.arr[2] = (byte) (((smsPacket.length - 4) >> 8) & 0xFF);
			smsPacket.arr[3] = (byte) (((smsPacket.length - 4) >> 0) & 0xFF);
			
			// Makes up to three sends, each from a fresh copy, 3 s apart. It stops early only when
			// pendingAck is 0, so on a shared context every task's answer counts.
			for(int i = 0; i< 3; i++) {
				ByteArray buffer = new ByteArray(2000);
				buffer.copy(smsPacket);
				
				ctx.provider.sendPacketTo(ctx.provider.signalingSocket, buffer, SIPProvider.serverAddress);
				
				try {
					Thread.sleep(3000);
					if(ctx.pendingAck == 0) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// If still unanswered, a toast is posted through the service handler, the record is
			// stored, and pendingAck drops by one to balance the constructor.
			if (ctx.pendingAck != 0) {
				final String toastMessage = Html.fromHtml(
						"<p>" + "SMS could not be sent to "
								+ data + "</p>"
								+ "<p>" + "No response from Server!!" + "</p>").toString();
				ctx.provider.dialerService.handler.post(new RateInfoTask(
						ctx.provider.dialerService,
						toastMessage, Toast.LENGTH_SHORT));
				ctx.record.type = 1;
				ctx.record.number = (String)data;
				ctx.provider.store.insertSmsLog(ctx.record);
				ctx.pendingAck -= 1;
			}
		}
		}
	}

	/**
	 * The switch's answer to an SMS packet (method 01 02, TLV 0x0102 = the recipient): the
	 * message to that recipient is logged as sent and one pending answer is struck off.
	 * Returns false for any other packet.
	 */
	public static boolean smsAnswer(SendContext ctx, ByteArray packet) {
		byte[] a = packet.arr;
		int p = packet.offset, end = packet.offset + packet.length;
		// The packet needs at least a 4-byte header, method 01 02, and a record already prepared
		// by run.
		if (packet.length < 4 || a[p] != 0x01 || a[p + 1] != 0x02 || ctx.record == null)
			return false;
		String recipient = null;
		// Walks the fields after the header; the last fitting 0x0102 value wins, and a length
		// running past the end stops the walk. E.g. 01 02 00 04 31 32 33 34 gives "1234".
		for (p += 4; p + 4 <= end;) {
			int tag = ((a[p] & 0xFF) << 8) | (a[p + 1] & 0xFF), len = ((a[p + 2] & 0xFF) << 8) | (a[p + 3] & 0xFF);
			if (tag == 0x0102 && p + 4 + len <= end)
				recipient = new String(a, p + 4, len);
			p += 4 + len;
		}
		if (recipient == null)
			return false;
		// The sent copy is logged as type 0 with the pending record's content and the current
		// time.
		SmsLogRecord sent = new SmsLogRecord();
		sent.number = recipient;
		sent.content = ctx.record.content;
		sent.date = System.currentTimeMillis();
		sent.type = 0;
		ctx.provider.store.insertSmsLog(sent);
		ctx.pendingAck -= 1;
		return true;
	}
}
