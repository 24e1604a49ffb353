/*
 * Same layout wiring and click flow as OpenFileView, but it inflates openvideofileview and sends
 * the codes 1088 and 1008 instead of 909 and 188.
 */
package com.telririx.doclib.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.doclib.R;
import com.telririx.doclib.listener.OnOPenFileListener;

public class OpenVideoFileView extends BottomPopupView implements View.OnClickListener {

    private RelativeLayout rlTakePhoto, rlSelectPhoto;
    private TextView tvCancel;
    private OnOPenFileListener onOPenFileListener;

    private Handler handler = new Handler();



    public OpenVideoFileView(Context context) {
        super(context);
    }

    public void setOnOPenFileListener(OnOPenFileListener onOPenFileListener) {
        this.onOPenFileListener = onOPenFileListener;
    }

    private void assignViews(){
        rlTakePhoto = (RelativeLayout)findViewById(R.id.rlTakePhoto);
        rlSelectPhoto = (RelativeLayout)findViewById(R.id.rlSelectPhoto);
        tvCancel = (TextView)findViewById(R.id.tvCancel);



    }

    private void setListener(){
        rlTakePhoto.setOnClickListener(this);
        rlSelectPhoto.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected void initPopupContent() {
        // Must run before assignViews so that the layout's views exist when they are looked up.
        super.initPopupContent();

        assignViews();

        setListener();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.openvideofileview;
    }

    @Override
    public void onClick(View view) {
        // Cancel closes the sheet without notifying the listener.
        if(view.getId() == R.id.tvCancel){
            dismiss();
        }
        // A null listener leaves row taps with no effect and the sheet open.
        if(onOPenFileListener == null) return;


        if(view.getId() == R.id.rlTakePhoto){
            // Both the take and the select branch end at the trailing dismiss after the listener
            // call returns.
            onOPenFileListener.onTakePhoto(1088);
        }else if(view.getId() == R.id.rlSelectPhoto){
            onOPenFileListener.onSelectPhoto(1008);
        }
        dismiss();
    }
}
