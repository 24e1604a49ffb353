/*
 * Feeds a banner carousel with full-size, center-cropped images created in code, one per
 * BannerItemBean, and loads each item's image URL when it is not empty. refreshData swaps the
 * contents of the base adapter's list in place and redraws every page.
 */
package cn.cytara.word.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.utils.ImgUtils;

import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class DocExerciseBannerAdapter extends BannerAdapter<BannerItemBean, DocExerciseBannerAdapter.ImageHolder> {
    public Context context;

    /**
     * 构造
     *
     * @param data 数据集合
     */
    public DocExerciseBannerAdapter(List<BannerItemBean> data, Context context) {
        super(data);
        this.context = context;
    }

    /**
     * Clears and refills the base adapter's list instead of replacing it; if datas is that same
     * list, clearing it first leaves the list empty.
     */
    public void refreshData(List<BannerItemBean> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public void onBindView(ImageHolder holder, BannerItemBean data, int position, int size) {
        // When the URL is empty nothing is loaded, so a reused image view keeps whatever it showed
        // before.
        if (!TextUtils.isEmpty(data.getImgUrl())) {
            ImgUtils.loadImage(context, data.getImgUrl(), holder.imageView, 8);
        }
    }

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The holder casts its item view straight to ImageView, so the item view must be created
        // here as a bare ImageView.
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(imageView);
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView;
        }
    }
}
