/*
 * Bottom sheet with take-photo, pick-photo and cancel rows; tapping a photo row passes a fixed
 * request code to an OnOPenFileListener and closes the sheet.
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

public class OpenFileView extends BottomPopupView implements View.OnClickListener {

    private RelativeLayout rlTakePhoto, rlSelectPhoto;
    private TextView tvCancel;
    private OnOPenFileListener onOPenFileListener;

    private Handler handler = new Handler();



    public OpenFileView(Context context) {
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
        // Base inflation must run first, or findViewById in assignViews finds nothing.
        super.initPopupContent();

        assignViews();

        setListener();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.openfileview;
    }

    @Override
    public void onClick(View view) {
        // Cancel dismisses here whether or not a listener is set; with a listener it also reaches
        // the final dismiss, since neither later branch matches.
        if(view.getId() == R.id.tvCancel){
            dismiss();
        }

        // Without a listener the photo rows do nothing and the sheet stays open.
        if(onOPenFileListener == null) return;
        if(view.getId() == R.id.rlTakePhoto){
            // These codes differ from the 1088 and 1008 sent by OpenVideoFileView, so a shared
            // listener receives distinct codes from each sheet.
            onOPenFileListener.onTakePhoto(909);
        }else if(view.getId() == R.id.rlSelectPhoto){
            onOPenFileListener.onSelectPhoto(188);
        }
        dismiss();
    }
}
