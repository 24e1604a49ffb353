package cn.cytara.word.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.cytara.word.R;

import com.lxj.xpopup.core.BottomPopupView;

public class BottomPayView extends BottomPopupView implements View.OnClickListener {

    public TextView alipayText;
    public TextView wechatPayText;
    public TextView cancelText;
    public OnPayListener payListener;

    public BottomPayView(@NonNull Context context) {
        super(context);
    }

    /**
     * Fields are bound here, after super.onCreate(), so they stay null until onCreate() has run.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        alipayText = findViewById(R.id.tvAlipay);
        wechatPayText = findViewById(R.id.tvWepay);
        cancelText = findViewById(R.id.tvCancel);

        alipayText.setOnClickListener(this);
        wechatPayText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.bottompayview;
    }

    @Override
    public void onClick(View v) {
        // Every click, cancel included, reaches dismiss(). Only the two pay options call the listener,
        // and only when one is set.
        if (v.getId() == R.id.tvAlipay) {
            if (null != payListener) {
                payListener.onAlipay();
            }
        } else if (v.getId() == R.id.tvWepay) {
            if (null != payListener) {
                payListener.onWechatPay();
            }
        }
        dismiss();
    }

    public interface OnPayListener {
        void onAlipay();

        void onWechatPay();
    }

    public void setOnPayListener(OnPayListener payListener) {
        this.payListener = payListener;
    }
}
