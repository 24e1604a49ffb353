/*
 * A bottom popup, capped at half the window height, that lists editor actions and forwards each
 * tap to an EditorMoreListener. chapterId and isSecret may be set before the popup builds its
 * content, and initView then applies them to the views it finds. Setters called after that update
 * the views directly. Tapping the secret row flips the switch, and the switch's change listener
 * keeps isSecret and the icon in step and reports the new state through onSee. No action tap does
 * anything until a listener has been set.
 */
package org.privevio.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.cytara.word.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import org.privevio.listener.EditorMoreListener;

public class MoreEditorView extends BottomPopupView implements View.OnClickListener{

    private TextView tvVerInfo;
    private RelativeLayout rlSecret;
    private Switch switchSecret;
    private TextView tvMoreFile;
    private TextView tvSecret;
    private TextView tvDel;
    private TextView tvExportDoc;
    private TextView tvExportPdf;
    private TextView tvExportImage;
    private EditorMoreListener moreListener;
    private LinearLayout llAddTag;
    /**
     * Stays 0 until setChapterId is called; a value above 0 shows the add-tag row, and 0 or below
     * hides it.
     */
    private long chapterId =0;
    private TextView tvAddTag;
    private boolean isSecret = false;
    private TextView tvHistroy;
    private Context context;

    public MoreEditorView(Context context) {
        super(context);
        this.context=context;
    }

    /**
     * Views are null until the popup content is built, so the value is stored and applied here
     * only if llAddTag already exists; otherwise initView applies it later. For example, 42 shows
     * the row and 0 hides it.
     */
    public void setChapterId(long chapterId){
        this.chapterId=chapterId;
        if (llAddTag!=null){
            if (chapterId>0){
                llAddTag.setVisibility(VISIBLE);
            }else{
                llAddTag.setVisibility(GONE);
            }
        }

    }

    public void setMoreListener(EditorMoreListener moreListener){
        this.moreListener=moreListener;
    }

    /**
     * Looks up every view in the editor_more layout and applies state cached by setters that ran
     * before the popup was built. The switch is set here before setListener attaches its change
     * listener, so restoring a stored true state does not call onSee.
     */
    private void initView(){
        tvVerInfo=(TextView)findViewById(R.id.tvVerInfo);
        tvSecret=(TextView)findViewById(R.id.tvSecret);
        tvMoreFile=(TextView)findViewById(R.id.tvMoreFile);
        rlSecret=(RelativeLayout) findViewById(R.id.rlSecret);
        switchSecret=(Switch)findViewById(R.id.switchSecret);
        tvExportDoc=(TextView)findViewById(R.id.tvExportDoc);
        tvExportImage=(TextView)findViewById(R.id.tvExportImage);
        llAddTag=(LinearLayout)findViewById(R.id.llAddTag);
        tvDel=(TextView)findViewById(R.id.tvDel);
        tvAddTag=(TextView)findViewById(R.id.tvAddTag);
        tvHistroy=(TextView)findViewById(R.id.tvHistroy);
        tvExportPdf=(TextView)findViewById(R.id.tvExportPdf);
        if (isSecret){
            switchSecret.setChecked(isSecret);
            setSecretIco();
        }
        if (chapterId>0){
            llAddTag.setVisibility(VISIBLE);
        }else{
            llAddTag.setVisibility(GONE);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.editor_more;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        initView();
        setListener();
    }

    @Override
    protected int getMaxHeight() {
        // Half the window height, truncated to an int; a 1920-pixel window gives 960.
        return (int) (XPopupUtils.getWindowHeight(getContext())*0.5f);
    }

    /**
     * Before initialization only the field changes. Afterwards setChecked goes through the change
     * listener attached in setListener, so a real change also updates the icon and calls onSee
     * with 1 or 0; setSecretIco then runs once more with the same result.
     */
    public void setSecretStatus(boolean isSecret){
        this.isSecret=isSecret;
        if (switchSecret!=null){
            switchSecret.setChecked(isSecret);
            setSecretIco();
        }
    }

    private void setListener(){
        tvVerInfo.setOnClickListener(this);
        tvMoreFile.setOnClickListener(this);
        rlSecret.setOnClickListener(this);
        tvExportDoc.setOnClickListener(this);
        tvExportImage.setOnClickListener(this);
        tvDel.setOnClickListener(this);
        tvHistroy.setOnClickListener(this);
        tvAddTag.setOnClickListener(this);
        tvExportPdf.setOnClickListener(this);
        switchSecret.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field mirrors the switch so that state stays consistent if the popup is
                // rebuilt.
                isSecret=isChecked;
                setSecretIco();
                if (moreListener!=null){
                    // A checked switch reports 1 and an unchecked one reports 0.
                    moreListener.onSee(isChecked?1:0);
                }
            }
        });
    }

    private void setSecretIco(){
        // The icon follows the switch's checked state rather than the isSecret field, so the
        // switch must be set before this runs.
        int drawableId = switchSecret.isChecked() ? R.mipmap.ico_private
                : R.mipmap.ico_public;
        Drawable drawable= ContextCompat.getDrawable(context,drawableId);
        // / 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        // The drawable goes on the left side of tvSecret, at its minimum size as set in its bounds
        // above.
        tvSecret.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onClick(View v) {
        // With no listener every tap is ignored, including the secret row, so the switch cannot be
        // toggled through the row until a listener is set.
        if (moreListener==null){
            return;
        }

        if (v.getId()==R.id.tvMoreFile){
            moreListener.onMoreFile();
        }else if (v.getId()==R.id.rlSecret){
            // Flipping the switch fires its change listener, which updates the icon and calls
            // onSee; nothing is reported directly from here.
            if (switchSecret.isChecked()){
                switchSecret.setChecked(false);
            }else{
                switchSecret.setChecked(true);
            }
        }else if (v.getId()==R.id.tvVerInfo){
            moreListener.onInfo();
        }else if (v.getId()==R.id.tvDel){
            moreListener.onDel();
        }else if (v.getId()==R.id.tvExportDoc){
            moreListener.onExportWord();
        }else if (v.getId()==R.id.tvExportImage){
            moreListener.onExportImage();
        }else if (v.getId()==R.id.tvHistroy){
            moreListener.onHistory();
        }else if (v.getId()==R.id.tvAddTag){
            moreListener.onTag();
        }else if (v.getId()==R.id.tvExportPdf){
            moreListener.onExportPdf();
        }
    }
}
