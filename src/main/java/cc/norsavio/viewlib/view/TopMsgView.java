/*
 * Shows a message card at the top with an avatar, sender name and text, plays the default
 * notification sound, and dismisses itself after a delay unless the user is touching it. One
 * Handler on the constructing thread's looper carries both the delayed hide message and the task
 * that stops the sound. setMessage starts this cycle through playRingtone, and the card's touch
 * listener pauses and restarts the hide timer. Tapping the card opens the activity named by
 * className and dismisses the popup.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import cc.norsavio.viewlib.R;

import com.lxj.xpopup.core.PositionPopupView;
import com.lxj.xpopup.util.XPopupUtils;

/**
 * 自定义顶部消息提示框
 */
public class TopMsgView extends PositionPopupView {

    /**
     * Message code for the delayed dismiss, letting removeMessages cancel only the hide.
     */
    public static final int MSG_HIDE = 10001;
    public ImageView avatarView;
    public TextView nameView;
    public TextView contentView;
    public TextView seeView;
    public CardView cardView;

    //需要跳转的activity
    public String className;
    public Ringtone ringtone;

    /**
     * Cleared while a finger is down, so a hide message that still arrives is ignored.
     */
    public boolean autoHide = true;
    /**
     * Bound to the looper of the thread that builds the view, so delayed dismisses run on that
     * thread.
     */
    public Handler hideHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == MSG_HIDE && autoHide){
                dismiss();
            }
        }
    };

    public TopMsgView(@NonNull Context context) {
        super(context);
        initViews();
        initRingtone();
        initListeners();
    }

    private void initRingtone(){
        //播放系统默认的提示声音
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The Ringtone is created once and reused by every playRingtone call.
        ringtone = RingtoneManager.getRingtone(getContext(), ringtoneUri);
    }

    private void initViews(){
        cardView = ( CardView ) findViewById( R.id.cardMsg );
        avatarView = ( ImageView ) findViewById( R.id.ivCustomerAvatar );
        nameView = ( TextView ) findViewById( R.id.tvCustomerName );
        contentView = ( TextView ) findViewById( R.id.tvMsgContent );
        seeView = ( TextView ) findViewById( R.id.tvSeeMsg );

        int hor = XPopupUtils.dp2px(getContext(), 16);
        // 7dp plus the status bar height keeps the card below the status bar.
        int top = XPopupUtils.dp2px(getContext(), 7) + XPopupUtils.getStatusBarHeight(getHostWindow());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(hor, top, hor, hor);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardView.setLayoutParams(lp);
    }

    private void initListeners(){
        cardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no target class set, a tap does nothing and the popup stays.
                if(TextUtils.isEmpty(className)){
                    return;
                }
                try {
                    // className must be a fully qualified class name; one that can't be found is
                    // rethrown unchecked from the click handler.
                    Class cls = Class.forName(className);
                    Intent intent = new Intent(getContext(), cls);
                    getContext().startActivity(intent);

                    // Dismisses only after startActivity returns without throwing.
                    dismiss();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        cardView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Pressing cancels any pending hide; lifting or cancelling starts a fresh 6000 ms
                // countdown, so the card stays while held and for six seconds after release.
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        autoHide = false;
                        hideHandler.removeMessages(MSG_HIDE);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        autoHide = true;
                        hideHandler.sendEmptyMessageDelayed(MSG_HIDE, 6000);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap.
                return false;
            }
        });
    }

    public final void stopRingtone() {
        ringtone.stop();
    }



    public final void playRingtone() {
        //提醒一下
        hideHandler.removeCallbacksAndMessages(null);
        ringtone.play();
        // Timeline: the sound plays for 1000 ms, then the hide is queued 5000 ms later, so an
        // untouched card closes about 6 seconds after setMessage.
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //提示音只播放1秒，停止后再安排自动消失
                stopRingtone();
                hideHandler.sendEmptyMessageDelayed(MSG_HIDE, 5000);
            }
        }, 1000);

    }

    public void setCustomer(String avatarPath, String name){
        if(!TextUtils.isEmpty(avatarPath) && avatarView != null){
            // decodeFile returns null for a missing or unreadable file, which leaves the previous
            // avatar in place.
            Bitmap bmp = BitmapFactory.decodeFile( avatarPath );
            if((bmp != null)){
                avatarView.setImageBitmap( bmp );
            }
        }
        if(!TextUtils.isEmpty(name) && nameView != null){
            nameView.setText(name);
        }
    }

    /**
     * 显示客户消息
     */
    public void setMessage(String content){
        if(!TextUtils.isEmpty(content) && contentView != null){
            contentView.setText(content);
        }
        // Plays the sound and rearms the auto-hide even when content is empty.
        playRingtone();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.top_msg_view;
    }

    @Override
    public int getPopupWidth() {
        return XPopupUtils.getAppWidth(getContext());
    }


    /**
     * Read only when the card is tapped, so it can be set before or after the popup is shown.
     */
    public void setClassName(String className) {
        this.className = className;
    }
}
