/*
 * Builds a popup positioned at the top that shows the running app's own icon with a title and hint
 * text. The constructor binds the views, bolds the title, and lays the card out full width with
 * 16dp side and bottom margins and a top margin that clears the status bar. setContent then fills
 * the texts, and the popup spans the whole app width.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import cc.norsavio.viewlib.R;

import com.lxj.xpopup.core.PositionPopupView;
import com.lxj.xpopup.util.XPopupUtils;

/**
 * 自定义权限申请
 */
public class PermissionView extends PositionPopupView {

    public CardView permissionCard;
    public ImageView appIcon;
    public TextView titleView;
    public TextView hintView;

    public PermissionView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews(){
        permissionCard = findViewById(R.id.cardPermission);
        appIcon = findViewById(R.id.ivAppIcon);
        titleView = findViewById(R.id.tvPermissionTitle);
        // Fake bold thickens the glyphs of the current typeface instead of switching to a bold
        // font.
        titleView.getPaint().setFakeBoldText(true);
        hintView = findViewById(R.id.tvPermissionHint);

        int hor = XPopupUtils.dp2px(getContext(), 16);
        // Top margin is 7dp plus the status bar height so the card starts just below the status
        // bar; e.g. at density 3 with a 72px status bar this is 21 + 72 = 93px.
        int top = XPopupUtils.dp2px(getContext(), 7) + XPopupUtils.getStatusBarHeight(getHostWindow());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(hor, top, hor, hor);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        permissionCard.setLayoutParams(lp);
        //获取自己的应用图标
        PackageManager manager = getContext().getPackageManager();
        try {
            // Looks up this app's own package, so the icon always matches the host application; if
            // the lookup fails, the layout's default image stays.
            Drawable icon = manager.getApplicationInfo(getContext().getPackageName(), 0).loadIcon(manager);
            appIcon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setContent(String title, String hint){
        // Null or empty arguments keep the current text, so either field can be updated alone.
        if(!TextUtils.isEmpty(title) && titleView != null){
            titleView.setText(title);
        }
        if(!TextUtils.isEmpty(hint) && hintView != null){
            hintView.setText(hint);
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.permission_view;
    }

    @Override
    public int getPopupWidth() {
        // Full app width; the card's own 16dp side margins provide the inset.
        return XPopupUtils.getAppWidth(getContext());
    }
}
