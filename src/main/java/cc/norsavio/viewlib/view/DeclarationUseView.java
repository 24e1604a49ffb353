/*
 * Shows a centred popup with a title, a description and one button, and tapping the button
 * dismisses it. Callers may fill the public fields or call the setters before the layout exists.
 * onCreate binds the views and gives the button a rounded background in the theme's colorPrimary,
 * with a translucent version for the pressed state. It then passes the stored values back through
 * the setters. A setter called after onCreate updates the view at once; one called earlier only
 * stores the value.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.viewlib.R;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class DeclarationUseView extends CenterPopupView implements View.OnClickListener {

    public TextView titleView, descView;
    public Button complyButton;
    public String declarationTitle;
    public String declarationDesc;
    public int declarationBtn;

    public DeclarationUseView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        titleView = findViewById(R.id.tvDeclarationTitle);
        descView = findViewById(R.id.tvDeclarationDesc);
        complyButton = findViewById(R.id.btnComply);
        complyButton.setOnClickListener(this);

        titleView.getPaint().setFakeBoldText(true);
        // 获取colorPrimary颜色
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        // Masking with 0xFFFFFF drops the alpha byte, so the format below always yields six hex
        // digits; for example 0xFF2196F3 becomes "#2196F3".
        int primaryColor = color & 0xFFFFFF; // 获取RGB颜色
        String primaryColorHex = String.format("#%06X", primaryColor);
        if(!TextUtils.isEmpty(primaryColorHex)){
            StateListDrawable stateListDrawable = new StateListDrawable();
            GradientDrawable unPress = new GradientDrawable();
            unPress.setColor(Color.parseColor(primaryColorHex));
            unPress.setCornerRadius(XPopupUtils.dp2px(getContext(), 25));
            // The negative attribute matches whenever the view is not pressed, so the two entries
            // never match at the same time.
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, unPress);

            // 按下状态使用带透明度的主题色
            GradientDrawable pressed = new GradientDrawable();
            // Inserting "b5" after '#' turns the six-digit colour into eight-digit ARGB, e.g.
            // "#b52196F3", which parseColor reads as the same colour with partial alpha.
            pressed.setColor(Color.parseColor(primaryColorHex.replace("#", "#b5")));
            pressed.setCornerRadius(XPopupUtils.dp2px(getContext(), 25));
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
            complyButton.setBackground(stateListDrawable);
        }

        // These calls apply values stored before the views existed. Null or empty text and
        // non-positive ids are skipped, so the layout's own defaults stay in place.
        setDeclarationTitle(declarationTitle);
        setDeclarationDesc(declarationDesc);
        // A positive resource id here replaces the theme-coloured background built above.
        setDeclarationBtn(declarationBtn);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.declaration_use_view;
    }

    /**
     * Null or empty titles are ignored and leave both the field and the view unchanged.
     */
    public void setDeclarationTitle(String title){
        if(!TextUtils.isEmpty(title)) {
            declarationTitle = title;
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }

    public void setDeclarationDesc(String desc){
        if(!TextUtils.isEmpty(desc)) {
            declarationDesc = desc;
            if (descView != null) {
                descView.setText(desc);
            }
        }
    }

    /**
     * The argument is a drawable resource id used as the button background; values of zero or
     * below are ignored.
     */
    public void setDeclarationBtn(int icon){
        if(icon > 0) {
            declarationBtn = icon;
            if (complyButton != null) {
                complyButton.setBackgroundResource(icon);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.btnComply){
            dismiss();
        }
    }
}
