/*
 * Lays out templates two per row in a RecyclerView, followed by one loading footer. The row count
 * is the template count halved and rounded up, and that formula is repeated in getItemCount,
 * getItemViewType, onBindViewHolder and setNoMoreData to find the footer position, so they must
 * change together. Each row binds the templates at indexes 2 * position and 2 * position + 1,
 * hides a cell without a template and tags each cell with its template index. onClick reads that
 * tag and forwards it to the listener's onItemLongClick, and holders are built per view type from
 * the Integer tag onCreateViewHolder sets on the inflated view.
 */
package cn.cytara.word.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;
import cc.norsavio.lib.bean.TemplateBean;
import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import java.util.List;

/**
 * Serves as the click listener for both cells of every row.
 */
public class TempListsAdapter extends RecyclerView.Adapter<TempListsAdapter.TemplateViewholder>
        implements View.OnClickListener {

    public static final int TYPE_ITEM   = 0;
    public static final int TYPE_FOOTER = 2; //loadMore

    public OnRecyclerViewItemClickListener clickListener;
    public List<TemplateBean> templates;
    public Context context;
    /**
     * Boxed flag choosing the footer content: end-of-list text when true, loading icon when false.
     */
    public Boolean noMoreData = false;
    public boolean loadingAnimStarted = false;

    public TempListsAdapter(Context mContext, List<TemplateBean> templates,
                            OnRecyclerViewItemClickListener clickListener) {
        this.templates = templates;
        this.context = mContext;
        this.clickListener = clickListener;
    }

    public Boolean getNoMoreData() {
        return noMoreData;
    }

    @Override
    public void onBindViewHolder(TemplateViewholder holder, int position) {
        // rows is templates.size() / 2 rounded up; e.g. 5 templates make 3 rows, so position 3 is
        // the footer.
        int rows = templates.size() / 2 + (templates.size() % 2 > 0 ?
                1 : 0);
        if (position == rows) { // 加载更多
            // The footer takes 52 dp only with at least 5 rows, that is 9 or more templates;
            // smaller grids get a zero-height footer.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    rows >= 5 ? (int) DisplayUtils.dp2px(context, 52) : 0
            );
            TemplateViewholder.getLoadingContainer(holder).setLayoutParams(lp);
            TemplateViewholder.getLoadingText(holder).setText("已到底部");
            // Each footer holder has its own drawable, so its spinner animation is started
            // whenever it is not already running.
            AnimationDrawable loadingAnim =
                    (AnimationDrawable) TemplateViewholder.getLoadingIcon(holder).getDrawable();
            if (!loadingAnim.isRunning()) {
                loadingAnim.start();
                loadingAnimStarted = true;
            }

            if (noMoreData) {
                TemplateViewholder.getLoadingText(holder).setVisibility(View.VISIBLE);
                TemplateViewholder.getLoadingIcon(holder).setVisibility(View.GONE);
            } else {
                TemplateViewholder.getLoadingText(holder).setVisibility(View.GONE);
                TemplateViewholder.getLoadingIcon(holder).setVisibility(View.VISIBLE);
            }
        } else {//cover,1 left,1 right
            // Recycled holders may carry a visible divider, so it is hidden first and only the
            // first row shows it again.
            TemplateViewholder.getDivider(holder).setVisibility(View.GONE);
            // Only the first row shows the divider, resized to 43 dp tall.
            if (position == 0) {
                LinearLayout.LayoutParams dividerLp =
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) DisplayUtils.dp2px(context, 43)
                        );
                TemplateViewholder.getDivider(holder).setLayoutParams(dividerLp);
                TemplateViewholder.getDivider(holder).setVisibility(View.VISIBLE);
            }
            // Two cells share the screen width minus 44 dp, and covers keep a 450:540
            // width-to-height ratio; e.g. 1080 px at 3x density gives (1080 - 132) / 2 = 474 and
            // height 474 * 540 / 450 = 568.
            int itemWidth = (context.getResources().getDisplayMetrics().widthPixels
                    - (int) DisplayUtils.dp2px(context, 44)) / 2;
            LinearLayout.LayoutParams coverLp = new LinearLayout.LayoutParams(itemWidth, itemWidth * 540 / 450 );
            TemplateViewholder.getLeftCover(holder).setLayoutParams(coverLp);
            TemplateViewholder.getRightCover(holder).setLayoutParams(coverLp);
            // Both cells start invisible and are shown only when a template exists; INVISIBLE,
            // unlike GONE, keeps an empty cell's space in the row layout.
            TemplateViewholder.getLeftLayout(holder).setVisibility(View.INVISIBLE);
            TemplateViewholder.getRightLayout(holder).setVisibility(View.INVISIBLE);
            // Row position maps to the template pair (2 * position, 2 * position + 1); e.g. row 2
            // shows templates 4 and 5.
            int leftPos = position * 2;
            if (leftPos < templates.size()) {
                TemplateBean temp = templates.get(leftPos);
                if (temp != null) {
                    TemplateViewholder.getLeftLayout(holder).setVisibility(View.VISIBLE);
                    // An empty title clears the name view.
                    if (!TextUtils.isEmpty(temp.getTitle())) {
                        TemplateViewholder.getLeftName(holder).setText(temp.getTitle());
                        FakeBoldUtils.setFakeBold(
                                TemplateViewholder.getLeftName(holder)
                        );
                    } else {
                        TemplateViewholder.getLeftName(holder).setText("");
                    }
                    // Loads the template's cover into the cover view sized above.
                    ImgUtils.loadTemplateItem(context, temp,
                            TemplateViewholder.getLeftCover(holder), 3
                    );
                }
            }
            // On the last row of an odd count the right index equals templates.size(), and the
            // right cell stays invisible.
            int rightPos = leftPos + 1;
            if (rightPos < templates.size()) {
                TemplateBean temp = templates.get(rightPos);
                if (temp != null) {
                    TemplateViewholder.getRightLayout(holder).setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(temp.getTitle())) {
                        TemplateViewholder.getRightName(holder).setText(temp.getTitle());
                        FakeBoldUtils.setFakeBold(
                                TemplateViewholder.getRightName(holder)
                        );
                    } else {
                        TemplateViewholder.getRightName(holder).setText("");
                    }
                    ImgUtils.loadTemplateItem(context, temp,
                            TemplateViewholder.getRightCover(holder), 3);
                }
            }
            // Tags are set even when an index has no template; onClick drops such indexes by
            // comparing with templates.size().
            TemplateViewholder.getLeftLayout(holder).setTag(leftPos);
            TemplateViewholder.getRightLayout(holder).setTag(rightPos);
            TemplateViewholder.getLeftLayout(holder).setOnClickListener(this);
            TemplateViewholder.getRightLayout(holder).setOnClickListener(this);
        }
    }

    @Override
    public TemplateViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_FOOTER) { // 加载更多
            view = LayoutInflater.from(parent.getContext()).inflate(
                    cc.norsavio.doc.base.R.layout.norsavio_footer_loading, parent, false
            );
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.temp_lists_item, parent, false
            );
        }
        // The tag must be set before constructing the holder, because TemplateViewholder's
        // constructor reads it to choose which child views to find.
        view.setTag(Integer.valueOf(viewType));
        return new TemplateViewholder(view);
    }

    /**
     * Refreshes only the footer row, at index rows, and only when the value changes.
     */
    public void setNoMoreData(Boolean noMoreData) {
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            int rows = templates.size() / 2 + (templates.size() % 2 > 0 ?
                    1 : 0);
            notifyItemChanged(rows);
        }
    }

    @Override
    public int getItemCount() {
        // Rows plus one footer; an empty list gives 1, just the footer.
        return templates.size() / 2 + (templates.size() % 2 >
                0 ? 1 : 0) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        //是footer
        if (position == templates.size() / 2 + (templates.size() % 2 >
                0 ? 1 : 0)) { // 加载更多
            return TYPE_FOOTER;
        }
        // Every position below the row count is a two-cell template row.
        return TYPE_ITEM;
    }

    @Override
    public void onClick(View v) {
        // Only the two cell layouts react; their tags hold template indexes, and indexes at or
        // past templates.size() are dropped.
        if (v.getId() == R.id.llLeftTemplate || v.getId() == R.id.llRightTemplate) {
            try {
                int position = (int) v.getTag();
                if (clickListener != null) {
                    if (position < templates.size()) {
                        clickListener.onItemLongClick(v, position);
                    }
                }
            } catch (Exception e) { }
        }
    }

    /**
     * Holds either the footer views or the two-cell row views, chosen by the Integer tag on the
     * root view; the fields of the other kind stay null.
     */
    public class TemplateViewholder extends RecyclerView.ViewHolder {
        public View   rootView;
        // docs
        public View           divider;
        public LinearLayout   leftLayout;
        public LinearLayout   rightLayout;
        public ImageView      leftCover;
        public ImageView      rightCover;
        public TextView       leftName;
        public TextView       rightName;
        // loading footer
        public LinearLayout        loadingLayout;
        public RelativeLayout      loadingContainer;
        public ImageView           loadingIcon;
        public TextView            loadingText;

        public TemplateViewholder(View v) {
            super(v);
            this.rootView = v;
            if ((Integer) rootView.getTag() == TYPE_FOOTER) {
                loadingLayout = (LinearLayout) rootView.findViewById(cc.norsavio.doc.base.R.id.llLoading);
                loadingContainer = (RelativeLayout) rootView.findViewById(cc.norsavio.doc.base.R.id.rlLoading);
                loadingIcon = (ImageView) rootView.findViewById(cc.norsavio.doc.base.R.id.ivLoading);
                loadingText = (TextView) rootView.findViewById(cc.norsavio.doc.base.R.id.tvLoading);
            } else {
                divider = rootView.findViewById(R.id.viewLine);
                leftLayout = (LinearLayout) rootView.findViewById(R.id.llLeftTemplate);
                leftCover = (ImageView) rootView.findViewById(R.id.ivLeftCover);
                leftName = (TextView) rootView.findViewById(R.id.tvLeftName);
                rightLayout = (LinearLayout) rootView.findViewById(R.id.llRightTemplate);
                rightCover = (ImageView) rootView.findViewById(R.id.ivRightCover);
                rightName = (TextView) rootView.findViewById(R.id.tvRightName);
            }
        }

        /**
         * Static accessors the outer adapter uses to read holder fields; each returns null for a
         * field this holder's view type did not look up.
         */
        public static TextView getLeftName(TemplateViewholder holder) {
            return holder.leftName;
        }

        public static ImageView getLeftCover(TemplateViewholder holder) {
            return holder.leftCover;
        }

        public static ImageView getRightCover(TemplateViewholder holder) {
            return holder.rightCover;
        }

        public static LinearLayout getRightLayout(TemplateViewholder holder) {
            return holder.rightLayout;
        }

        public static LinearLayout getLeftLayout(TemplateViewholder holder) {
            return holder.leftLayout;
        }

        public static TextView getRightName(TemplateViewholder holder) {
            return holder.rightName;
        }

        public static View getDivider(TemplateViewholder holder) {
            return holder.divider;
        }

        public static ImageView getLoadingIcon(TemplateViewholder holder) {
            return holder.loadingIcon;
        }

        public static TextView getLoadingText(TemplateViewholder holder) {
            return holder.loadingText;
        }

        public static RelativeLayout getLoadingContainer(TemplateViewholder holder) {
            return holder.loadingContainer;
        }
    }
}
