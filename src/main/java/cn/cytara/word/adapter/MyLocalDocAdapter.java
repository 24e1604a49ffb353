/*
 * Feeds a RecyclerView list of local documents, optionally preceded by a banner header and always
 * followed by one loading footer. getItemCount and getItemViewType put the header at position 0
 * when bannerItems is non-empty and the footer right after the last document. onBindViewHolder
 * applies the same header offset to index docs. Each holder looks up only the child views of the
 * view type held in the Integer tag that onCreateViewHolder sets on the inflated view. Document
 * rows are grouped under day-range labels using boundaries computed once in the constructor, and
 * banner, row and more-button clicks all go to the shared listener's onItemLongClick.
 */
package cn.cytara.word.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cn.cytara.word.R;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.lib.utils.SpannableUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.TimeUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Acts as the click listener for every document row and more button, so a single onClick reads the
 * docs index back from the clicked view's tag.
 */
public class MyLocalDocAdapter extends RecyclerView.Adapter<MyLocalDocAdapter.DocViewholder>
        implements View.OnClickListener {
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder stores the chosen one as the
     * root view's tag, which the holder constructor reads to pick its child views.
     */
    public static final int        TYPE_ITEM   = 0;
    public static final int        TYPE_HEADER = 1; //Banner
    public static final int        TYPE_FOOTER = 2; //loadMore
    public Context                 context;
    public List<NorsavioLocalDoc>     docs;
    public List<BannerItemBean>    bannerItems;
    public OnRecyclerViewItemClickListener clickListener;
    /**
     * Set by the first footer bind that starts the loading animation; later footer binds skip the
     * start call, since nothing here resets it.
     */
    public boolean                 loadingAnimStarted = false;
    /**
     * When true, document rows hide the more button and never get the sync marker beside the name.
     */
    public boolean                 hideMore;
    /**
     * Chooses what the footer shows: the end-of-list text when true, the loading icon when false.
     */
    public boolean                 noMoreData         = false;
    /**
     * A non-empty keyword makes document names render through SpannableUtils.highlight; null or
     * empty shows names as plain text.
     */
    public String searchKeyword;
    /**
     * Fifteen dp converted to pixels; used for the banner margins and as the unit of the footer
     * height.
     */
    public int padding;
    public int screenWidth;
    /**
     * Group start times filled by initDateBoundaries and compared with each document's
     * getUpdateTime; they are computed once, so they describe the moment the adapter was built.
     */
    public long todayStart;
    public long yesterdayStart;
    public long weekStart;
    public long monthStart;

    /**
     * docs is kept by reference, not copied, so later changes to the caller's list are read by
     * later counts and binds.
     */
    public MyLocalDocAdapter(Context mContext, List<NorsavioLocalDoc> docs,
                             OnRecyclerViewItemClickListener clickListener,
                             boolean hideMore,
                             String searchKeyword) {
        this.context = mContext;
        this.docs = docs;
        this.clickListener = clickListener;
        this.hideMore = hideMore;
        this.searchKeyword = searchKeyword;
        padding = (int) DisplayUtils.dp2px(mContext, 15);
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        initDateBoundaries();
    }

    /**
     * Each boundary formats an instant with CommonConfig.dateFormat and parses the text back,
     * which discards any precision the format does not print, so the boundary is the start of the
     * period that format can express.
     */
    private void initDateBoundaries() {
        long currentMillis = System.currentTimeMillis();
        SimpleDateFormat dateFormat = CommonConfig.dateFormat;
        todayStart = TimeUtils.parseToSeconds(TimeUtils.formatSeconds(currentMillis, dateFormat), dateFormat);
        // Day arithmetic can stay in int here: one day is 86,400,000 ms and seven days 604,800,000
        // ms, both below Integer.MAX_VALUE (2,147,483,647).
        yesterdayStart = TimeUtils.parseToSeconds(
                TimeUtils.formatSeconds(currentMillis - 24*60*60*1000, dateFormat), dateFormat);
        weekStart = TimeUtils.parseToSeconds(
                TimeUtils.formatSeconds(currentMillis - 24*60*60*1000*7, dateFormat), dateFormat);
        // The 24L forces long arithmetic: 31 days is 2,678,400,000 ms, which exceeds
        // Integer.MAX_VALUE and would wrap to a negative value in int math.
        monthStart = TimeUtils.parseToSeconds(
                TimeUtils.formatSeconds(currentMillis - 24L*60*60*1000*31, dateFormat), dateFormat);
    }

    public List<BannerItemBean> getBannerItems() {
        return bannerItems;
    }

    public Boolean getNoMoreData() {
        return noMoreData;
    }

    /**
     * Dispatches on position: position 0 with a non-empty banner list is the banner, position
     * headerSize + docs.size() is the footer, and every other position is a document row shifted
     * by headerSize.
     */
    @Override
    public void onBindViewHolder(final DocViewholder holder, int position) {
        if (bannerItems != null && bannerItems.size() > 0 && position == 0) {//banner
                // The banner adapter is created only on the first bind of each banner holder;
                // later binds of that holder leave the banner untouched.
                if (DocViewholder.getBanner(holder).getAdapter() == null) {
                    // Banner spans the screen width minus both side margins with a 1023:264
                    // aspect; e.g. screenWidth 1080 and padding 45 give width 990 and height 990 *
                    // 264 / 1023 = 255.
                    int width = screenWidth - (padding * 2);
                    RelativeLayout.LayoutParams bannerLp =
                            new RelativeLayout.LayoutParams(width,
                                    width * 264 / 1023);
                    // Bottom margin is a third of the others, e.g. 45 * 5 / 15 = 15 for padding
                    // 45.
                    bannerLp.setMargins(padding, padding, padding,
                            padding * 5 / 15);
                    bannerLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    DocViewholder.getBanner(holder).setLayoutParams(bannerLp);
                    DocExerciseBannerAdapter docExerciseBannerAdapter =
                            new DocExerciseBannerAdapter(bannerItems, context);
                    // Banner pages advance every 30,000 ms.
                    DocViewholder.getBanner(holder).setAdapter(
                            docExerciseBannerAdapter
                    ).setLoopTime(30 * 1000);

                    DocViewholder.getBanner(holder).setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(Object data, int position) {
                            if (clickListener != null) {
                                // A banner click passes the banner view and the page index to
                                // onItemLongClick, and only when that index lies inside
                                // bannerItems.
                                if (position < bannerItems.size()) {
                                    clickListener.onItemLongClick(
                                            DocViewholder.getBanner(holder),
                                            position
                                    );
                                }
                            }
                        }
                    });

                }
        } else { //docs
            int headerSize = bannerItems != null && bannerItems.size() > 0 ?
                    1 : 0;
            // footerCount holds the document count, so the footer position is the header offset
            // plus this count.
            int footerCount = docs.size();
            if (position == headerSize + footerCount) { // 加载更多
                // The footer gets height only with at least 12 documents, padding * 52 / 15 (about
                // 52 dp, e.g. 45 * 52 / 15 = 156 px); shorter lists get a zero-height footer so no
                // loading row is seen.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        footerCount >= 12 ?
                                padding * 52 / 15 : 0
                );
                DocViewholder.getLoadingContainer(holder).setLayoutParams(lp);
                // This text is set on every footer bind but only made visible when noMoreData is
                // true.
                DocViewholder.getLoadingText(holder).setText("已到底部");
                if (!loadingAnimStarted) {
                    ((AnimationDrawable) DocViewholder.getLoadingIcon(holder).getDrawable()).start();
                    loadingAnimStarted = true;
                }

                if (noMoreData) {
                    DocViewholder.getLoadingText(holder).setVisibility(View.VISIBLE);
                    DocViewholder.getLoadingIcon(holder).setVisibility(View.GONE);
                } else {
                    DocViewholder.getLoadingText(holder).setVisibility(View.GONE);
                    DocViewholder.getLoadingIcon(holder).setVisibility(View.VISIBLE);
                }
            } else { //普通文档条目
                // Removes the banner row offset so realPosition indexes docs; e.g. with a banner,
                // adapter position 1 is docs.get(0).
                int realPosition =
                        position -
                                (bannerItems != null && bannerItems.size() > 0 ?
                                1 : 0);//向上一位
                NorsavioLocalDoc item = docs.get(realPosition);
                // Holders are recycled, so the group label is hidden and the divider shown by
                // default, and only the first row of each group switches them below.
                DocViewholder.getCycleTimeView(holder).setVisibility(View.GONE);
                DocViewholder.getDivider(holder).setVisibility(View.VISIBLE);
                // Boundary used for rows in the today group: current time in seconds plus 1000, so
                // a previous row only reaches it if its update time lies more than 1000 seconds
                // ahead of now; in practice only docs.get(0) labels the today group.
                long lastTotalSecondsBoundary =
                        System.currentTimeMillis() / 1000 +
                                1000;
                // Visibility is reset on every bind so a recycled holder does not carry over a
                // hidden button; hideMore then overrides it.
                DocViewholder.getMoreButton(holder).setVisibility(View.VISIBLE);
                if (hideMore) {
                    DocViewholder.getMoreButton(holder).setVisibility(View.GONE);
                }
                // A null entry skips content binding; only the defaults above and the click tags
                // below are applied.
                if (item != null) {
                    // The icon is chosen by the numeric type code; any code not listed falls
                    // through to the unknown-type icon.
                    if (item.getType() == 4) {
                        DocViewholder.getIconView(holder).setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_xlsx);
                    } else if (item.getType() == 1
                            || item.getType() == 2) {
                        DocViewholder.getIconView(holder).setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_docx);
                    } else if (item.getType() == 3) {
                        DocViewholder.getIconView(holder).setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_pptx);
                    } else if (item.getType() == 7) {
                        DocViewholder.getIconView(holder).setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_markdown);
                    } else if (item.getType() == 5) {
                        DocViewholder.getIconView(holder).setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_pdf);
                    } else if (item.getType() == 6) {
                        DocViewholder.getIconView(holder).setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_pic);
                    } else if (item.getType() == 9) {
                        DocViewholder.getIconView(holder).setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_txt);
                    } else {
                        DocViewholder.getIconView(holder).setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_unknown);
                    }

                    long totalSeconds = item.getUpdateTime();
                    // Checks the boundaries from newest to oldest, so an update time lands in the
                    // first group whose start it reaches, and lastTotalSecondsBoundary becomes the
                    // start of the next newer group. Example: a row updated yesterday gets the
                    // yesterday label and boundary todayStart; if the row above it was updated
                    // today, its time is at least todayStart, so this row opens the yesterday
                    // group and shows the label. This needs docs ordered newest first.
                    if (totalSeconds >= todayStart) {//今天
                        //继续显示周期是今天
                        DocViewholder.getCycleTimeView(holder).setText("今天");
                    } else if (totalSeconds >= yesterdayStart) {//昨天
                        //继续显示周期是昨天
                        DocViewholder.getCycleTimeView(holder).setText("昨天");
                        //构建新时间周期边界值
                        lastTotalSecondsBoundary = todayStart;
                    } else if (totalSeconds >= weekStart) {//一周内
                        //继续显示周期是一周内
                        DocViewholder.getCycleTimeView(holder).setText("一周内");
                        //构建新时间周期边界值
                        lastTotalSecondsBoundary = yesterdayStart;
                    } else if (totalSeconds >= monthStart) {//一月内
                        //继续显示周期是一月内
                        DocViewholder.getCycleTimeView(holder).setText("一月内");
                        //构建新时间周期边界值
                        lastTotalSecondsBoundary = weekStart;
                    } else { //更久
                        //继续显示周期是更久之前
                        DocViewholder.getCycleTimeView(holder).setText("更早");
                        //构建新时间周期边界值
                        lastTotalSecondsBoundary = monthStart;
                    }
                    if (!TextUtils.isEmpty(item.getName())) {
                        if (!TextUtils.isEmpty(searchKeyword)) {
                            DocViewholder.getNameView(holder).setText(SpannableUtils.highlight(
                                    item.getName(),
                                    searchKeyword
                            ));
                        } else {
                            DocViewholder.getNameView(holder).setText(item.getName());
                        }
                    }
                    // Clears any sync icon left by an earlier bind of this holder before deciding
                    // whether this row needs one.
                    DocViewholder.getNameView(holder).setCompoundDrawablesWithIntrinsicBounds(
                            null, null, null, null
                    );
                    // The sync icon appears when status or flag is false, the more button is not
                    // hidden, and the folder id is non-zero.
                    if ((!item.getStatus() || !item.getFlag()) && !hideMore) {
                        if (item.getFolderId() != 0) {
                            DocViewholder.getNameView(holder).setCompoundDrawablesWithIntrinsicBounds(
                                    null, null, ContextCompat.getDrawable(context, R.mipmap.icon_sync),
                                    null
                            );
                        }
                    }
                    // If anything here throws, the exception is dropped and the label and divider
                    // keep the defaults set earlier in this bind.
                    try {
                        DocViewholder.getInfoView(holder).setText(TimeUtils.formatSeconds(item.getUpdateTime()));
                        // The first document always shows its group label; a later row shows it
                        // when the row above has an update time at or past this row's boundary,
                        // meaning the row above belongs to a newer group.
                        if (realPosition == 0) {
                            //第一条单独显示周期内
                            DocViewholder.getCycleTimeView(holder).setVisibility(View.VISIBLE);
                            DocViewholder.getDivider(holder).setVisibility(View.GONE);
                        } else if (docs.get(realPosition - 1).getUpdateTime() >= lastTotalSecondsBoundary) {
                            //周期内其余条目显示周期内
                            DocViewholder.getCycleTimeView(holder).setVisibility(View.VISIBLE);
                            DocViewholder.getDivider(holder).setVisibility(View.GONE);
                        }
                    } catch (Exception e) { }
                }

                // The docs index, without the header offset, is stored as the tag that onClick
                // reads back and hands to the listener.
                DocViewholder.getMoreButton(holder).setTag(realPosition);
                DocViewholder.getItemLayout(holder).setTag(realPosition);
                // Row and more-button clicks reach the same callback with the same index; only the
                // view argument differs.
                DocViewholder.getMoreButton(holder).setOnClickListener(this);
                DocViewholder.getItemLayout(holder).setOnClickListener(this);
            }
        }
    }

    @Override
    public DocViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.doc_header,
                    parent,
                    false
            );
        } else if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    cc.norsavio.doc.base.R.layout.norsavio_footer_loading,
                    parent,
                    false
            );
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.doc_item,
                    parent,
                    false
            );
        }
        // The tag must be set before constructing the holder, because DocViewholder's constructor
        // reads it to decide which child views to find.
        view.setTag(Integer.valueOf(viewType));
        return new DocViewholder(view);
    }


    @Override
    public int getItemCount() {
        // One slot per document plus the footer, plus the banner when bannerItems is non-empty;
        // e.g. 10 docs with a banner give 12, with the footer at 11.
        int size = docs.size() + 1;
        int headerSize = (bannerItems != null && bannerItems.size() > 0) ?
                1 : 0;
        return size + headerSize;
    }

    /**
     * Must agree with onBindViewHolder and getItemCount; the header test comes first, so with a
     * banner and no docs position 0 is the banner and position 1 the footer.
     */
    @Override
    public int getItemViewType(int position) {
        //有header且位置为0时，是header
        if (position == 0 && bannerItems != null && bannerItems.size() > 0 ) {
            return TYPE_HEADER;
        }
        //是footer
         int headerSize = bannerItems != null && bannerItems.size() > 0 ?
                1 : 0;
        if (position == docs.size() + headerSize) { // 加载更多
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    /**
     * Null or empty lists are ignored, so the banner cannot be removed through this method; a
     * non-empty list replaces the old one and the whole list is refreshed because positions may
     * shift.
     */
    public void setBannerItems(List<BannerItemBean> bannerItems) {
        if (bannerItems != null && bannerItems.size() > 0) {
            this.bannerItems = bannerItems;
            notifyDataSetChanged();
        }
    }

    /**
     * Refreshes only the footer slot, and only when the value changes. The argument is unboxed for
     * the comparison with the primitive field, so passing null throws NullPointerException.
     */
    public void setNoMoreData(Boolean noMoreData) {
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            int headerSize = bannerItems != null && bannerItems.size() > 0 ?
                    1 : 0;
            notifyItemChanged(docs.size() + headerSize);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener == null) {
            return;
        }
        try {
            // The tag is the docs index set during bind; a missing or non-Integer tag makes the
            // cast throw and the click is ignored.
            int position = (int) v.getTag();
            clickListener.onItemLongClick(v, position);
        } catch (Exception e) { }
    }

    /**
     * Holds only the child views of its own view type, chosen by the Integer tag on the root view;
     * the fields for other types stay null, so callers must read only those matching the
     * position's type.
     */
    public class DocViewholder extends RecyclerView.ViewHolder {
        // banner
        public Banner banner;
        public View   rootView;

        // docs
        public View divider;
        public ImageView  docIcon;
        public ImageButton moreButton;
        public TextView    cycleTimeView;
        public TextView    docNameView;
        public TextView    docInfoView;
        public RelativeLayout itemLayout;
        // loading footer
        public LinearLayout        loadingLayout;
        public RelativeLayout      loadingContainer;
        public ImageView           loadingIcon;
        public TextView            loadingText;

        public DocViewholder(View v) {
            super(v);
            rootView = v;
            if ((Integer) rootView.getTag() == MyLocalDocAdapter.TYPE_HEADER) {
                banner = (Banner) rootView.findViewById(
                        R.id.bannerExercises
                );
            } else if ((Integer) rootView.getTag() == MyLocalDocAdapter.TYPE_FOOTER) {
                loadingLayout =
                        (LinearLayout) rootView.findViewById(cc.norsavio.doc.base.R.id.llLoading);
                loadingContainer =
                        (RelativeLayout) rootView.findViewById(cc.norsavio.doc.base.R.id.rlLoading);
                loadingIcon =
                        (ImageView) rootView.findViewById(cc.norsavio.doc.base.R.id.ivLoading);
                loadingText =
                        (TextView) rootView.findViewById(cc.norsavio.doc.base.R.id.tvLoading);
            } else {
                divider = rootView.findViewById(R.id.viewLine);
                docIcon = (ImageView) rootView.findViewById(R.id.ivIcon);
                moreButton = (ImageButton) rootView.findViewById(R.id.ibtnMore);
                cycleTimeView = (TextView) rootView.findViewById(R.id.tvCycleTime);
                docNameView = (TextView) rootView.findViewById(R.id.tvDocName);
                docInfoView = (TextView) rootView.findViewById(R.id.tvDocInfo);
                itemLayout = (RelativeLayout) rootView.findViewById(R.id.rlDocItem);
            }
        }

        /**
         * Static accessors the outer adapter uses to reach holder fields; each returns null for a
         * field this holder's view type did not look up.
         */
        public static TextView getLoadingText(DocViewholder holder) {
            return holder.loadingText;
        }

        public static View getDivider(DocViewholder holder) {
            return holder.divider;
        }

        public static TextView getNameView(DocViewholder holder) {
            return holder.docNameView;
        }

        public static TextView getInfoView(DocViewholder holder) {
            return holder.docInfoView;
        }

        public static TextView getCycleTimeView(DocViewholder holder) {
            return holder.cycleTimeView;
        }

        public static RelativeLayout getItemLayout(DocViewholder holder) {
            return holder.itemLayout;
        }

        public static ImageView getIconView(DocViewholder holder) {
            return holder.docIcon;
        }

        public static ImageButton getMoreButton(DocViewholder holder) {
            return holder.moreButton;
        }

        public static Banner getBanner(DocViewholder holder) {
            return holder.banner;
        }

        public static ImageView getLoadingIcon(DocViewholder holder) {
            return holder.loadingIcon;
        }

        public static RelativeLayout getLoadingContainer(DocViewholder holder) {
            return holder.loadingContainer;
        }
    }
}
