/*
 * Pays by text message once the server order arrives. onOrderReceived registers a receiver for the
 * send result, shows a progress dialog, starts a once-a-second check and sends the order text. All
 * results meet in one Handler: message 1 carries the send result, message 3 is the check tick, and
 * message 2 closes the progress and shows the SMS timer. handleResult unregisters the receiver and
 * stops the ticks. A sent message then leads to message 2 through a Timer, and any other code is
 * reported through notifyPayResult.
 */
package cn.m4399.recharge.pay.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;

import cn.m4399.common.ProgressDialog;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.pay.flow.PayFlow;
import cn.m4399.recharge.pay.flow.ServerOrderFlow;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SmsPayImpl extends ServerOrderFlow {

    private ProgressDialog progressDialog;
    private PendingIntent sentIntent;
    private BroadcastReceiver sentReceiver;

    /**
     * Counts check ticks. After 10 ticks the wait ends as a timeout.
     */
    private int retryCount = 0;
    /**
     * Set when the sent broadcast arrives or when the ticks give up. Either way it stops further
     * ticks.
     */
    private boolean resultReceived = false;
    /**
     * Runs on the Timer thread, so it only posts message 2 for the Handler to act on, then cancels
     * the timer so it fires once.
     */
    private TimerTask timeoutTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(2);
            timer.cancel();
        }
    };
    /**
     * Bound to the looper of the thread that constructs SmsPayImpl, so the cases below run on that
     * thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:  // Result received.
                    handleResult(msg.arg1);
                    break;
                case 2:  // Sms sent.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showSmsTimer();
                    break;

                case 3:  // Check flow out of time.
                    // Ticks arrive one second apart, so without a result the check gives up after
                    // about ten seconds with code 5. If a result has arrived first, the ticks
                    // simply stop.
                    if (retryCount < 10) {
                        if (!resultReceived) {
                            ++retryCount;
                            handler.sendEmptyMessageDelayed(3, 1000);
                        }
                    } else {
                        resultReceived = true;
                        handleResult(5);
                    }
                    break;
            }
            return false;
        }
    });

    private Timer timer;

    SmsPayImpl(FragmentActivity activity, int payType) {
        super(activity, payType);
    }

    private void onFlowEnd() {
        // Schedules timeoutTask 100 ms later, which posts message 2.
        timer = new Timer();
        timer.schedule(timeoutTask, 100);
    }

    public static class SmsPayFactory implements PayFlow.Creator {
        @Override
        public PayFlow create(FragmentActivity activity, int payType) {
            return new SmsPayImpl(activity, payType);
        }
    }

    private void registerSentReceiver() {
        Intent sentIt = new Intent("SENT_SMS_ACTION");
        // The explicit package keeps the SENT_SMS_ACTION broadcast within this app. FLAG_IMMUTABLE
        // leaves the intent's contents fixed.
        sentIt.setPackage(activity.getPackageName());
        sentIntent = PendingIntent.getBroadcast(activity, 0, sentIt, PendingIntent.FLAG_IMMUTABLE);

        sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // RESULT_OK (-1) becomes 4, the sent code. Any other result code is passed on
                // unchanged to handleResult.
                int resultCode = getResultCode() != -1 ? getResultCode() : 4;
                resultReceived = true;
                handler.obtainMessage(1, resultCode, 0).sendToTarget();
            }
        };

        IntentFilter intentFilter = new IntentFilter("SENT_SMS_ACTION");
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 the three-argument overload registers the receiver as not exported;
            // older versions use the two-argument form.
            activity.registerReceiver(sentReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(sentReceiver, intentFilter);
        }
    }

    private void unregisterSentReceiver() {
        // sentReceiver is non-null only after registerSentReceiver has run.
        if (sentReceiver != null) {
            activity.unregisterReceiver(sentReceiver);
        }
    }

    private void handleResult(int resultCode) {
        unregisterSentReceiver();
        // progressDialog is non-null here, because onOrderReceived shows it before any path can
        // reach handleResult.
        progressDialog.dismiss();
        // Removes pending ticks so the timeout check cannot fire after a result has been handled.
        handler.removeMessages(3);
        // 4 means the sms was sent, 5 that sending timed out.
        if (resultCode == 4) {
            onFlowEnd();
        } else {
            // Code 5 gets the timeout text, and any other code (including 6 for an exception) gets
            // the send-error text. The code itself goes into the PayResult.
            String message = resultCode == 5 ?
                    ResUtils.getString("m4399_rec_result_send_sms_timeout") :
                    ResUtils.getString("m4399_rec_sms_send_error");
            notifyPayResult(new PayResult(payType, resultCode, message, orderId, null));
        }
    }

    @Override
    protected void onOrderReceived(JSONObject response) {
        // The receiver is registered before sending, so the sent broadcast cannot arrive before
        // anyone listens.
        registerSentReceiver();
        SmsManager smsManager = SmsManager.getDefault();
        progressDialog = ProgressDialog.
                showWithMessage(activity, ResUtils.getString("m4399_rec_on_recharging"));

        try {
            // Start time counter to check if system intercept listener of sending sms and dialog
            // if overtime.
            handler.sendEmptyMessageDelayed(3, 1000);
            // optString gives "" for a missing phone_num or order_msg. sendTextMessage throws for
            // an empty address or text, which lands in the catch block.
            smsManager.sendTextMessage(response.optString("phone_num"), null,
                    response.optString("order_msg"), sentIntent, null);
        } catch (Exception e) {
            // Any exception ends the flow with code 6 through handleResult, which also unregisters
            // the receiver and stops the ticks.
            handleResult(6);
            Logger.error("SmsPayImpl", "An error occured when send sms, maybe system intercept it: "
                    + e.getMessage());
        }
    }
}
