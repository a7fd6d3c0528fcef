/*
 * Runs one of several background jobs on an AsyncTask, with kind choosing the branch in every
 * callback and target holding the object that branch casts it to. Kind 0 drains queued work for a
 * JobIntentService and reports back through processorFinished(). Kind 1 builds and sends a money
 * transfer request, and kind 2 loads phone contacts and the saved recent-contact list into
 * DialerService statics. Kinds 3 to 5 send top-up requests and replace the shared
 * TopUpClient.progressDialog, and kind 6 checks which video encoders are available and picks a
 * codec by device model. Unknown kinds use AsyncTask's default callbacks, except in
 * doInBackground, where they take the encoder branch.
 */
package app.jobservice;

import android.app.ProgressDialog;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;


import app.callback.NotConnectedToast;
import app.codec.CodecProbe;
import logging.Logger;
import app.dialer.ui.TopUpCancelListener;
import logging.LoggerHolder;
import app.moneytransfer.TransferConfirmFragment;
import network.NetworkUtil;
import app.topup.ConfirmTopUpRetryListener;
import app.topup.TopUpClient;
import app.topup.TopUpOption;
import app.topup.TopUpSubmitListener;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.topup.ConfirmTopUpActivity;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JobTaskRunner extends AsyncTask {
    /**
     * Fixed at construction. Each branch casts target to its own type, so a kind paired with the
     * wrong target fails with a ClassCastException.
     */
    public final int kind;
    public Object target;

    /**
     * target must match kind: the service for 0, the transfer fragment for 1, DialerService for 2,
     * the retry or submit listener for 3 and 4, the top-up activity for 5 and SharedPreferences
     * for 6.
     */
    public JobTaskRunner(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Makes the encoder task (kind 6) without a target. Both kind 6 branches read target as
     * SharedPreferences, so it has to be assigned before execute().
     */
    public JobTaskRunner() {
        this.kind = 6;
    }

    private final void noOp() {
    }

    @Override
    public void onPreExecute() {
        // Runs on the main thread before doInBackground. Kinds 3 to 5 call dismiss() on the
        // current TopUpClient.progressDialog, so one must already be set, and then replace it with
        // a cancelable please-wait dialog on their activity. Kind 6 skips the superclass call.
        switch (this.kind) {
            case 2:
                super.onPreExecute();
                return;
            case 3:
                TopUpClient.progressDialog.dismiss();
                ConfirmTopUpRetryListener confirmTopUpRetryListener = (ConfirmTopUpRetryListener) this.target;
                ConfirmTopUpActivity confirmTopUpActivity = confirmTopUpRetryListener.activity;
                TopUpClient.progressDialog = ProgressDialog.show(confirmTopUpActivity, "", confirmTopUpActivity.getString(R.string.please_wait));
                TopUpClient.progressDialog.setCancelable(true);
                return;
            case 4:
                TopUpClient.progressDialog.dismiss();
                TopUpSubmitListener topUpSubmitListener = (TopUpSubmitListener) this.target;
                MobileTopUpActivity mobileTopUpActivity = topUpSubmitListener.activity;
                TopUpClient.progressDialog = ProgressDialog.show(mobileTopUpActivity, "", mobileTopUpActivity.getString(R.string.please_wait));
                TopUpClient.progressDialog.setCancelable(true);
                return;
            case 5:
                TopUpClient.progressDialog.dismiss();
                MobileTopUpActivity mobileTopUpActivity2 = (MobileTopUpActivity) this.target;
                // Kind 5 uses the show() overload with indeterminate false, cancelable true and a
                // TopUpCancelListener tied to this task, so cancelling the dialog reaches that
                // listener.
                TopUpClient.progressDialog = ProgressDialog.show(mobileTopUpActivity2, "", mobileTopUpActivity2.getString(R.string.please_wait), false, true, new TopUpCancelListener(1, this));
                TopUpClient.progressDialog.setCancelable(true);
                return;
            case 6:
                return;
            default:
                super.onPreExecute();
                return;
        }
    }

    @Override
    public void onProgressUpdate(Object[] values) {
        // Kind 6 ignores progress updates, and every other kind defers to AsyncTask.
        switch (this.kind) {
            case 6:
                break;
            default:
                super.onProgressUpdate(values);
                return;
        }
    }

    @Override
    public void onCancelled(Object result) {
        // Kind 0 calls processorFinished() on the service whether the task was cancelled or finished, so the same
        // hook runs on both paths.
        switch (this.kind) {
            case 0:
                ((JobIntentService) this.target).processorFinished();
                return;
            default:
                super.onCancelled(result);
                return;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // Runs on the main thread with the value doInBackground returned. Only kinds 0 and 6 act
        // on it; kind 2 passes it to the superclass typed as Void.
        switch (this.kind) {
            case 0:
                ((JobIntentService) this.target).processorFinished();
                return;
            case 2:
                super.onPostExecute((Void) result);
                return;
            case 6:
                String probeResult = (String) result;
                SharedPreferences sharedPreferences = (SharedPreferences) this.target;
                // Only the full probe path returns Executed. Since the flags were set in
                // doInBackground before the probes ran, they are read again from the preferences
                // the probes were given. For Old, the flags from doInBackground already stand.
                if (probeResult.equals("Executed")) {
                    CodecProbe.h264EncoderFound = !sharedPreferences.getString("video_available_mediacodec_h264_encoder_name", "not_found").equals("not_found");
                    CodecProbe.h263EncoderFound = !sharedPreferences.getString("video_available_mediacodec_h263_encoder_name", "not_found").equals("not_found");
                    return;
                }
                return;
            default:
                super.onPostExecute(result);
                return;
        }
    }

    @Override
    public final Object doInBackground(Object[] args) {
        switch (this.kind) {
            // Kind 0 loops until no work is left. Items come from the engine's JobParameters when
            // there is an engine, and from the service's compatQueue otherwise. It returns null
            // once the queue is empty.
            case 0:
                Void[] workArgs = (Void[]) args;
                while (true) {
                    JobIntentService jobIntentService = (JobIntentService) this.target;
                    JobEngine jobEngine = jobIntentService.jobEngine;
                    WorkRequest workRequest;
                    if (jobEngine != null) {
                        JobWorkItem dequeueWork;
                        // Reading params and calling dequeueWork() share the engine lock with
                        // onStopJob() and complete(). Once onStopJob() clears params, no further
                        // item is taken and the loop returns null.
                        synchronized (jobEngine.lock) {
                            JobParameters jobParameters = jobEngine.params;
                            if (jobParameters == null) {
                                dequeueWork = null;
                            } else {
                                dequeueWork = jobParameters.dequeueWork();
                            }
                        }
                        if (dequeueWork != null) {
                            // The extras class loader is set to the service's own loader so
                            // Parcelable extras built from app classes can be unpacked from the
                            // intent.
                            dequeueWork.getIntent().setExtrasClassLoader(jobEngine.service.getClassLoader());
                            workRequest = new WorkItemWrapper(jobEngine, dequeueWork);
                        } else {
                            workRequest = null;
                        }
                    } else {
                        ArrayList compatQueue = jobIntentService.compatQueue;
                        // Without an engine, items leave compatQueue in first-in order and are
                        // removed while the list's own monitor is held.
                        synchronized (compatQueue) {
                            if (compatQueue.size() > 0) {
                                workRequest = (WorkRequest) compatQueue.remove(0);
                            } else {
                                workRequest = null;
                            }
                        }
                    }
                    if (workRequest == null) {
                        return null;
                    }
                    // Items are handled one at a time on this worker thread, in the order they
                    // were dequeued.
                    JobIntentService processingService = (JobIntentService) this.target;
                    workRequest.getIntent();
                    processingService.onHandleWork();
                    // complete() runs only after onHandleWork() returns, so an item is acknowledged
                    // once it has been handled. If onHandleWork() throws, the item is not completed.
                    workRequest.complete();
                }
            case 1:
                Void[] transferArgs = (Void[]) args;
                // Sends only while the shared transfer connection is up. Otherwise nothing is
                // written to the socket.
                if (MoneyTransferActivity.connection.isConnected()) {
                    Socket socket = (Socket) MoneyTransferActivity.connection.socket;
                    String userName = androidx.profileinstaller.MoneyTransferConnection.userName;
                    // The three credentials are amountId, user name and password. The digest
                    // covers all three, and amountId is also sent on its own as the session id.
                    String[] credentials = {NetworkUtil.amountId, userName, androidx.profileinstaller.MoneyTransferConnection.password};
                    androidx.appcompat.widget.TransferDetails details = MoneyTransferActivity.transferInfo;
                    String sessionId = credentials[0];
                    // Packet header followed by a two-byte length that is filled in once the body is written
                    ByteArray byteArray = new ByteArray();
                    byteArray.appendByte(4);
                    byteArray.appendByte(136);
                    byteArray.append(0).append(0);
                    // Each field is appended with its numeric tag, so the buffer holds the fields
                    // in exactly this order.
                    app.moneytransfer.TransferRequestFields.appendField(userName, byteArray, 769);
                    app.moneytransfer.TransferRequestFields.appendField(app.moneytransfer.TransferRequestFields.digest(credentials), byteArray, 770);
                    app.moneytransfer.TransferRequestFields.appendField(sessionId, byteArray, 1153);
                    app.moneytransfer.TransferRequestFields.appendField((String) details.countryId, byteArray, 799);
                    app.moneytransfer.TransferRequestFields.appendField((String) details.transactionType, byteArray, 1100);
                    app.moneytransfer.TransferRequestFields.appendField((String) details.accountType, byteArray, 611);
                    app.moneytransfer.TransferRequestFields.appendField((String) details.transactionNumber, byteArray, 773);
                    app.moneytransfer.TransferRequestFields.appendField((String) details.amount, byteArray, 774);
                    app.moneytransfer.TransferRequestFields.appendField((String) details.notificationNumber, byteArray, 810);
                    byte[] bytes = byteArray.arr;
                    int length = byteArray.length;
                    // The length goes into bytes 2 and 3, high byte first, and counts the whole
                    // buffer including the four header bytes. For 300 bytes, 300 >> 8 = 1 and 300
                    // & 255 = 44. Only the low 16 bits fit. The length must be patched after the
                    // last field and before getBytes() copies the buffer out.
                    bytes[2] = (byte) ((length >> 8) & 255);
                    bytes[3] = (byte) (length & 255);
                    NetworkUtil.send(socket, byteArray.getBytes());
                } else {
                    // With no connection, the shared dialog is closed and the follow-up runnable
                    // is posted to the fragment's handler.
                    androidx.profileinstaller.MoneyTransferConnection.progressDialog.dismiss();
                    ((TransferConfirmFragment) this.target).handler.post(new androidx.activity.MoneyTransferRunnable(23, this));
                }
                return null;
            case 2:
                Void[] loadArgs = (Void[]) args;
                DialerService dialerService = (DialerService) this.target;
                // Collects number-to-name pairs. Pairs added before any exception in the query
                // stay in the map.
                com.bumptech.glide.ContactNameMap contacts = new com.bumptech.glide.ContactNameMap(2);
                try {
                    if (dialerService.getContentResolver() != null) {
                        // Queries every phone-number row with all columns. In that table, data1 is
                        // the number column and display_name the contact name.
                        Cursor cursor = dialerService.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                        if (cursor != null) {
                            int numberColumnIndex = cursor.getColumnIndex("data1");
                            int nameColumnIndex = cursor.getColumnIndex("display_name");
                            while (cursor.moveToNext()) {
                                // Non-digits are stripped, so "+1 (555) 010-2000" becomes
                                // "15550102000". A null number becomes empty and, like a number
                                // with no digits, is skipped.
                                String number = cursor.getString(numberColumnIndex) != null ? cursor.getString(numberColumnIndex).replaceAll("\\D", "") : "";
                                if (number.length() > 0) {
                                    contacts.add(number, cursor.getString(nameColumnIndex));
                                }
                            }
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    // A failure in the query or the loop is only logged, and the task goes on to
                    // the recent-contact file.
                    LoggerHolder.logError();
                }
                DialerService storageService = (DialerService) this.target;
                try (java.io.FileInputStream lastContactFile = storageService.openFileInput("LAST_CONTACT.txt")) {
                    // Reads a serialized List from the app's private file. A missing file or
                    // unreadable data leaves an empty list, so lastContacts is never null after
                    // this block; the file is closed either way.
                    ObjectInputStream objectInputStream = new ObjectInputStream(lastContactFile);
                    DialerService.lastContacts = (List) objectInputStream.readObject();
                    objectInputStream.close();
                } catch (IOException e) {
                    DialerService.lastContacts = new ArrayList();
                } catch (Exception e) {
                    DialerService.lastContacts = new ArrayList();
                }
                // This is assigned even when the query failed or returned nothing, so readers get
                // an empty collection rather than an old one. It comes after lastContacts, which the
                // contact sync reads once it sees contactNames.
                DialerService.contactNames = contacts;
                try {
                    // notify() wakes at most one thread waiting on contactsLock and requires
                    // holding that lock. Any exception here is ignored.
                    synchronized (DialerService.contactsLock) {
                        DialerService.contactsLock.notify();
                    }
                } catch (Exception e) {
                }
                return null;
            case 3:
                String[] confirmArgs = (String[]) args;
                // Reads the operator index, amount and number already held by the activity and its
                // client. Nothing here validates them.
                ConfirmTopUpActivity confirmTopUpActivity = ((ConfirmTopUpRetryListener) this.target).activity;
                // Kinds 3 and 4 try to connect once and then recheck. If there is still no
                // connection, the dialog is dismissed and a NotConnectedToast is posted to the activity's
                // handler.
                if (!confirmTopUpActivity.topUpClient.isConnected()) {
                    confirmTopUpActivity.topUpClient.connect();
                }
                if (confirmTopUpActivity.topUpClient.isConnected()) {
                    Socket socket = confirmTopUpActivity.topUpClient.socket;
                    // operatorIndex must lie within the operators list, or get() throws on this
                    // worker thread.
                    int operatorCode = ((TopUpOption) ((ArrayList) confirmTopUpActivity.topUpClient.operatorList.operators).get(confirmTopUpActivity.operatorIndex)).code;
                    String amount = confirmTopUpActivity.amount;
                    String number = confirmTopUpActivity.topUpClient.topUpAmount.number;
                    String userName = TopUpClient.userName;
                    // The hash input joins the session key, user name and auth key in that order
                    // with no separator. Only its md5Hex form is sent, in field 770.
                    String hashInput = confirmTopUpActivity.topUpClient.sessionKey + TopUpClient.userName + TopUpClient.authKey;
                    Logger.debug(new Object[0]);
                    // Packet type 269 carries operator, amount, number, user name and hash, and
                    // the bytes go out as returned by withLength(packet.bytes).
                    androidx.appcompat.widget.TopUpPacket packet = new androidx.appcompat.widget.TopUpPacket(269);
                    packet.start();
                    packet.putInt(802, operatorCode);
                    packet.putString(773, amount);
                    packet.putString(774, number);
                    packet.putString(769, userName);
                    packet.putString(770, com.bumptech.glide.TopUpHelpers.md5Hex(hashInput));
                    try {
                        socket.getOutputStream().write(androidx.appcompat.widget.TopUpPacket.withLength(packet.bytes));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(new Object[0]);
                        // A request that was not sent ends as one without a connection.
                        TopUpClient.progressDialog.dismiss();
                        confirmTopUpActivity.handler.post(new NotConnectedToast(6, this));
                    }
                } else {
                    TopUpClient.progressDialog.dismiss();
                    confirmTopUpActivity.handler.post(new NotConnectedToast(6, this));
                }
                return null;
            case 4:
                String[] submitArgs = (String[]) args;
                MobileTopUpActivity mobileTopUpActivity = ((TopUpSubmitListener) this.target).activity;
                if (!mobileTopUpActivity.topUpClient.isConnected()) {
                    mobileTopUpActivity.topUpClient.connect();
                }
                if (mobileTopUpActivity.topUpClient.isConnected()) {
                    // operatorIndex ends as the position of the first operator whose name equals
                    // the spinner text. If no name matches, nothing is sent.
                    mobileTopUpActivity.operatorIndex = 0;
                    Iterator optionIterator = ((ArrayList) mobileTopUpActivity.topUpClient.operatorList.operators).iterator();
                    // For operators A, B and C and spinner text B, the loop stops at index 1. For
                    // text Z it counts up to 3, the list size, and the check below ends the task.
                    while (optionIterator.hasNext()) {
                        if (((TopUpOption) optionIterator.next()).name.equals(mobileTopUpActivity.operatorSpinner.getSelectedItem().toString())) {
                            break;
                        }
                        mobileTopUpActivity.operatorIndex++;
                    }
                    // When no operator matched, the dialog is dismissed but no message is posted.
                    if (mobileTopUpActivity.operatorIndex >= ((ArrayList) mobileTopUpActivity.topUpClient.operatorList.operators).size()) {
                        TopUpClient.progressDialog.dismiss();
                        return null;
                    }
                    Socket socket = mobileTopUpActivity.topUpClient.socket;
                    String number = mobileTopUpActivity.mobileNumberField.getText().toString();
                    int operatorCode = ((TopUpOption) ((ArrayList) mobileTopUpActivity.topUpClient.operatorList.operators).get(mobileTopUpActivity.operatorIndex)).code;
                    // products holds one list per operator, indexed like operators. The product
                    // spinner position picks the entry within that operator's list.
                    int productCode = ((TopUpOption) ((ArrayList) ((ArrayList) mobileTopUpActivity.topUpClient.operatorList.products).get(mobileTopUpActivity.operatorIndex)).get(mobileTopUpActivity.productSpinner.getSelectedItemPosition())).code;
                    String userName = TopUpClient.userName;
                    String hashInput = mobileTopUpActivity.topUpClient.sessionKey + TopUpClient.userName + TopUpClient.authKey;
                    Logger.debug(new Object[0]);
                    // Packet type 268 sends number, operator, product, user name and hash, with
                    // the same hash input as kind 3.
                    androidx.appcompat.widget.TopUpPacket packet = new androidx.appcompat.widget.TopUpPacket(268);
                    packet.start();
                    packet.putString(774, number);
                    packet.putInt(802, operatorCode);
                    packet.putInt(803, productCode);
                    packet.putString(769, userName);
                    packet.putString(770, com.bumptech.glide.TopUpHelpers.md5Hex(hashInput));
                    try {
                        socket.getOutputStream().write(androidx.appcompat.widget.TopUpPacket.withLength(packet.bytes));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(new Object[0]);
                        // A request that was not sent ends as one without a connection.
                        TopUpClient.progressDialog.dismiss();
                        mobileTopUpActivity.handler.post(new NotConnectedToast(8, this));
                    }
                } else {
                    TopUpClient.progressDialog.dismiss();
                    mobileTopUpActivity.handler.post(new NotConnectedToast(8, this));
                }
                return null;
            case 5:
                String[] refreshArgs = (String[]) args;
                MobileTopUpActivity topUpActivity = (MobileTopUpActivity) this.target;
                // Unlike kinds 3 and 4, connect() is called whether or not a connection exists.
                // The four cached results are cleared before the check, so no earlier result
                // remains even when connecting fails.
                topUpActivity.topUpClient.connect();
                TopUpClient topUpClient = topUpActivity.topUpClient;
                topUpClient.countryList = null;
                topUpClient.operatorList = null;
                topUpClient.topUpAmount = null;
                topUpClient.topUpResult = null;
                if (topUpClient.isConnected()) {
                    Socket socket = topUpActivity.topUpClient.socket;
                    String userName = TopUpClient.userName;
                    Logger.debug(new Object[0]);
                    // Packet type 266 carries only the user name.
                    androidx.appcompat.widget.TopUpPacket packet = new androidx.appcompat.widget.TopUpPacket(266);
                    packet.start();
                    packet.putString(769, userName);
                    try {
                        new String(androidx.appcompat.widget.TopUpPacket.withLength(packet.bytes));
                        Logger.debug();
                        socket.getOutputStream().write(androidx.appcompat.widget.TopUpPacket.withLength(packet.bytes));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(new Object[0]);
                        // A request that was not sent ends as one without a connection.
                        TopUpClient.progressDialog.dismiss();
                        // A failed send ends like a missing connection: the event runnable is
                        // posted and the activity is finished, closing the top-up screen.
                        topUpActivity.handler.post(new androidx.activity.NetworkEventRunnable(18, this));
                        topUpActivity.finish();
                    }
                } else {
                    TopUpClient.progressDialog.dismiss();
                    topUpActivity.handler.post(new androidx.activity.NetworkEventRunnable(18, this));
                    topUpActivity.finish();
                }
                return null;
            default:
                String[] codecArgs = (String[]) args;
                // A missing preference key reads as not_found, which leaves the matching flag
                // false.
                SharedPreferences sharedPreferences = (SharedPreferences) this.target;
                String h264EncoderName = sharedPreferences.getString("video_available_mediacodec_h264_encoder_name", "not_found");
                String h263EncoderName = sharedPreferences.getString("video_available_mediacodec_h263_encoder_name", "not_found");
                CodecProbe.h264EncoderFound = !h264EncoderName.equals("not_found");
                CodecProbe.h263EncoderFound = !h263EncoderName.equals("not_found");
                // Device models that are switched to the ffmpeg codec on the next run
                ArrayList<String> deviceModels = CodecProbe.pendingCodecs;
                deviceModels.add("SM-G900F");
                deviceModels.add("SM-N915G");
                deviceModels.add("SM-G7102");
                deviceModels.add("SGH-T599N");
                deviceModels.add("LG-P716");
                deviceModels.add("SM-G355H");
                deviceModels.add("GT-18262");
                deviceModels.add("Symphony C6086");
                deviceModels.add("C6086");
                deviceModels.add("MediaPad 10 Link+");
                deviceModels.add("GT-I9082");
                deviceModels.add("SM-G531H");
                deviceModels.add("SM-J200H");
                // If either encoder name is already stored, the probes are skipped and Old is
                // returned. Only the device-model check still runs on that path.
                if (CodecProbe.h264EncoderFound || CodecProbe.h263EncoderFound) {
                    if (!CodecProbe.h264EncoderFound && !CodecProbe.h263EncoderFound) {
                        sharedPreferences.edit().putString("video_selected_codec_for_next_run_for_h264", "video_codec_library_ffmpeg").commit();
                    }
                    Logger.info(new Object[]{Build.MODEL.toUpperCase()});
                    Iterator<String> modelIterator = deviceModels.iterator();
                    while (modelIterator.hasNext()) {
                        // Models are compared after upper-casing both sides. A match writes the
                        // ffmpeg choice with commit(), which saves synchronously on this worker
                        // thread.
                        if (modelIterator.next().toUpperCase().equals(Build.MODEL.toUpperCase())) {
                            sharedPreferences.edit().putString("video_selected_codec_for_next_run_for_h264", "video_codec_library_ffmpeg").commit();
                        }
                    }
                    return "Old";
                }
                // Probes the H.264 (video/avc) and H.263 (video/3gpp) encoders. The preferences
                // passed in are read back in onPostExecute when this path returns Executed.
                CodecProbe.probeEncoderAndSave("video/avc", sharedPreferences);
                CodecProbe.probeEncoderAndSave("video/3gpp", sharedPreferences);
                Logger.info(new Object[]{Build.MODEL.toUpperCase()});
                Iterator<String> modelIterator = deviceModels.iterator();
                while (modelIterator.hasNext()) {
                    // The same model check as on the Old path, run here after both probes.
                    if (modelIterator.next().toUpperCase().equals(Build.MODEL.toUpperCase())) {
                        sharedPreferences.edit().putString("video_selected_codec_for_next_run_for_h264", "video_codec_library_ffmpeg").commit();
                    }
                }
                return "Executed";
        }
    }
}
