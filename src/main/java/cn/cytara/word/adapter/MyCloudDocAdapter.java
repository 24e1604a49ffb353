/*
 * Shows a list of DocBean documents in a RecyclerView, with an optional banner header and a footer
 * that is always present. When banners is non-empty, every position shifts by one. getItemCount,
 * getItemViewType, onBindViewHolder and setEndReached all repeat that same offset, so they must
 * change together. Document rows are grouped under time headings (today, yesterday, within a week,
 * within a month, earlier) using boundaries computed once in the constructor. Clicks on the
 * banner, the more button and the row all reach one listener through onItemLongClick, with an
 * index into banners or docs.
 */
package cn.cytara.word.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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

import cc.norsavio.doc.base.R;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.lib.utils.SpannableUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.TimeUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

public class MyCloudDocAdapter extends RecyclerView.Adapter<MyCloudDocAdapter.DocViewholder> implements View.OnClickListener {

    /**
     * These are the view types returned by getItemViewType. onCreateViewHolder also stores the
     * type as the root view's tag, so DocViewholder knows which children to look up.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public Context context;
    public List<DocBean> docs;
    public List<BannerItemBean> banners;
    public OnRecyclerViewItemClickListener itemClickListener;
    /**
     * Switches the footer between the animated loading icon and the end-of-list text.
     */
    public boolean endReached = false;
    /**
     * This is 15dp in pixels. The banner width, height and margins and the footer height are all
     * derived from it.
     */
    public int margin;
    public int screenWidth;
    public boolean hideMore;
    /**
     * Set once the footer animation has started, so later binds of the footer skip start. It is
     * kept per adapter, not per holder.
     */
    public boolean animationStarted = false;
    public String keyword;

    /**
     * Group boundaries in seconds, from newest to oldest: today, yesterday, week, month. They are
     * fixed at construction and do not advance while the adapter lives.
     */
    public long todayStart;
    public long yesterdayStart;
    public long weekStart;
    public long monthStart;

    public MyCloudDocAdapter(Context context, List<DocBean> docs, OnRecyclerViewItemClickListener itemClick, boolean hideMore, String keyword) {
        this.context = context;
        this.docs = docs;
        this.itemClickListener = itemClick;
        this.hideMore = hideMore;
        this.keyword = keyword;
        this.margin = (int) DisplayUtils.dp2px(context, 15.0F);
        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        initTimeBoundaries();
    }

    /**
     * 初始化时间边界（秒级时间戳）
     */
    private void initTimeBoundaries() {
        // Each boundary formats a moment with CommonConfig.dateFormat and parses it back. This
        // drops whatever that format does not hold, such as the time of day for a date-only
        // pattern.
        long nowMillis = System.currentTimeMillis();

        // 今天开始时间
        String todayStr = TimeUtils.formatSeconds(nowMillis, CommonConfig.dateFormat);
        todayStart = TimeUtils.parseToSeconds(todayStr, CommonConfig.dateFormat);

        // 昨天开始时间
        String yesterdayStr = TimeUtils.formatSeconds(nowMillis - 24 * 60 * 60 * 1000, CommonConfig.dateFormat);
        yesterdayStart = TimeUtils.parseToSeconds(yesterdayStr, CommonConfig.dateFormat);

        // 一周内（7天前）
        String weekStr = TimeUtils.formatSeconds(nowMillis - 7 * 24 * 60 * 60 * 1000, CommonConfig.dateFormat);
        weekStart = TimeUtils.parseToSeconds(weekStr, CommonConfig.dateFormat);

        // 一月内（31天前）
        String monthStr = TimeUtils.formatSeconds(nowMillis - 31L * 24 * 60 * 60 * 1000, CommonConfig.dateFormat);
        monthStart = TimeUtils.parseToSeconds(monthStr, CommonConfig.dateFormat);
    }

    public List<BannerItemBean> getBanners() {
        return this.banners;
    }

    public Boolean getEndReached() {
        return this.endReached;
    }

    @Override
    public void onBindViewHolder(DocViewholder holder, int i) {
        // Header position: row 0 only when banners is non-empty, matching getItemViewType.
        if (banners != null && banners.size() > 0 && i == 0) {
            // The banner is set up only the first time this holder is bound. A holder whose banner
            // already has an adapter is left unchanged.
            if (DocViewholder.getBanner(holder).getAdapter() == null) {
                // Width is the screen minus both side margins, and height keeps a 264:1023 ratio.
                // For a 1080 px screen and a 45 px margin, that is 990 px wide and 990 * 264 /
                // 1023 = 255 px high.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth - (margin * 2), (screenWidth - (margin * 2)) * 264 / 1023);
                // The bottom margin is a third of the side margin: 15 px for a 45 px margin.
                layoutParams.setMargins(margin, margin, margin, 5 * margin / 15);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                DocViewholder.getBanner(holder).setLayoutParams(layoutParams);
                DocExerciseBannerAdapter bannerAdapter = new DocExerciseBannerAdapter(banners, context);
                DocViewholder.getBanner(holder).setAdapter(bannerAdapter)
                        .setBannerGalleryEffect(0, 0, 2, 1f)
                        .isAutoLoop(false)
                        .setLoopTime(30 * 1000)
                        .setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(Object data, int pos) {
                                // A click is forwarded only when a listener exists and the
                                // position falls inside the banner list. The banner view and the
                                // banner index are passed on.
                                if (MyCloudDocAdapter.getItemClickListener(MyCloudDocAdapter.this) != null
                                        && pos < MyCloudDocAdapter.getBannerList(MyCloudDocAdapter.this).size()) {
                                    MyCloudDocAdapter.getItemClickListener(MyCloudDocAdapter.this).onItemLongClick(DocViewholder.getBanner(holder), pos);
                                }
                            }
                        });
            }
        } else if (i == (docs.size() + (banners != null && banners.size() > 0 ? 1 : 0))) {
            // The footer has zero height until at least 12 documents are loaded. From then on it
            // is 52 * margin / 15, which is 156 px for a 45 px margin.
            LinearLayout.LayoutParams footLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (docs.size() >= 12 ? 52 * margin / 15 : 0));
            DocViewholder.getLoadingContainer(holder).setLayoutParams(footLayoutParams);

            DocViewholder.getLoadingText(holder).setText("已到底部");
            // The icon's drawable is cast to AnimationDrawable and started once for the adapter's
            // lifetime.
            if (!animationStarted) {
                ((AnimationDrawable) DocViewholder.getLoadingIcon(holder).getDrawable()).start();
                animationStarted = true;
            }
            // Only one of text and icon is visible: the text once the end is reached, the icon
            // before that.
            if (endReached) {
                DocViewholder.getLoadingText(holder).setVisibility(View.VISIBLE);
                DocViewholder.getLoadingIcon(holder).setVisibility(View.GONE);
            } else {
                DocViewholder.getLoadingText(holder).setVisibility(View.GONE);
                DocViewholder.getLoadingIcon(holder).setVisibility(View.VISIBLE);
            }
        } else {
            // Converts the adapter position to an index into docs by removing the header offset.
            // This docs index, not the adapter position, is what goes into the tags below.
            int pos = i - (banners != null && banners.size() > 0 ? 1 : 0);
            DocBean item = docs.get(pos);
            // The heading is hidden and the divider shown by default. The grouping check further
            // down may swap them.
            DocViewholder.getCycleTimeView(holder).setVisibility(View.GONE);
            DocViewholder.getLineView(holder).setVisibility(View.VISIBLE);
            // nowCheck holds the lower bound of the group just newer than this item's group. Its
            // default, now plus 1000 seconds, stays in place for the today group, so only the
            // first row shows the today heading unless the previous document's time reaches it.
            long now = System.currentTimeMillis()/1000;
            long nowCheck = now+1000;

            DocViewholder.getMoreButton(holder).setVisibility(View.VISIBLE);
            if (hideMore) {
                DocViewholder.getMoreButton(holder).setVisibility(View.GONE);
            }
            if (item != null) {
                // The icon is chosen by type code. Codes not listed here get the unknown icon.
                if (item.getType() == 4) {
                    DocViewholder.getIconView(holder).setImageResource(R.mipmap.icon_norsavio_xlsx);
                } else if (item.getType() == 1 || item.getType() == 2) {
                    DocViewholder.getIconView(holder).setImageResource(R.mipmap.icon_norsavio_docx);
                } else if (item.getType() == 3) {
                    DocViewholder.getIconView(holder).setImageResource(R.mipmap.icon_norsavio_pptx);
                } else if (item.getType() == 7) {
                    DocViewholder.getIconView(holder).setImageResource(R.mipmap.icon_norsavio_markdown);
                } else if (item.getType() == 5) {
                    DocViewholder.getIconView(holder).setImageResource(R.mipmap.icon_norsavio_pdf);
                } else if (item.getType() == 6) {
                    DocViewholder.getIconView(holder).setImageResource(R.mipmap.icon_norsavio_pic);
                } else if (item.getType() == 9) {
                    DocViewholder.getIconView(holder).setImageResource(R.mipmap.icon_norsavio_txt);
                } else {
                    DocViewholder.getIconView(holder).setImageResource(R.mipmap.icon_norsavio_unknown);
                }
                // Without an update time, the heading text and info line keep what the recycled
                // holder had, and nowCheck keeps its default.
                if (!TextUtils.isEmpty(item.getUpdateTime())) {
                    long updateTime = TimeUtils.parseToSeconds(item.getUpdateTime());
                    // The checks run from the newest boundary to the oldest, so the first match
                    // wins. Example: a document updated yesterday afternoon fails todayStart and
                    // passes yesterdayStart. It gets the yesterday heading and takes todayStart as
                    // nowCheck.
                    if (updateTime >= todayStart) {
                        DocViewholder.getCycleTimeView(holder).setText("今天");
                    } else if (updateTime >= yesterdayStart) {
                        DocViewholder.getCycleTimeView(holder).setText("昨天");
                        nowCheck = todayStart;
                    } else if (updateTime >= weekStart) {
                        DocViewholder.getCycleTimeView(holder).setText("一周内");
                        nowCheck = yesterdayStart;
                    } else if (updateTime >= monthStart) {
                        DocViewholder.getCycleTimeView(holder).setText("一月内");
                        nowCheck = weekStart;
                    } else {
                        DocViewholder.getCycleTimeView(holder).setText("更早");
                        nowCheck = monthStart;
                    }
                    DocViewholder.getInfoView(holder).setText(item.getUpdateTime());
                }
                if (!TextUtils.isEmpty(item.getName())) {
                    // With a non-empty keyword, the name goes through SpannableUtils.highlight. An
                    // empty name leaves the previous text in place.
                    if (!TextUtils.isEmpty(keyword)) {
                        DocViewholder.getNameView(holder).setText(SpannableUtils.highlight(item.getName(),keyword));
                    } else {
                        DocViewholder.getNameView(holder).setText(item.getName());
                    }

                }
                // 重置 DrawableEnd 为无
                DocViewholder.getNameView(holder).setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                // The sync icon shows only for unsynced documents whose folder id is not 0, and
                // never when hideMore is set.
                if (!item.isSync() && !hideMore && item.getFolderId() != 0) {
                    // 自定义 DrawableEnd
                    Drawable drawableEnd = ContextCompat.getDrawable(context, cn.cytara.word.R.mipmap.icon_sync);
                    DocViewholder.getNameView(holder).setCompoundDrawablesWithIntrinsicBounds(null, null, drawableEnd, null);
                }


                // Shows the heading only on the first row of each group, which holds when docs is
                // ordered newest first. Example: the previous document was updated today and this
                // one yesterday. nowCheck is todayStart, the previous time passes it, so the
                // yesterday heading appears and the divider is hidden.
                try {
                    if (pos==0) {
                        DocViewholder.getCycleTimeView(holder).setVisibility(View.VISIBLE);
                        DocViewholder.getLineView(holder).setVisibility(View.GONE);
                    } else {
                        // If the previous document's time fails to parse, the catch swallows the
                        // error and the heading stays hidden.
                        long p = TimeUtils.parseToSeconds(docs.get(pos - 1).getUpdateTime());
                        if (p>=nowCheck) {
                            DocViewholder.getCycleTimeView(holder).setVisibility(View.VISIBLE);
                            DocViewholder.getLineView(holder).setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Both tags carry the docs index, so the listener can look up docs directly.
            DocViewholder.getMoreButton(holder).setTag(pos);
            DocViewholder.getItemLayout(holder).setTag(pos);

            DocViewholder.getMoreButton(holder).setOnClickListener(this);
            DocViewholder.getItemLayout(holder).setOnClickListener(this);
        }
    }

    @Override
    public DocViewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        // Only TYPE_HEADER and TYPE_FOOTER get their own layouts; any other type inflates
        // doc_item.
        if (i == TYPE_HEADER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(cn.cytara.word.R.layout.doc_header, viewGroup, false);
        } else if (i == TYPE_FOOTER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(cc.norsavio.doc.base.R.layout.norsavio_footer_loading, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(cn.cytara.word.R.layout.doc_item, viewGroup, false);
        }
        // The root is tagged with the view type before the holder is built, because the
        // DocViewholder constructor reads it.
        view.setTag(i);
        return new DocViewholder(view);
    }

    @Override
    public int getItemCount() {
        // Documents plus the footer, plus one header when banners is non-empty. An empty docs list
        // still yields one footer row.
        return docs.size() + 1 + (banners != null && banners.size() > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The header needs both position 0 and a non-empty banner list. Otherwise position 0 is a
        // document, or the footer when docs is empty.
        if (position == 0 && banners != null && banners.size() > 0) {
            return TYPE_HEADER;
        } else if (position == (docs.size() + (banners != null && banners.size() > 0 ? 1 : 0))) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    public static List<BannerItemBean> getBannerList(MyCloudDocAdapter adapter) {
        return adapter.banners;
    }

    public static OnRecyclerViewItemClickListener getItemClickListener(MyCloudDocAdapter adapter) {
        return adapter.itemClickListener;
    }

    /**
     * Null or empty lists are ignored, so an existing banner list cannot be cleared here. A
     * non-empty list adds the header and shifts every other position, so the whole data set is
     * refreshed.
     */
    public void setBanners(List<BannerItemBean> banners) {
        if (banners != null && banners.size() > 0) {
            this.banners = banners;
            notifyDataSetChanged();
        }
    }

    /**
     * Refreshes only the footer row, and only when the value actually changes.
     */
    public void setEndReached(Boolean endReached) {
        if (this.endReached != endReached) {
            this.endReached = endReached;
            notifyItemChanged(docs.size() + (banners != null && banners.size() > 0 ? 1 : 0));
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is unboxed as an int. A missing or non-integer tag throws, and the catch drops
        // the click.
        if (itemClickListener == null) {
            return;
        }
        try {
            int pos = (int) view.getTag();
            itemClickListener.onItemLongClick(view, pos);
        } catch (Exception e) {
        }
    }

    public class DocViewholder extends RecyclerView.ViewHolder {

        public View rootView;

        public View lineView;
        public ImageView iconView;
        public ImageButton moreButton;
        public TextView cycleTimeView;
        public TextView nameView;
        public TextView infoView;
        public RelativeLayout itemLayout;

        public Banner banner;
        public RelativeLayout loadingContainer;
        public ImageView loadingIcon;
        public TextView loadingText;
        public LinearLayout loadingLayout;


        public DocViewholder(View itemView) {
            super(itemView);
            rootView = itemView;
            // The tag set in onCreateViewHolder picks the branch. Only that type's fields are
            // filled; the rest stay null, so getters for views of another type return null.
            if ((int) itemView.getTag() == TYPE_HEADER) {
                banner = itemView.findViewById(cn.cytara.word.R.id.bannerExercises);
            } else if ((int) itemView.getTag() == TYPE_FOOTER) {
                loadingLayout = (LinearLayout) itemView.findViewById(cc.norsavio.doc.base.R.id.llLoading);
                loadingContainer = (RelativeLayout) itemView.findViewById(cc.norsavio.doc.base.R.id.rlLoading);
                loadingIcon = (ImageView) itemView.findViewById(cc.norsavio.doc.base.R.id.ivLoading);
                loadingText = (TextView) itemView.findViewById(cc.norsavio.doc.base.R.id.tvLoading);
            } else {
                lineView = itemView.findViewById(cn.cytara.word.R.id.viewLine);
                iconView = (ImageView) itemView.findViewById(cn.cytara.word.R.id.ivIcon);
                moreButton = (ImageButton) itemView.findViewById(cn.cytara.word.R.id.ibtnMore);
                cycleTimeView = (TextView) itemView.findViewById(cn.cytara.word.R.id.tvCycleTime);
                nameView = (TextView) itemView.findViewById(cn.cytara.word.R.id.tvDocName);
                infoView = (TextView) itemView.findViewById(cn.cytara.word.R.id.tvDocInfo);
                itemLayout = (RelativeLayout) itemView.findViewById(cn.cytara.word.R.id.rlDocItem);
            }
        }

        public static ImageButton getMoreButton(DocViewholder docViewholder) {
            return docViewholder.moreButton;
        }

        public static Banner getBanner(DocViewholder docViewholder) {
            return docViewholder.banner;
        }

        public static ImageView getIconView(DocViewholder docViewholder) {
            return docViewholder.iconView;
        }

        public static ImageView getLoadingIcon(DocViewholder docViewholder) {
            return docViewholder.loadingIcon;
        }

        public static RelativeLayout getItemLayout(DocViewholder docViewholder) {
            return docViewholder.itemLayout;
        }

        public static RelativeLayout getLoadingContainer(DocViewholder docViewholder) {
            return docViewholder.loadingContainer;
        }

        public static TextView getNameView(DocViewholder docViewholder) {
            return docViewholder.nameView;
        }

        public static TextView getCycleTimeView(DocViewholder docViewholder) {
            return docViewholder.cycleTimeView;
        }

        public static View getLineView(DocViewholder docViewholder) {
            return docViewholder.lineView;
        }

        public static TextView getInfoView(DocViewholder docViewholder) {
            return docViewholder.infoView;
        }

        public static TextView getLoadingText(DocViewholder docViewholder) {
            return docViewholder.loadingText;
        }
    }

}
