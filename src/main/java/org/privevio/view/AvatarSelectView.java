/*
 * A bottom popup offering two avatar sources, camera or picture selection, plus cancel. A tap on
 * any of the three closes the popup, and a camera or select-picture tap first forwards the choice
 * to the registered OnAvatarListener.
 */
package org.privevio.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.cytara.word.R;

import com.lxj.xpopup.core.BottomPopupView;

import org.privevio.listener.OnAvatarListener;

public class AvatarSelectView extends BottomPopupView implements View.OnClickListener {
    private TextView tvSelectPic,tvCamera,tvCancel;
    private OnAvatarListener onAvatarListener;

    public void setOnAvatarListener(OnAvatarListener onAvatarListener) {
        this.onAvatarListener = onAvatarListener;
    }

    public AvatarSelectView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        initView();
    }

    private void initView() {
        tvSelectPic = (TextView)findViewById(R.id.tvSelectPic);
        tvCamera = (TextView)findViewById(R.id.tvCamera);
        tvCancel = (TextView)findViewById(R.id.tvCancel);

        tvSelectPic.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tvCamera){
            if(onAvatarListener != null){
                onAvatarListener.onCamera();
            }
        }else if(v.getId() == R.id.tvSelectPic){
            if(onAvatarListener != null){
                onAvatarListener.onSelectPic();
            }
        }
        // This runs after every handled tap, so the popup never stays open after a choice.
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.avatar_selector;
    }
}
