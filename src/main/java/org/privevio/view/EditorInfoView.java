/*
 * A bottom popup showing a document's creation and update times and its content, image and browse
 * counts. Values are kept in fields so setData can be called before or after the popup builds its
 * content. initView copies the stored values into the text views once they exist, and setData also
 * writes straight into any views already found.
 */
package org.privevio.view;

import android.content.Context;
import android.widget.TextView;

import cn.cytara.word.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class EditorInfoView extends BottomPopupView {
    private TextView tvCreateTime,tvUpdateTime,
            tvContentNum,tvImageNum,tvBrowseNum;
    private String createTime,updateTime;
    /**
     * The counts start at 0, so the popup shows 0 for each if setData is never called.
     */
    private int contentNum=0;
    private int imgNum = 0;
    private int broNum = 0;
    private Context context;
    public EditorInfoView(Context context) {
        super(context);
        this.context = context;
    }

    public void setData(String createTime,String updateTime,int contentNum,int imgNum,int broNum){
        this.contentNum = contentNum;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.broNum = broNum;
        this.imgNum = imgNum;
        // The views stay null until initPopupContent runs, so these checks let setData run before
        // the popup is shown.
        if(tvBrowseNum != null)
            tvBrowseNum.setText(""+broNum);
        if(tvContentNum != null)
            tvContentNum.setText(""+this.contentNum);
        if(tvCreateTime != null)
            tvCreateTime.setText(createTime);
        if(tvUpdateTime != null)
            tvUpdateTime.setText(updateTime);
        if(tvImageNum != null)
            tvImageNum.setText(""+imgNum);
    }
    private void initView() {
        tvCreateTime = (TextView)findViewById(R.id.tvCreateTime);
        tvUpdateTime = (TextView)findViewById(R.id.tvUpdateTime);
        tvContentNum = (TextView)findViewById(R.id.tvContentNum);
        tvImageNum = (TextView)findViewById(R.id.tvImageNum);
        tvBrowseNum = (TextView)findViewById(R.id.tvBrowseNum);

        // Values stored by an earlier setData call are shown here. Times that were never set are
        // null, which leaves the text empty.
        tvCreateTime.setText(createTime);
        tvUpdateTime.setText(updateTime);
        tvImageNum.setText(""+imgNum);
        tvContentNum.setText(""+contentNum);
        tvBrowseNum.setText(""+broNum);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        initView();
    }

    @Override
    protected int getMaxHeight() {
        // Caps the popup at half the window height, for example 960 px on a 1920 px window.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * .5f);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.editor_info;
    }
}
