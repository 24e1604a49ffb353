/*
 * Lists OCR scan records in a RecyclerView followed by a single footer row, so positions 0 to
 * size()-1 map straight to listOcrScans and position size() is the footer. Views are tagged with
 * their type in onCreateViewHolder so OcrViewholder binds only that layout's widgets. Each scan
 * row shows its title, formatted update time and up to three thumbnails, whose image records are
 * fetched through DaoManager while the row is bound. Taps and long presses on a row are forwarded
 * with the row's list index.
 */
package org.privevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.longtu.base.util.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.privevio.lib.base.BaseApplication;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.Images;
import org.privevio.lib.dao.OcrScan;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;
import org.privevio.lib.utils.TimeUtils;

public class OcrScanAdapter extends RecyclerView.Adapter<OcrScanAdapter.OcrViewholder> implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private List<OcrScan> listOcrScans;
    private OnRecyclerViewItemClickListener onItemClickListener = null;
    /**
     * Read by the footer bind; set through setLoading, which does not itself refresh the footer.
     */
    private boolean loading = false;//是否正在加载

    private static final int FOOTER = 2;//底部
    private static final int NONE = 0;//普通
    private DaoManager daoManager;

    public OcrScanAdapter(List<OcrScan> listOcrScans, Context context, OnRecyclerViewItemClickListener listener) {
        this.listOcrScans = listOcrScans;
        this.context = context;
        this.onItemClickListener = listener;
        // Instance used on every row bind to resolve each scan's image ids.
        daoManager = DaoManager.getInstance(context);
    }


    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * With 5 scans, positions 0 to 4 are scan rows and position 5 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == listOcrScans.size()) {
            return FOOTER;
        } else {
            return NONE;
        }
    }

    @NonNull
    @Override
    public OcrViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = null;

        if (viewType == FOOTER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ocr_scan_item, parent, false);
        }
        v.setTag(viewType);
        OcrViewholder vh = new OcrViewholder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull OcrViewholder viewholder, int position) {
        // footer
        if (position == listOcrScans.size()) {
            // The footer is sized to one eighth of BaseApplication.width, then collapsed to a
            // hidden 1-pixel row when fewer than 11 scans are listed.
            viewholder.rlFooter.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseApplication.width / 8);
            viewholder.rlFooter.setLayoutParams(layoutParam);

            if (listOcrScans.size() < 11) {
                viewholder.rlFooter.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParamT = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                viewholder.rlFooter.setLayoutParams(layoutParamT);
                return;
            }


            // While loading, tvLoading is shown and the progress bar hidden; otherwise the
            // progress bar is shown and the text hidden.
            if (loading) {
                viewholder.tvLoading.setVisibility(View.VISIBLE);
                viewholder.pbLoading.setVisibility(View.GONE);

            } else {
                viewholder.tvLoading.setVisibility(View.GONE);
                viewholder.pbLoading.setVisibility(View.VISIBLE);

            }
            return;
        }
        // The divider is drawn on every row except the last scan, at position size() - 1.
        viewholder.viewLine.setVisibility(View.VISIBLE);

        if (position == listOcrScans.size() - 1)
            viewholder.viewLine.setVisibility(View.INVISIBLE);
        if (listOcrScans.get(position) != null) {
            OcrScan ocrScan = listOcrScans.get(position);
            // An empty title leaves tvTitle as it was last bound.
            if (!StringUtils.isEmpty(ocrScan.getTitle())) {
                viewholder.tvTitle.setText(ocrScan.getTitle());
            }
            // Any exception from formatting the update time is swallowed, leaving tvUpdateTime as
            // it was.
            try {
                viewholder.tvUpdateTime.setText(TimeUtils.getOcrDate(ocrScan.getUpdateTime()));
            } catch (Exception e) {
            }
            // All three thumbnails are hidden first so a recycled holder does not keep images from
            // another scan; each one is shown again only when an image record exists for it.
            viewholder.ivOcrOne.setVisibility(View.INVISIBLE);
            viewholder.ivOcrTwo.setVisibility(View.INVISIBLE);
            viewholder.ivOcrThree.setVisibility(View.INVISIBLE);
            if (!StringUtils.isEmpty(ocrScan.getImgIds())) {
                // getImgIds() is a comma-separated id list: "12,40" splits into two ids, and if
                // both resolve, ivOcrOne and ivOcrTwo become visible while ivOcrThree stays
                // hidden. This lookup runs on every bind of the row, and at most the first three
                // results are used.
                List<Images> listImages = daoManager.getImagesByIds(Arrays.asList(ocrScan.getImgIds().split(",")), 0, 3);
                if (listImages != null) {
                    RoundedCorners roundedCorners = new RoundedCorners(10);
                    RequestOptions options = new RequestOptions();
                    // Thumbnails get radius-10 rounded corners and show the default placeholder
                    // while loading and on error.
                    options = RequestOptions.bitmapTransform(roundedCorners).error(R.mipmap.default_placeholder_bg).placeholder(R.mipmap.default_placeholder_bg);
                    if (listImages.size() > 0) {
                        Glide.with(context).load(listImages.get(0).getImgUrl()).apply(options).into(viewholder.ivOcrOne);
                        viewholder.ivOcrOne.setVisibility(View.VISIBLE);
                    }
                    if (listImages.size() > 1) {
                        Glide.with(context).load(listImages.get(1).getImgUrl()).apply(options).into(viewholder.ivOcrTwo);
                        viewholder.ivOcrTwo.setVisibility(View.VISIBLE);
                    }
                    if (listImages.size() > 2) {
                        Glide.with(context).load(listImages.get(2).getImgUrl()).apply(options).into(viewholder.ivOcrThree);
                        viewholder.ivOcrThree.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // The tag holds the list index; with no header row it equals the adapter position.
        viewholder.llOcr.setTag(position);
        viewholder.llOcr.setOnClickListener(this);
        viewholder.llOcr.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still has one row, which the
        // fewer-than-11 rule then hides.
        return listOcrScans.size() + 1;
    }

    public class OcrViewholder extends RecyclerView.ViewHolder {
        private LinearLayout llOcr;
        private View viewLine;
        private TextView tvTitle;
        ImageView ivOcrOne;
        ImageView ivOcrTwo;
        ImageView ivOcrThree;
        private TextView tvUpdateTime;
        private View itemView;
        TextView tvLoading;
        ProgressBar pbLoading;
        RelativeLayout rlFooter;

        /**
         * Reads the view-type tag set in onCreateViewHolder; widgets of the other layout stay
         * null.
         */
        public OcrViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            if ((int) itemView.getTag() == FOOTER) {
                tvLoading = itemView.findViewById(R.id.tvLoading);
                pbLoading = itemView.findViewById(R.id.pbLoading);
                rlFooter = itemView.findViewById(R.id.rlFooter);
            } else {
                llOcr = (LinearLayout) itemView.findViewById(R.id.llOcr);
                viewLine = itemView.findViewById(R.id.viewLine);
                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                tvUpdateTime = (TextView) itemView.findViewById(R.id.tvUpdateTime);
                ivOcrOne = (ImageView) itemView.findViewById(R.id.ivOcrOne);
                ivOcrTwo = (ImageView) itemView.findViewById(R.id.ivOcrTwo);
                ivOcrThree = (ImageView) itemView.findViewById(R.id.ivOcrThree);
            }
        }
    }

    /**
     * Forwards a row tap with its tagged index; ignored when no listener was given.
     */
    @Override
    public void onClick(View v) {
        if (onItemClickListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.llOcr) {
            onItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    /**
     * Always returns true, consuming the long press so it does not also fire a click.
     */
    @Override
    public boolean onLongClick(View v) {
        if (onItemClickListener == null) {
            return true;
        }
        int id = v.getId();
        if (id == R.id.llOcr) {
            onItemClickListener.OnItemLongClick(v, (int) v.getTag());
        }
        return true;
    }
}
