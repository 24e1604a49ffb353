/*
 * A bottom popup offering move, rename, history and share for a note, plus a cancel option. Each
 * of the four actions calls the matching OnNoteMoreListener method and then closes the popup.
 * Cancel closes it without calling the listener.
 */
package org.privevio.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.cytara.word.R;

import com.lxj.xpopup.core.BottomPopupView;

import org.privevio.listener.OnNoteMoreListener;

public class NoteMoreView extends BottomPopupView implements View.OnClickListener {

    private TextView tvShare;
    private TextView tvMove;
    private TextView tvRename;
    private TextView tvHistory;
    private TextView tvCancel;
    private OnNoteMoreListener noteMoreListener;

    public void setNoteMoreListener(OnNoteMoreListener noteMoreListener) {
        this.noteMoreListener = noteMoreListener;
    }

    public NoteMoreView(Context context) {
        super(context);
    }


    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        initView();
    }

    /**
     * Looks up the five text views in note_more_view and sends their taps to onClick; it runs from
     * initPopupContent after the base class has set up the content.
     */
    private void initView(){
        tvShare=(TextView)findViewById(R.id.tvShare);
        tvMove=(TextView) findViewById(R.id.tvMove);
        tvRename=(TextView)findViewById(R.id.tvRename);
        tvHistory=(TextView)findViewById(R.id.tvHistory);
        tvCancel=(TextView)findViewById(R.id.tvCancel);

        tvShare.setOnClickListener(this);
        tvMove.setOnClickListener(this);
        tvRename.setOnClickListener(this);
        tvHistory.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel is checked before the listener test so that it closes the popup even when no
        // listener is set; execution then continues, but no later branch matches.
        if (v.getId()==R.id.tvCancel){
            dismiss();
        }

        // Without a listener the four action taps do nothing and the popup stays open.
        if (noteMoreListener==null){
            return;
        }

        if (v.getId()==R.id.tvMove){
            noteMoreListener.onNoteMove();
            dismiss();
        }else if (v.getId()==R.id.tvRename){
            noteMoreListener.onNoteRename();
            dismiss();
        }else if (v.getId()==R.id.tvHistory){
            noteMoreListener.onNoteHistory();
            dismiss();
        }else if (v.getId()==R.id.tvShare){
            noteMoreListener.onNoteShare();
            dismiss();
        }


    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.note_more_view;
    }
}
