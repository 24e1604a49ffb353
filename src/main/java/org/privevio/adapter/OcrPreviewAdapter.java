/*
 * Supplies a ViewPager with one page per OcrScanImgBean, each page an ImageView filled by Glide
 * from the bean's image path. Each page view is tagged with its position so getItemPosition can
 * report only the page matching updatePos as changed, letting notifyDataSetChanged rebuild that
 * page alone through destroyItem and instantiateItem.
 */
package org.privevio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.cytara.word.R;

import com.bumptech.glide.Glide;
import com.longtu.base.util.StringUtils;

import java.util.List;

import org.privevio.lib.bean.OcrScanImgBean;

public class OcrPreviewAdapter extends PagerAdapter {

    private List<OcrScanImgBean> listImgPaths;
    /**
     * -1 matches no page, since page tags start at 0.
     */
    private int updatePos=-1;
    public OcrPreviewAdapter(List<OcrScanImgBean> listImgPaths) {
        this.listImgPaths = listImgPaths;
    }

    public void setUpdatePos(int updatePos) {
        this.updatePos = updatePos;
    }

    @Override
    public int getCount() {
        return listImgPaths.size();
    }

    /**
     * After setUpdatePos(2) and notifyDataSetChanged, only the page tagged 2 returns POSITION_NONE
     * and is recreated.
     */
    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        int position = (int) view.getTag();
        if (updatePos == position)
            return POSITION_NONE;
        else
            return POSITION_UNCHANGED;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.ocr_scan_preview_item, container, false);
        view.setTag(position);
        ImageView imageView = view.findViewById(R.id.ivImg);
        // An empty path starts no load and leaves the image view blank.
        if (!StringUtils.isEmpty(listImgPaths.get(position).getImgPath()))
            Glide.with(container.getContext()).load(listImgPaths.get(position).getImgPath()).into(imageView);
        container.addView(view);
        return view;
    }
}
