/*
 * A bottom popup with replace, delete-all and cancel options. Replace and delete-all call the
 * matching OnScanMoreListener method when a listener is set, and any tap, including cancel, closes
 * the popup.
 */
package org.privevio.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.cytara.word.R;

import com.lxj.xpopup.core.BottomPopupView;

import org.privevio.listener.OnScanMoreListener;

public class ScanMoreView extends BottomPopupView implements View.OnClickListener {

    private TextView tvAllDel;
    private TextView tvReplace;
    private TextView tvCancel;
    private OnScanMoreListener onScanMoreListener;

    public void setOnScanMoreListener(OnScanMoreListener onScanMoreListener) {
        this.onScanMoreListener = onScanMoreListener;
    }

    public ScanMoreView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        initView();
    }

    /**
     * Finds the three options in scan_more and routes their taps through onClick.
     */
    private void initView(){
        tvAllDel=(TextView) findViewById(R.id.tvAllDel);
        tvReplace=(TextView) findViewById(R.id.tvReplace);
        tvCancel=(TextView)findViewById(R.id.tvCancel);

        tvAllDel.setOnClickListener(this);
        tvReplace.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.scan_more;
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.tvReplace){
            if (onScanMoreListener!=null){
                onScanMoreListener.onReplaceScan();
            }
        }else if (v.getId()==R.id.tvAllDel){
            if (onScanMoreListener!=null){
                onScanMoreListener.onAllDeleteScan();
            }
        }
        // Runs after every branch, so the popup closes even when no listener is set, and also on
        // cancel, which has no branch of its own.
        dismiss();
    }
}
