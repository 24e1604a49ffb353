/*
 * Shows a horizontal row of page cover images, one string per page, and tracks one selected page.
 * onBindViewHolder sizes each cover from the screen width, draws the selected border on the item
 * at selectedPosition, loads the cover when the string is non-empty and tags the item with its
 * position. onClick reads that tag back and passes it to the listener, and setSelectedPosition
 * rebinds the old and new items so the border moves.
 */
package cn.cytara.word.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import cn.cytara.word.R;

import java.util.List;

public class TempPageAdapter extends RecyclerView.Adapter<TempPageAdapter.PageViewholder> implements View.OnClickListener {
    public List<String> pages;
    /**
     * margin is 15dp in pixels and screenWidth is the display width, both fixed in the
     * constructor; selectedPosition starts at 0, so the first page shows the selected border until
     * it is changed.
     */
    public int screenWidth, margin, selectedPosition = 0;
    public Context context;
    public OnRecyclerViewItemClickListener itemClickListener;

    public int getSelectedPosition() {
        return selectedPosition;
    }




    public TempPageAdapter(Context context, List<String> pages,OnRecyclerViewItemClickListener itemClickListener) {
        this.pages = pages;
        this.context = context;
        margin = (int) DisplayUtils.dp2px(context, 15);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewholder holder, int position) {
        // Screen width less 48/15 of the margin, split into 3.67 slots. With a 1080px screen and a
        // 45px margin: 45*48/15 = 144 in integer math, 1080-144 = 936, and 936/3.67 gives about
        // 255px wide; the cover below is then 255*9/16 = 143px tall.
        int itemWidth = (int) (((screenWidth - margin * 48 / 15) / 3.67));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the first item gets a left margin; the last gets a full right margin and the rest
        // get 12.6/15 of it (37px for a 45px margin). A single item gets both.
        params.setMargins(position == 0 ? margin : 0, 0,
                position == pages.size() - 1 ? margin : (int) (margin * 12.6f / 15f), 0);
        holder.getPageItem().setLayoutParams(params);

        RelativeLayout.LayoutParams itemParams =
                new RelativeLayout.LayoutParams(itemWidth, itemWidth * 9 / 16);
        itemParams.addRule(RelativeLayout.CENTER_VERTICAL);
        holder.getCoverImage().setLayoutParams(itemParams);

        String page=pages.get(position);
        // Both branches set a background, so a recycled holder never keeps the selected border of
        // another position.
        if (selectedPosition == position) {
            holder.getPageItem().setBackgroundResource(R.drawable.template_cover_select_border_bg);
        } else {
            holder.getPageItem().setBackgroundResource(R.drawable.template_cover_border_bg);
        }

        if (!TextUtils.isEmpty(page)) {
            //加载模版封面
            ImgUtils.loadCoverByTypeAlt(context, page, holder.getCoverImage(), 2, 1);
        }

        holder.getPageItem().setTag(position);
        holder.getPageItem().setOnClickListener(this);
    }

    @NonNull
    @Override
    public PageViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.temp_page_item, parent, false);
        return new PageViewholder(v);
    }


    public void setSelectedPosition(int selectedPosition) {
        // Notifies the old index before overwriting it and then the new one, so both rebind and
        // swap borders; passing the current index does nothing.
        if (this.selectedPosition != selectedPosition) {
            notifyItemChanged(this.selectedPosition);
            this.selectedPosition = selectedPosition;
            notifyItemChanged(this.selectedPosition);
        }
    }


    @Override
    public int getItemCount() {
        return pages.size();
    }


    public class PageViewholder extends RecyclerView.ViewHolder {
        public View rootView;
        public RelativeLayout pageItem;
        public ImageView coverImage;

        public PageViewholder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.pageItem = itemView.findViewById(R.id.rlPageItem);
            this.coverImage = itemView.findViewById(R.id.ivPageCover);

        }

        public ImageView getCoverImage() {
            return coverImage;
        }

        public RelativeLayout getPageItem() {
            return pageItem;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlPageItem ) {
            try {
                // A tag that isn't an Integer throws and is caught, so the click is ignored;
                // indexes at or past the list size are dropped too.
                int position = (int) v.getTag();
                if (itemClickListener != null && position < pages.size()) {
                    itemClickListener.onItemLongClick(v, position);
                }
            } catch (Exception e) {

            }
        }
    }
}
