/*
 * Placeholder panel that inflates empty_view and shows an icon above a message. The XML attributes
 * text, textSize, textColor, iconEmpty, iconWidth and iconHeight are read once in the constructor
 * and applied through the public setters. Callers can also use those setters later. Each setter
 * does nothing while its view field is null.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.norsavio.viewlib.R;

public class EmptyView extends RelativeLayout {

    public TextView textView;
    public ImageView iconView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.empty_view, this);
        // bindViews must run before setDatas, because the setters skip any view still null.
        bindViews();
        setDatas(attrs);
    }

    private void setDatas(AttributeSet attrs){
        if(attrs == null){
            return;
        }
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.EmptyView, 0, 0);
        try {
            String text = a.getString(R.styleable.EmptyView_text);
            // getDimension returns pixels and setEmptyTextSize expects sp, so the value is divided
            // by scaledDensity; 42 px at a scaledDensity of 3.0 becomes 14 sp.
            float fontSize = a.getDimension(R.styleable.EmptyView_textSize, 0);
            // Without the attribute, the text takes the emptyText colour resource.
            int fontColor = a.getColor(R.styleable.EmptyView_textColor, ContextCompat.getColor(getContext(), R.color.emptyText));
            int icon = a.getResourceId(R.styleable.EmptyView_iconEmpty, 0);
            float width = a.getDimension(R.styleable.EmptyView_iconWidth, 0);
            float height = a.getDimension(R.styleable.EmptyView_iconHeight, 0);
            if(fontSize>0){
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                fontSize = fontSize/dm.scaledDensity;
            }
            setEmptyText(text);
            if(fontSize>0){
                setEmptyTextSize(fontSize);
            }
            setEmptyTextColor(fontColor);
            if(icon>0){
                // The sizes are cut to whole pixels; an absent size stays 0, which setIcon turns
                // into wrap_content.
                setIcon(icon, (int) width, (int) height);
            }
        }finally {
            // Recycling in finally releases the TypedArray even if a read or setter throws.
            a.recycle();
        }
    }
    public final void bindViews(){
        iconView = findViewById(R.id.ivEmptyIcon);
        textView = findViewById(R.id.tvEmptyTxt);
    }

    public void setIcon(int iconRes, int width, int height){
        if(iconView != null) {
            iconView.setImageResource(iconRes);
            if (width <= 0) {
                // -2 is the layout-params constant WRAP_CONTENT, used when no positive size was
                // given.
                width = -2;
            }
            if (height <= 0) {
                height = -2;
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The bottom margin is 10 * xdpi / 160 pixels, e.g. 30 px when xdpi is 480.
            layoutParams.setMargins(0, 0, 0, (int) ((10 * dm.xdpi) / 160));
            iconView.setLayoutParams(layoutParams);
        }
    }

    public void setEmptyText(String emptyText){
        // Null or empty text leaves the layout's default message.
        if(TextUtils.isEmpty(emptyText)){
            return;
        }
        if(textView != null) {
            textView.setText(emptyText);
        }
    }

    public void setEmptyTextColor(int emptyColor){
        if(textView != null) {
            textView.setTextColor(emptyColor);
        }
    }

    public void setEmptyTextSize(float dpSize){
        if(textView != null) {
            // The value is applied in sp units.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dpSize);
        }
    }

}
