/*
 * A bottom popup listing every label in the shared UserContants.noteLabels list so the user can
 * toggle them and confirm. When the popup is built, setAdapter marks each label selected if its id
 * appears in UserContants.userNoteLabels, then binds the list. Tapping a row flips that label's
 * selected flag directly in the shared list. Complete joins the selected ids into a
 * comma-separated string for OnLabelListener and refuses an empty selection with a toast.
 */
package org.privevio.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.core.BottomPopupView;

import org.privevio.adapter.LabelAdapter;
import org.privevio.lib.utils.UserContants;
import org.privevio.listener.OnLabelListener;

public class LabelView extends BottomPopupView implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView lvLabels;
    private LinearLayout llLabels;
    private View viewTran;
    private TextView tvComplete;
    private LabelAdapter labelAdapter;

    private OnLabelListener onLabelListener;

    public void setOnLabelListener(OnLabelListener onLabelListener) {
        this.onLabelListener = onLabelListener;
    }

    public LabelView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        initView();
    }

    /**
     * Each call recomputes every flag from userNoteLabels and overwrites earlier toggles. If
     * userNoteLabels is null, the existing flags are kept. If noteLabels is null, nothing is
     * bound.
     */
    public void setAdapter(){
        if(UserContants.noteLabels != null){
            if(UserContants.userNoteLabels != null){
                int size = UserContants.noteLabels.size();
                int userSize = UserContants.userNoteLabels.size();
                for(int i = 0;i < size;i++){
                    UserContants.noteLabels.get(i).setSelected(false);
                    for(int j = 0;j < userSize;j++){
                        // The first user label with the same id marks this label, for example id 7
                        // against labelId 7, and break ends the inner scan.
                        if(UserContants.noteLabels.get(i).getId() == UserContants.userNoteLabels.get(j).getLabelId()){
                            UserContants.noteLabels.get(i).setSelected(true);
                            break;
                        }
                    }
                }
            }
            // A fresh adapter is built over the same shared list. Before initView has found
            // lvLabels, it is created but not bound.
            labelAdapter = new LabelAdapter(UserContants.noteLabels);
            if(lvLabels != null)
                lvLabels.setAdapter(labelAdapter);
        }
    }

    private void initView() {
        lvLabels = (ListView)findViewById(R.id.lvLabels);
        llLabels = (LinearLayout)findViewById(R.id.llLabels);
        viewTran = (View)findViewById(R.id.viewTran);
        tvComplete = (TextView)findViewById(R.id.tvComplete);
        // setAdapter runs after lvLabels is found so the adapter can be attached to it.
        setAdapter();

        viewTran.setOnClickListener(this);
        tvComplete.setOnClickListener(this);

        lvLabels.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.viewTran){
            // Closing here keeps any toggles already made, because they live in the shared
            // noteLabels list.
            dismiss();
        }else if(view.getId() == R.id.tvComplete){
            String ids = getLabelIds();
            // An empty selection shows a toast and keeps the popup open.
            if(StringUtils.isEmpty(ids)){
                ToastUtils.show(getContext(),"请选择添加标签");
                return;
            }
            // Without a listener, Complete neither forwards the ids nor closes the popup.
            if(onLabelListener != null){
                onLabelListener.onCompleteLabel(ids);
                dismiss();
            }
        }
    }
    /**
     * Concatenates the selected ids in list order and trims the trailing comma. Labels 3 and 8
     * give "3,8," and then "3,8", while no selection gives an empty string. This assumes
     * noteLabels is non-null.
     */
    private String getLabelIds(){
        int size = UserContants.noteLabels.size();
        String ids = "";
        for(int i = 0;i < size;i++){
            if(UserContants.noteLabels.get(i).isSelected()){
                ids += UserContants.noteLabels.get(i).getId()+",";
            }
        }
        if(!StringUtils.isEmpty(ids))
            ids = ids.substring(0,ids.length()-1);
        return ids;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row position is used as the index into noteLabels, the list the adapter was built
        // from. The adapter is refreshed so the row redraws with its new state.
        UserContants.noteLabels.get(i).setSelected(!UserContants.noteLabels.get(i).isSelected());
        labelAdapter.notifyDataSetChanged();

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.label_view;
    }
}
