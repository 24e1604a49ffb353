/*
 * Lays out templates in horizontal columns of two, where adapter position p shows the templates at
 * list indexes 2p (top) and 2p+1 (bottom). onBindViewHolder sizes both slots from the screen
 * width, fills each slot that has a template with its title and cover, hides a slot whose index is
 * past the list, and tags each slot with its list index. onClick reads that index back and passes
 * it to the listener, so callers get list indexes, not column positions.
 */
package cn.cytara.word.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.lib.bean.TemplateBean;
import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import cn.cytara.word.R;

import java.util.List;

public class TempRecommendsAdapter extends RecyclerView.Adapter<TempRecommendsAdapter.TemplateViewholder> implements View.OnClickListener {
    public List<TemplateBean> templates;
    /**
     * Both are fixed in the constructor: margin is 15dp in pixels and screenWidth is the display
     * width at that time.
     */
    public int screenWidth, margin;
    public Context context;
    public OnRecyclerViewItemClickListener itemClickListener;

    public TempRecommendsAdapter(Context context, List<TemplateBean> templates, OnRecyclerViewItemClickListener itemClickListener) {
        this.templates = templates;
        this.context = context;
        this.itemClickListener = itemClickListener;
        margin = (int) DisplayUtils.dp2px(context, 15);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }


    @Override
    public void onBindViewHolder(@NonNull TemplateViewholder holder, int position) {
        // Screen width less 55.2/15 of the margin, split into 2.39 slots. With a 1080px screen and
        // a 45px margin: 45*55.2/15 = 165.6, and (1080-165.6)/2.39 gives about 382px; the cover
        // below is then 382*540/450 = 458px tall.
        int itemWidth = (int) (((screenWidth - margin * 55.2f / 15f) / 2.39f));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only column 0 gets a left margin. The last column gets a full right margin, and the
        // others get 12.6/15 of it.
        params.setMargins(position == 0 ? margin : 0, 0,
                position >= getItemCount() - 1 ? margin : (int) (margin * 12.6f / 15f), 0);
        // One params object serves both slots, so top and bottom share width and margins.
        holder.getTopTemplate().setLayoutParams(params);
        holder.getBottomTemplate().setLayoutParams(params);

        LinearLayout.LayoutParams itemParams =
                new LinearLayout.LayoutParams(itemWidth, itemWidth * 540 / 450);
        holder.getTopCover().setLayoutParams(itemParams);
        holder.getBottomCover().setLayoutParams(itemParams);


        //加载上方模版
        holder.getTopTemplate().setVisibility(View.VISIBLE);
        // The top slot was just made visible again because a recycled holder may have had it
        // hidden; its template is at index 2p, so column 3 shows index 6.
        int template1 = position * 2;
        if (templates.size() > template1) {
            //有元素
            TemplateBean topTemBean = templates.get(template1);
            if (topTemBean != null) {
                // An empty title clears the text so a recycled holder doesn't show the previous
                // template's name.
                if (!TextUtils.isEmpty(topTemBean.getTitle())) {
                    holder.getTopName().setText(topTemBean.getTitle());
                    FakeBoldUtils.setFakeBold(holder.getTopName());
                } else {
                    holder.getTopName().setText("");
                }
                ImgUtils.loadTemplateItem(context, topTemBean, holder.getTopCover(),  3);

            }
        }else {
            //没有元素,隐藏该项
            holder.getTopTemplate().setVisibility(View.GONE);
        }


        //加载下方模版
        holder.getBottomTemplate().setVisibility(View.VISIBLE);
        // Bottom slot index is 2p+1; with 5 templates, column 2 asks for index 5, finds none and
        // hides the slot.
        int template2 = position * 2 + 1;
        if (templates.size() > template2) {
            //有元素
            TemplateBean bottomTemBean = templates.get(template2);
            if (bottomTemBean != null) {
                if (!TextUtils.isEmpty(bottomTemBean.getTitle())) {
                    holder.getBottomName().setText(bottomTemBean.getTitle());
                    FakeBoldUtils.setFakeBold(holder.getBottomName());
                } else {
                    holder.getBottomName().setText("");
                }
                ImgUtils.loadTemplateItem(context, bottomTemBean, holder.getBottomCover(),  3);

            }
        }else {
            //没有元素,隐藏该项
            holder.getBottomTemplate().setVisibility(View.GONE);
        }

        // Tags are set even on hidden slots; onClick discards indexes at or beyond the list size.
        holder.getTopTemplate().setTag(template1);
        holder.getBottomTemplate().setTag(template2);
        holder.getTopTemplate().setOnClickListener(this);
        holder.getBottomTemplate().setOnClickListener(this);
    }

    @NonNull
    @Override
    public TemplateViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.temp_recommend_item, parent, false);
        return new TemplateViewholder(v);
    }


    @Override
    public int getItemCount() {
        // Two templates per column; an odd last one gets a column of its own.
        return templates.size() / 2 + (templates.size() % 2 > 0 ? 1 : 0);
    }


    /**
     * Holds the two slots of one column: the container, cover and title view for top and bottom,
     * looked up once when the holder is created.
     */
    public class TemplateViewholder extends RecyclerView.ViewHolder {
        public View rootView;
        public LinearLayout topTemplate, bottomTemplate;
        public ImageView topCover, bottomCover;
        public TextView topName, bottomName;

        public TemplateViewholder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.topTemplate = itemView.findViewById(R.id.llTopTemplate);
            this.bottomTemplate = itemView.findViewById(R.id.llBottomTemplate);
            this.topCover = itemView.findViewById(R.id.ivTopCover);
            this.bottomCover = itemView.findViewById(R.id.ivBottomCover);
            this.topName = itemView.findViewById(R.id.tvTopName);
            this.bottomName = itemView.findViewById(R.id.tvBottomName);
        }

        public LinearLayout getBottomTemplate() {
            return bottomTemplate;
        }

        public LinearLayout getTopTemplate() {
            return topTemplate;
        }


        public ImageView getBottomCover() {
            return bottomCover;
        }

        public ImageView getTopCover() {
            return topCover;
        }


        public TextView getBottomName() {
            return bottomName;
        }

        public TextView getTopName() {
            return topName;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llTopTemplate || v.getId() == R.id.llBottomTemplate) {
            try {
                // A tag that isn't an Integer throws and is caught, so the click is ignored.
                int position = (int) v.getTag();
                if (itemClickListener != null && position < templates.size()) {
                    itemClickListener.onItemLongClick(v, position);
                }
            } catch (Exception e) {

            }
        }
    }
}
