/*
 * Centered dialog that explains a permission with a title, icon, name and description, and reports
 * Yes or No to an OnPermissionListener before closing. setData() may run before or after the popup
 * inflates: it stores the values and calls setView(), which skips views that have not been found
 * yet. initPopupContent() calls setView() again once assignViews() has run.
 */
package com.telririx.doclib.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.core.CenterPopupView;
import com.telririx.doclib.R;

public class PermissionView extends CenterPopupView implements View.OnClickListener {

    private TextView tvTitle, tvPermissionName, tvPermissioDesc;
    private ImageView ivIcon;
    private Button btnYes;
    private TextView tvNo;

    private OnPermissionListener onPermissionListener;

    /**
     * Cached so that values passed to setData before inflation can still be applied later by
     * setView.
     */
    private String title, permissionName, permissionDesc;
    private int iconRes;

    public void setOnPermissionListener(OnPermissionListener onPermissionListener) {
        this.onPermissionListener = onPermissionListener;
    }

    public PermissionView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, neither button closes the dialog.
        if(onPermissionListener == null) return;
        if(view.getId() == R.id.btnYes){
            onPermissionListener.onAgreeYes();
        }else if(view.getId() == R.id.tvNo){
            onPermissionListener.onAgressNo();
        }
        dismiss();
    }

    public void setData(String title, int iconRes, String permissionName, String permissionDesc){
        this.title = title;
        this.iconRes = iconRes;
        this.permissionDesc = permissionDesc;
        this.permissionName = permissionName;
        setView();
    }

    private void setView(){
        // Null or empty strings, or views not yet assigned, leave the layout's text untouched.
        if(!StringUtils.isEmpty(title) && tvTitle != null){
            tvTitle.setText(title);
        }

        if(!StringUtils.isEmpty(permissionName) && tvPermissionName != null){
            tvPermissionName.setText(permissionName);
        }

        if(!StringUtils.isEmpty(permissionDesc) && tvPermissioDesc != null){
            tvPermissioDesc.setText(permissionDesc);
        }

        // Only a positive resource id is applied; 0 keeps the layout's own icon.
        if(iconRes > 0 && ivIcon != null){
            ivIcon.setImageResource(iconRes);
        }
    }


    @Override
    protected void initPopupContent() {
        super.initPopupContent();

        assignViews();

        // Runs after assignViews so that data set earlier reaches the newly found views.
        setView();

        setListener();

    }

    private void assignViews(){
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        ivIcon = (ImageView)findViewById(R.id.ivIcon);
        tvPermissionName = (TextView)findViewById(R.id.tvPermissionName);
        tvPermissioDesc = (TextView)findViewById(R.id.tvPermissioDesc);
        btnYes = (Button)findViewById(R.id.btnYes);
        tvNo = (TextView)findViewById(R.id.tvNo);
    }

    private void setListener(){
        btnYes.setOnClickListener(this);
        tvNo.setOnClickListener(this);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.permission_view;
    }

    public interface OnPermissionListener{
        void onAgreeYes();
        void onAgressNo();
    }
}
