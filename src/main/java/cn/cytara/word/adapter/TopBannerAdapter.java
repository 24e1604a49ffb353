/*
 * Feeds a carousel from the banner library with banner items, each shown as a full-size,
 * center-cropped ImageView built in code with no layout file. onBindView loads the item's image
 * only when the bean is non-null and has a non-empty image URL. setBannerData swaps the whole list
 * and refreshes every page.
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

public class TopBannerAdapter extends BannerAdapter<BannerItemBean, TopBannerAdapter.ImageHolder> {
    public Context context;
    public TopBannerAdapter(List<BannerItemBean> mData, Context context) {
        super(mData);
        this.context=context;
    }

    @Override
    public void onBindView(ImageHolder holder, BannerItemBean data, int position, int size) {
        if (data != null) {
            if (!TextUtils.isEmpty(data.getImgUrl())) {
                ImgUtils.loadBannerItem(context,data, holder.imageView,10);
            }

        }
    }

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(imageView);
    }


    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            // The cast holds because onCreateHolder always passes an ImageView as the item view.
            this.imageView = (ImageView) itemView;
        }
    }

    /**
     * Replaces the contents of the base class's list in place rather than the reference, then
     * redraws all pages since no per-item change is known.
     */
    public void setBannerData(List<BannerItemBean> data){
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }



}
