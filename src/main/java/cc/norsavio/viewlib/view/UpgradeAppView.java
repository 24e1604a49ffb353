/*
 * Centre popup showing an app logo, name and reason text, with an upgrade button whose rounded
 * background is built from the theme's colorPrimary. updateContent writes each value to its view
 * only when that view is bound, and onCreate binds the views and then replays the stored values. A
 * tap on the button is forwarded to the listener.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.viewlib.R;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;

/**
 * Content given through updateContent before the popup's views exist is kept in fields and applied
 * once onCreate() binds them.
 */
public class UpgradeAppView extends CenterPopupView implements View.OnClickListener {
    public ImageView logoView;
    public TextView nameView;
    public TextView reasonView;
    public Button upgradeButton;

    public String appName;
    public String reason;
    public int logoResId;
    public OnUpgradeAppListener upgradeListener;

    public UpgradeAppView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logoView = findViewById(R.id.ivAppLogo);
        nameView = findViewById(R.id.tvAppName);
        reasonView = findViewById(R.id.tvReason);
        upgradeButton = findViewById(R.id.btnUpgrade);
        upgradeButton.setOnClickListener(this);
        TypedValue typedValue = new TypedValue();
        // 获取当前主题中 colorPrimary 的颜色值
        getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, typedValue, true);
        // Masking drops the alpha byte so the colour formats as six hex digits; e.g. 0xFF3F51B5
        // becomes "#3F51B5".
        int colorInt = typedValue.data & 0xFFFFFF;
        String color = String.format("#%06X", colorInt);

        if(!TextUtils.isEmpty(color)){
            StateListDrawable sd = new StateListDrawable();
            GradientDrawable normal = new GradientDrawable();//正常状态
            normal.setColor(Color.parseColor(color));
            normal.setCornerRadius(XPopupUtils.dp2px(getContext(), 5));
            // The negated state id matches every non-pressed state, so the two entries never both
            // match.
            sd.addState(new int[]{-android.R.attr.state_pressed}, normal);
            GradientDrawable pressed = new GradientDrawable();
            // Inserting two hex digits after '#' turns #RRGGBB into #AARRGGBB, giving the pressed
            // fill the same hue with partial transparency.
            pressed.setColor(Color.parseColor(color.replace("#", "#b5")));
            pressed.setCornerRadius(XPopupUtils.dp2px(getContext(), 5));
            sd.addState(new int[]{android.R.attr.state_pressed}, pressed);
            upgradeButton.setBackground(sd);
        }
        // Applies content given before the views existed; fields still at their defaults (0 or
        // null) are skipped by updateContent's checks.
        updateContent(logoResId, appName, reason);
    }

    public void updateContent(int logoResId, String name, String reason){
        // Zero or negative ids and null or empty strings leave both the stored value and the shown
        // one unchanged.
        if(logoResId > 0){
            this.logoResId = logoResId;
            if(logoView != null){
                logoView.setImageResource(logoResId);
            }
        }
        if(!TextUtils.isEmpty(name)){
            this.appName = name;
            if(nameView != null){
                nameView.setText(name);
            }
        }
        if(!TextUtils.isEmpty(reason)){
            this.reason = reason;
            if(reasonView != null){
                // Turns literal backslash-n pairs into real line breaks, e.g. text holding a\nb as
                // four characters shows as two lines; the field keeps the unconverted text.
                reasonView.setText(reason.replace("\\n","\n"));
            }
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.upgrade_app_view;
    }

    /**
     * 最大宽度：屏幕宽度减去35dp
     */
    @Override
    public int getMaxWidth() {
        // E.g. an app width of 1080px at density 3 gives 1080 - 105 = 975px.
        return XPopupUtils.getAppWidth(getContext()) - XPopupUtils.dp2px(getContext(), 35);
    }

    @Override
    public void onClick(View view) {
        // Only notifies the listener; the popup stays open.
        if(view.getId() == R.id.btnUpgrade){
            if(upgradeListener != null){
                upgradeListener.onUpgradeClick();
            }
        }
    }

    public void setOnUpgradeAppListener(OnUpgradeAppListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    public interface OnUpgradeAppListener{
        void onUpgradeClick();
    }
}
