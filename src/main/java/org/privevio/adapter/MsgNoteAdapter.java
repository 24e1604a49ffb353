package org.privevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.longtu.base.util.StringUtils;

import java.util.List;

import org.privevio.lib.base.BaseApplication;
import org.privevio.lib.bean.NoteMsgBean;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;
import org.privevio.lib.utils.UserContants;
import org.privevio.utils.OrderType;

/**
 * Lists message notes followed by one footer row. The order decides which time is shown, and ivMsg
 * marks unread entries.
 */
public class MsgNoteAdapter extends RecyclerView.Adapter<MsgNoteAdapter.RecViewholder> implements View.OnClickListener,View.OnLongClickListener {

    private static final int NONE = 0;
    private static final int FOOTER = 2;

    private List<NoteMsgBean> listChapters;
    private Context context;
    private OnRecyclerViewItemClickListener onItemClickListener = null;
    /**
     * Any value other than OrderType.CREATETIME shows the update time.
     */
    private String order = OrderType.UPDATETIME;
    private boolean edit = false;
    private int selectPos = -1;
    private boolean loading = false;
    /**
     * 构造函数
     * @param listChapters
     * @param context
     */
    public MsgNoteAdapter(List<NoteMsgBean> listChapters, Context context, OnRecyclerViewItemClickListener onItemClickListener) {
        this.listChapters = listChapters;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 是否加载更多
     * @return
     */
    public boolean isLoading() {
        return loading;
    }
    // 设置编辑模式
    public void setEdit(boolean edit,int selectPos,int position) {
        this.edit = edit;
        this.selectPos = selectPos;
        if (position == 0){
            notifyDataSetChanged();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == listChapters.size()) {
            return FOOTER;
        } else {
            return NONE;
        }
    }

    @Override
    public RecViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=null;
        if (viewType == FOOTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_note_item, parent, false);
        }
        view.setTag(viewType);
        RecViewholder holder = new RecViewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecViewholder holder, int position) {
        // 底部加载栏
        if(position == listChapters.size()) {
            holder.rlFooter.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    BaseApplication.width/8);
            holder.rlFooter.setLayoutParams(params);
            // The footer stays visible only when UserContants.userBean is non-null and there are
            // at least 11 notes. Otherwise it is hidden and shrunk to 1 px, so no load-more row
            // shows.
            if (UserContants.userBean != null){
                if (listChapters.size() < 11){
                    holder.rlFooter.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1);
                    holder.rlFooter.setLayoutParams(params1);
                    return;
                }
            }else{
                holder.rlFooter.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1);
                holder.rlFooter.setLayoutParams(params1);
                return;
            }
            // While loading, the text is shown in place of the progress bar.
            if (loading){
                holder.tvLoading.setVisibility(View.VISIBLE);
                holder.pbLoading.setVisibility(View.GONE);
            }else{
                holder.tvLoading.setVisibility(View.GONE);
                holder.pbLoading.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Holders are reused, so the divider is reset first. Only the last note row shows it.
        holder.viewLine.setVisibility(View.INVISIBLE);
        if (position == listChapters.size()-1){
            holder.viewLine.setVisibility(View.VISIBLE);
        }
        // 对内容进行填充
        if (listChapters.get(position) != null){
            NoteMsgBean msgBean = listChapters.get(position);
            if (!StringUtils.isEmpty(msgBean.getTitle())){
                holder.tvTitle.setText(msgBean.getTitle());
            } else {
                holder.tvTitle.setText("");
            }
            // Uses the time that matches the current sort order. An empty value leaves the
            // previous text in place.
            if (order.equals(OrderType.CREATETIME)){
                if (!StringUtils.isEmpty(msgBean.getCreateTime())){
                    holder.tvTime.setText(msgBean.getCreateTime());
                }
            }else{
                if (!StringUtils.isEmpty(msgBean.getUpdateTime())){
                    holder.tvTime.setText(msgBean.getUpdateTime());
                }
            }
            if (!StringUtils.isEmpty(msgBean.getImgUrl())){
                RoundedCorners roundedCorners = new RoundedCorners(10);
                RequestOptions options = new RequestOptions();
                // Decodes at 150 by 150 with 10 px rounded corners. Pending and failed loads show
                // the default cover.
                options = RequestOptions.bitmapTransform(roundedCorners)
                        .override(150,150)
                        .error(R.mipmap.ico_default_chapter)
                        .placeholder(R.mipmap.ico_default_chapter);
                Glide.with(context)
                        .load(msgBean.getImgUrl())
                        .apply(options)
                        .into(holder.ivCover);
            } else {
                Glide.with(context).clear(holder.ivCover);
                holder.ivCover.setImageResource(R.mipmap.ico_default_chapter);
            }
            // Reset for reuse. The unread marker appears only when getIsRead() is 0.
            holder.ivMsg.setVisibility(View.INVISIBLE);
            if (listChapters.get(position).getIsRead()==0){
                holder.ivMsg.setVisibility(View.VISIBLE);
            }
        }
        // The position is stored in the tag so the shared click handlers can report which row was
        // tapped.
        holder.rlNote.setTag(position);
        holder.rlNote.setOnClickListener(this);
        holder.rlNote.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return listChapters.size() + 1;
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener == null){
            return;
        }
        int id = view.getId();
        if (id == R.id.rlNote){
            onItemClickListener.OnItemClick(view, (int)view.getTag());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Without a listener the long press is still consumed.
        if (onItemClickListener == null){
            return true;
        }
        int id = view.getId();
        if (id == R.id.rlNote){
            onItemClickListener.OnItemLongClick(view, (int)view.getTag());
        }
        // Returning true consumes the long press so no normal click follows it.
        return true;
    }

    /**
     * Only the fields for the holder's view type are filled. Footer holders have just the three
     * footer views, and note holders have just the note views.
     */
    public class RecViewholder extends RecyclerView.ViewHolder{

        private View itemView;

        private RelativeLayout rlNote;
        private View viewLine;
        private TextView tvTitle;
        ImageView ivCover;
        ImageView ivMsg;
        private TextView tvTime;

        TextView tvLoading;
        ProgressBar pbLoading;
        RelativeLayout rlFooter;

        /**
         * viewHolder的构造方法
         * @param itemView
         */
        public RecViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Relies on onCreateViewHolder putting the view type in the tag before this
            // constructor runs.
            int viewType = (int) itemView.getTag();
            // 获取控件
            if (viewType == FOOTER) {
                tvLoading = itemView.findViewById(R.id.tvLoading);
                pbLoading = itemView.findViewById(R.id.pbLoading);
                rlFooter = itemView.findViewById(R.id.rlFooter);
            } else {
                rlNote = itemView.findViewById(R.id.rlNote);
                viewLine = itemView.findViewById(R.id.viewLine);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                ivCover = itemView.findViewById(R.id.ivCover);
                ivMsg = itemView.findViewById(R.id.ivMsg);
                tvTime = itemView.findViewById(R.id.tvTime);

            }
        }
    }
}
