/*
 * Shows a template grid. Position 0 is a header with new-document shortcuts and two cards of equal
 * size, and each later row shows two templates side by side. getItemViewType and
 * onCreateViewHolder pick the layout, and the view tag carries the type into TemplateViewholder so
 * it looks up only the matching views. onBindViewHolder sizes the cards and fills each half from
 * the template list. onClick sends header taps to OnNewDocListener callbacks and sends template
 * taps, with the index from the view tag, to the item-click listener.
 */
package cn.cytara.word.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.lib.bean.TemplateBean;
import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import cn.cytara.word.R;
import cn.cytara.word.listener.OnNewDocListener;

import java.util.List;

public class DocTempListsAdapter extends RecyclerView.Adapter<DocTempListsAdapter.TemplateViewholder> implements View.OnClickListener {
    /**
     * Only the value 3 has an effect in this class: it loads a remote image into the header's
     * rlAiOrVip icon.
     */
    public int templateStyle;
    public Context context;
    public List<TemplateBean> templates;
    public OnRecyclerViewItemClickListener itemClickListener;
    public OnNewDocListener newDocListener;
    /**
     * 15dp converted to pixels; used only in the width formula for the header cards.
     */
    public int itemMargin;
    /**
     * Read once in the constructor; the template rows read the display width again on each bind
     * instead.
     */
    public int screenWidth;

    public static final int VIEW_TYPE_HEADER = 1;  //标题
    public static final int VIEW_TYPE_ITEM = 0;  //项集合

    public DocTempListsAdapter(Context context, List<TemplateBean> templates, int templateStyle, OnRecyclerViewItemClickListener listener, OnNewDocListener newDocListener) {
        this.templates = templates;
        this.templateStyle = templateStyle;
        this.context = context;
        this.itemClickListener = listener;
        this.newDocListener = newDocListener;

        itemMargin = (int) DisplayUtils.dp2px(context, 15.0f);

        DisplayMetrics displayMetrics= context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;

    }

    @Override
    public void onBindViewHolder(TemplateViewholder holder, int position) {
        if (position == 0) {
            // Each of the two header cards gets half of the screen width minus 43dp (43/15 of the
            // 15dp margin). At 1080 px and density 3: margin 45, 45*43/15 = 129, width
            // (1080-129)/2 = 475, height 475*9/16 = 267.
            int width = (screenWidth - itemMargin * 43 / 15) / 2; // 左右间隙
            LinearLayout.LayoutParams cardIconParam = new LinearLayout.LayoutParams(width, width * 9 / 16);

            TemplateViewholder.getNewDocLayout(holder).setLayoutParams(cardIconParam);
            TemplateViewholder.getAiOrVipLayout(holder).setLayoutParams(cardIconParam);

            // For any other style, the header icon keeps whatever the layout or an earlier bind
            // put there.
            if (templateStyle == 3) {
                ImgUtils.loadImage(context, SharedUtils.getAipptGenerateImgUrl(context), TemplateViewholder.getAiOrVipIcon(holder), 4);
            }

            TemplateViewholder.getNewDocLayout(holder).setOnClickListener(this);
            TemplateViewholder.getAiOrVipLayout(holder).setOnClickListener(this);
            TemplateViewholder.getMoreText(holder).setOnClickListener(this);
            TemplateViewholder.getSearchText(holder).setOnClickListener(this);

        } else {
            // Each template cover gets half of the screen width minus 44dp, at a 450:540
            // width-to-height ratio. At 1080 px and density 3: (1080-132)/2 = 474 wide and
            // 474*540/450 = 568 high.
            int width = (context.getResources().getDisplayMetrics().widthPixels - (int) DisplayUtils.dp2px(context, 44)) / 2; // 左右间隙
            LinearLayout.LayoutParams cardIconParam = new LinearLayout.LayoutParams(width, width * 540 / 450);

            TemplateViewholder.getLeftCover(holder).setLayoutParams(cardIconParam);
            TemplateViewholder.getRightCover(holder).setLayoutParams(cardIconParam);

            // Both halves start invisible so a reused row never shows stale templates; each half
            // becomes visible only when its index exists and its entry is not null.
            TemplateViewholder.getLeftTemplateLayout(holder).setVisibility(View.INVISIBLE);
            TemplateViewholder.getRightTemplateLayout(holder).setVisibility(View.INVISIBLE);
            // Row r (r >= 1) covers template indexes 2(r-1) and 2(r-1)+1; for example, row 3 shows
            // indexes 4 and 5.
            int p = (position - 1) * 2;
            if (p < templates.size()) {
                TemplateBean leftTemplate = templates.get(p);
                if (leftTemplate != null) {
                    TemplateViewholder.getLeftTemplateLayout(holder).setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(leftTemplate.getTitle())) {
                        TemplateViewholder.getLeftName(holder).setText(leftTemplate.getTitle());
                        FakeBoldUtils.setFakeBold(TemplateViewholder.getLeftName(holder));
                    } else {
                        TemplateViewholder.getLeftName(holder).setText("");
                    }
                    ImgUtils.loadTemplateItem(context, leftTemplate, TemplateViewholder.getLeftCover(holder), 3);
                }
            }
            p++;
            if (p < templates.size()) {
                TemplateBean rightTemplate = templates.get(p);
                if (rightTemplate != null) {
                    TemplateViewholder.getRightTemplateLayout(holder).setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(rightTemplate.getTitle())) {
                        TemplateViewholder.getRightName(holder).setText(rightTemplate.getTitle());
                        FakeBoldUtils.setFakeBold(TemplateViewholder.getRightName(holder));
                    } else {
                        TemplateViewholder.getRightName(holder).setText("");
                    }
                    ImgUtils.loadTemplateItem(context, rightTemplate, TemplateViewholder.getRightCover(holder), 3);
                }
            }

            // After the increment p is the right half's index, so the left half gets p - 1. Tags
            // are written even for hidden halves, and onClick drops indexes past the end of the
            // list.
            TemplateViewholder.getLeftTemplateLayout(holder).setTag(p - 1);
            TemplateViewholder.getRightTemplateLayout(holder).setTag(p);

            TemplateViewholder.getLeftTemplateLayout(holder).setOnClickListener(this);
            TemplateViewholder.getRightTemplateLayout(holder).setOnClickListener(this);
        }
    }

    @Override
    public TemplateViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_doc_header, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_temp_lists_item, parent, false);
        }
        // The TemplateViewholder constructor reads this tag to choose its views, so it has to be
        // set before the holder is built.
        view.setTag(viewType);
        return new TemplateViewholder(view);
    }

    @Override
    public int getItemCount() {
        // One header row plus ceil(n / 2) template rows; for example, 5 templates give 1 + 2 + 1 =
        // 4 rows, and an empty list gives only the header.
        return templates.size() / 2 + (templates.size() % 2 > 0 ? 1 : 0) + 1;
    }

    @Override
    public void onClick(View v) {
        // Template halves carry their index in the tag; a null listener or an out-of-range index
        // is ignored, and a missing tag ends in the catch.
        if (v.getId() == R.id.llLeftTemplate || v.getId() == R.id.llRightTemplate) {
            try {
                int index = (int) v.getTag();
                if (itemClickListener == null || index >= templates.size()) return;
                itemClickListener.onItemClick(v, index);
            } catch (Exception exception) {
                return;
            }
        } else if (v.getId() == R.id.tvTemplateMore) {
            if (newDocListener != null) {
                newDocListener.onNewMarkdownDoc();
            }
        } else if (v.getId() == R.id.tvTemplateSearch) {
            if (newDocListener != null) {
                newDocListener.onNewWordDoc();
            }
        } else if (v.getId() == R.id.rlNewDoc) {
            if (newDocListener != null) {
                newDocListener.onNewPptDoc();
            }
        } else if (v.getId() == R.id.rlAiOrVip) {
            if (newDocListener != null) {
                newDocListener.onNewExcelDoc();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * Views of the other row type stay null, so the header getters return null on item holders and
     * the item getters return null on the header holder.
     */
    public class TemplateViewholder extends RecyclerView.ViewHolder {
        public View rootView;
        //标题
        public TextView searchText;
        public RelativeLayout newDocLayout;
        public RelativeLayout aiOrVipLayout;
        public ImageView aiOrVipIcon;
        public TextView moreText;

        //item
        public LinearLayout leftTemplateLayout;
        public ImageView leftCover;
        public TextView leftName;
        public LinearLayout rightTemplateLayout;
        public ImageView rightCover;
        public TextView rightName;

        public TemplateViewholder(View itemView) {
            super(itemView);
            rootView = itemView;

            if ((int) itemView.getTag() == VIEW_TYPE_HEADER) {
                searchText = itemView.findViewById(R.id.tvTemplateSearch);
                newDocLayout = itemView.findViewById(R.id.rlNewDoc);
                aiOrVipLayout = itemView.findViewById(R.id.rlAiOrVip);
                aiOrVipIcon = itemView.findViewById(R.id.ivAiOrVip);
                moreText = itemView.findViewById(R.id.tvTemplateMore);
            } else {
                leftTemplateLayout = itemView.findViewById(R.id.llLeftTemplate);
                leftCover = itemView.findViewById(R.id.ivLeftCover);
                leftName = itemView.findViewById(R.id.tvLeftName);
                rightTemplateLayout = itemView.findViewById(R.id.llRightTemplate);
                rightCover = itemView.findViewById(R.id.ivRightCover);
                rightName = itemView.findViewById(R.id.tvRightName);
            }
        }

        public static ImageView getAiOrVipIcon(TemplateViewholder templateViewholder) {
            return templateViewholder.aiOrVipIcon;
        }

        public static ImageView getLeftCover(TemplateViewholder templateViewholder) {
            return templateViewholder.leftCover;
        }

        public static ImageView getRightCover(TemplateViewholder templateViewholder) {
            return templateViewholder.rightCover;
        }

        public static LinearLayout getLeftTemplateLayout(TemplateViewholder templateViewholder) {
            return templateViewholder.leftTemplateLayout;
        }

        public static LinearLayout getRightTemplateLayout(TemplateViewholder templateViewholder) {
            return templateViewholder.rightTemplateLayout;
        }

        public static RelativeLayout getAiOrVipLayout(TemplateViewholder templateViewholder) {
            return templateViewholder.aiOrVipLayout;
        }

        public static RelativeLayout getNewDocLayout(TemplateViewholder templateViewholder) {
            return templateViewholder.newDocLayout;
        }

        public static TextView getLeftName(TemplateViewholder templateViewholder) {
            return templateViewholder.leftName;
        }

        public static TextView getRightName(TemplateViewholder templateViewholder) {
            return templateViewholder.rightName;
        }

        public static TextView getMoreText(TemplateViewholder templateViewholder) {
            return templateViewholder.moreText;
        }

        public static TextView getSearchText(TemplateViewholder templateViewholder) {
            return templateViewholder.searchText;
        }
    }
}
