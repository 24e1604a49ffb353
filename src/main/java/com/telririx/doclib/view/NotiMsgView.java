/*
 * Top-positioned popup that shows an incoming message with a logo, plays the notification sound,
 * and closes itself automatically. initPopupContent() fills the views and starts playRingTone(),
 * which stops the sound after one second and then schedules a DISMISS message five seconds later.
 * Touching the card holds the popup open through the shared isDismiss flag and the handler's
 * pending messages. Tapping the card opens CustomerOnlineActivity.
 */
package com.telririx.doclib.view;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.core.PositionPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.telririx.doclib.R;
import org.privevio.lib.base.BaseApplication;
import com.telririx.doclib.activity.CustomerOnlineActivity;
import cc.norsavio.utilslib.utils.DisplayUtils;
import com.telririx.doclib.utils.SharedUtils;

public class NotiMsgView extends PositionPopupView {

    private CardView cardCustomer;
    private ImageView ivCustomer;
    private TextView tvCustomerName, tvMsgContent, tvSee;
    private Ringtone ringtone;

    /**
     * Guards handleMessage: while false, a DISMISS message that still arrives is ignored instead
     * of closing the popup.
     */
    private boolean isDismiss = true;

    private static final int DISMISS = 30001;
    private String msgContent;


    /**
     * Bound to the looper of the thread that constructs the view, so its messages and posted
     * runnables run on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DISMISS) {
                if(isDismiss) {
                    dismiss();
                }
            }
        }
    };

    public NotiMsgView(Context context, String msgContent) {
        super(context);
        this.msgContent = msgContent;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.noti_msg_view;
    }

    @Override
    protected void initPopupContent() {
        cardCustomer = (CardView)findViewById(R.id.cardCustomer);
        ivCustomer = (ImageView)findViewById(R.id.ivCustomer);
        tvCustomerName = (TextView)findViewById(R.id.tvCustomerName);
        tvMsgContent = (TextView)findViewById(R.id.tvMsgContent);
        tvSee = (TextView)findViewById(R.id.tvSee);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int)DisplayUtils.dp2px(getContext(), 16);
        // The sides and bottom get 16dp; the top margin adds 13dp to the status bar height so the
        // card sits just below the status bar.
        param.setMargins(margin, (int)(XPopupUtils.getStatusBarHeight() + DisplayUtils.dp2px(getContext(),13)), margin, margin);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardCustomer.setLayoutParams(param);

        String logoUrl = SharedUtils.getCustomerLogoUrl(getContext());


        // With no stored logo URL, the layout's own image stays in place.
        if(!StringUtils.isEmpty(logoUrl)){
            final RequestOptions options = new RequestOptions()
                    .bitmapTransform(new RoundedCorners((int) DisplayUtils.dp2px(getContext(), 10)));
            Glide.with(getContext())
                    .load(logoUrl)
                    .apply(options)
                    .into(ivCustomer);
        }

        // Null or empty content leaves the layout's default text.
        if(!StringUtils.isEmpty(msgContent)) {
            tvMsgContent.setText(msgContent);
        }
        setListener();

        playRingTone();
    }

    private void setListener(){
            cardCustomer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), CustomerOnlineActivity.class);
                    getContext().startActivity(intent);
                    dismiss();
                }
            });

            // Keep the popup visible while touched; restart the auto-dismiss timer on release
            cardCustomer.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // removeMessages drops pending DISMISS messages but not the runnable
                            // from playRingTone; if that runnable later sends DISMISS while the
                            // finger is down, isDismiss being false stops it.
                            isDismiss = false;
                            handler.removeMessages(DISMISS);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            isDismiss = true;
                            // Each release restarts a 5000 ms countdown from the moment of
                            // release.
                            handler.sendEmptyMessageDelayed(DISMISS, 5000);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the card's click listener
                    // still fires on a tap.
                    return false;
                }
            });
    }

    private void playRingTone(){
        ringtone = RingtoneManager.getRingtone(getContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        ringtone.play();
        // Timeline: the sound starts at 0 ms and stops at 1000 ms, and the popup closes at about
        // 6000 ms if the card is never touched.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeRingTone();
                handler.sendEmptyMessageDelayed(DISMISS, 5000);
            }
        }, 1000);
    }

    private void closeRingTone(){
        ringtone.stop();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    protected int getPopupWidth() {
        // The popup width is the value held in BaseApplication.width.
        return BaseApplication.width;
    }
}
