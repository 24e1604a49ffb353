/*
 * Shows a bottom popup that offers to send a file to installed apps. setFilePath stores the path,
 * picks a MIME type from the extension, and asks the package manager which activities accept
 * ACTION_SEND for that type. It keeps only packages present in ShareConfig and then builds the
 * icon grid. buildShareMenu runs from both initPopupContent and loadShareTargets and returns early
 * until the views and shareIcons both exist, so the path can be set before or after the popup
 * inflates. A click launches the chosen app with an explicit intent, falls back to a generic
 * share, notifies the listener and dismisses.
 */
package cc.norsavio.sharelib.view;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.sharelib.R;
import cc.norsavio.sharelib.bean.ShareIconBean;
import cc.norsavio.sharelib.config.ShareConfig;
import cc.norsavio.sharelib.utils.SendUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;

import com.lxj.xpopup.core.BottomPopupView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDocView extends BottomPopupView implements View.OnClickListener{

    /**
     * Larger than every ShareConfig sortOrder (at most 10), so the "more" entry always sorts last.
     */
    public static final int MORE_SORT_ORDER = 99999;

    public LinearLayout menuLayout;
    public TextView titleView;
    public View seizeView;
    public String filePath;
    public OnShareDocListener listener;
    /**
     * Null until a non-empty file path is set. Its values are the same bean instances held in
     * ShareConfig.iconBeans.
     */
    public Map<String,ShareIconBean> shareIcons;
    /**
     * Set in loadShareTargets and reused in onClick, so the launched intent carries the same type
     * that was used to find the targets.
     */
    public String mimeType;

    public ShareDocView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initPopupContent() {
        super.initPopupContent();
        // Views exist only after the superclass has inflated the layout, so the lookup must come
        // after super.initPopupContent().
        initViews();
    }

    public final void initViews() {
        titleView = findViewById(R.id.tvShareTitle);
        menuLayout = findViewById(R.id.llShareMenu);
        seizeView = findViewById(R.id.viewSeize);
        titleView.getPaint().setFakeBoldText(true);
        buildShareMenu();
    }

    public final void buildShareMenu() {
        if(menuLayout == null || shareIcons == null) {
            return;
        }
        // Clears earlier rows so that calling this twice does not duplicate icons.
        menuLayout.removeAllViews();
        try {
            int imgSize = (int) DisplayUtils.dp2px(getContext(),45);
            // Works on a copy, so adding the "more" entry leaves shareIcons untouched.
            List<ShareIconBean> iconBeans = new ArrayList<>(shareIcons.values());
            ShareIconBean moreIcon = new ShareIconBean();
            moreIcon.setPackageName("more.more");
            moreIcon.setLabel("更多");
            moreIcon.setSortOrder(MORE_SORT_ORDER);
            moreIcon.setIconRes(R.mipmap.icon_share_more);
            iconBeans.add(moreIcon);
            Collections.sort(iconBeans);
            int dataSize = iconBeans.size();
            LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Width 0 with weight 1 gives each item an equal share of the row.
            LinearLayout.LayoutParams lineItemLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lineItemLayoutParams.weight = 1;
            LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams((int) imgSize, (int) imgSize);
            iconLayoutParams.setMargins(0, 0, 0, (int) DisplayUtils.dp2px(getContext(),7));
            LinearLayout lineLayout = null;
            for (int i = 0; i < dataSize; i++) {
                // Starts a new row at indices 0, 5 and 10, giving five items per row.
                if (i % 5 == 0) {
                    lineLayout = new LinearLayout(getContext());
                    lineLayout.setLayoutParams(lineLayoutParams);
                    lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                    menuLayout.addView(lineLayout);
                }
                LinearLayout itemLayout = new LinearLayout(getContext());
                itemLayout.setLayoutParams(lineItemLayoutParams);
                itemLayout.setOrientation(LinearLayout.VERTICAL);
                itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                itemLayout.setBackgroundResource(R.drawable.btn_share_selector);
                lineLayout.addView(itemLayout);

                ImageView iv = new ImageView(getContext());
                iv.setLayoutParams(iconLayoutParams);
                iv.setImageResource(iconBeans.get(i).getIconRes());
                iv.setBackgroundResource(R.drawable.share_gray_circle_border);
                itemLayout.addView(iv);

                TextView tv = new TextView(getContext());
                tv.setText(iconBeans.get(i).getLabel());
                tv.setTextSize(12);
                tv.setTextColor(Color.parseColor("#666666"));
                tv.setGravity(Gravity.CENTER);
                tv.setLetterSpacing(0.05F);
                itemLayout.addView(tv);
                itemLayout.setPadding(0, (int) DisplayUtils.dp2px(getContext(),6), 0, (int) DisplayUtils.dp2px(getContext(), 8));
                // The package name becomes the tag that onClick uses to look the bean up; "more"
                // gets "more.more".
                itemLayout.setTag(iconBeans.get(i).getPackageName());
                itemLayout.setOnClickListener(ShareDocView.this);
            }
            // Pad the last row with an empty weighted view so items keep their width
            int remainder = 15 - dataSize;
            // Finds how many slots are empty in the last row, for up to 15 items. Example with 7
            // items: 15-7=8 is 5 or more, so it uses 10-7=3, and a spacer of weight 3 fills the
            // second row. With 5 items the steps give 10, then 5, then 0, so no spacer is added.
            if (remainder >= 5) {
                remainder = 10 - dataSize;
                if (remainder >= 5) {
                    remainder = 5 - dataSize;
                }
            }
            // The spacer goes into the last row created by the loop.
            if (remainder > 0) {
                LinearLayout.LayoutParams lineSpaceItemLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                lineSpaceItemLayoutParams.weight = remainder;
                LinearLayout itemLayout = new LinearLayout(getContext());
                itemLayout.setLayoutParams(lineSpaceItemLayoutParams);
                lineLayout.addView(itemLayout);
            }
            LinearLayout.LayoutParams seizeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) DisplayUtils.dp2px(getContext(), dataSize <= 5 ? 33 : dataSize <= 10 ? 30 : 25));
            // The spacer view below the grid shrinks as rows are added: 33dp for up to 5 items,
            // 30dp for up to 10, and 25dp otherwise.
            seizeView.setLayoutParams(seizeLayoutParams);
        }catch (Exception ignored) {

        }
    }

    public final void loadShareTargets() {
        if(TextUtils.isEmpty(filePath)) {
            return;
        }
        // Replaced on every call, so targets from a previous path are discarded.
        shareIcons = new HashMap<>();
        mimeType = "application/*";
        if (filePath.toLowerCase().endsWith(".jpg") || filePath.toLowerCase().endsWith(".png") ||
                filePath.toLowerCase().endsWith(".jpeg") || filePath.toLowerCase().endsWith(".webp") ||
                filePath.toLowerCase().endsWith(".gif")) {
            mimeType = "image/*";
        }
        Intent tempIntent = new Intent();
        tempIntent.setAction(Intent.ACTION_SEND);
        tempIntent.setType(mimeType);
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(tempIntent, 0);
        if (resInfo!=null && resInfo.size()>0){
            for (ResolveInfo info:resInfo) {
                // Skips apps missing from ShareConfig. The second check keeps only the first match
                // when one package exposes several ACTION_SEND activities.
                if(ShareConfig.iconBeans.containsKey(info.activityInfo.packageName) &&
                        !shareIcons.containsKey(info.activityInfo.packageName)) {
                    shareIcons.put(info.activityInfo.packageName,ShareConfig.iconBeans.get(info.activityInfo.packageName));
                }
            }
        }
        // Rebuilds the grid. Before inflation this returns early, and initViews builds the grid
        // later.
        buildShareMenu();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.share_doc_view;
    }

    @Override
    public void onClick(View v) {
        // Only tagged views are handled; every menu item gets a tag in buildShareMenu.
        if(v.getTag() != null) {
            String tag = v.getTag().toString();
            if(TextUtils.isEmpty(tag)) {
                return;
            }
            try {
                if(shareIcons.containsKey(tag)) {
                    ShareIconBean iconBean = shareIcons.get(tag);
                    if(iconBean != null) {
                        Intent shareIntent = new Intent();
                        // The explicit component targets the activity named in ShareConfig rather
                        // than whatever the system would choose.
                        ComponentName shareName = new ComponentName(tag, iconBean.getActivityName());
                        shareIntent.setComponent(shareName);
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType(mimeType);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, SendUtils.getShareUri(getContext(), new File(filePath), tag));
                        try {
                            getContext().startActivity(shareIntent);
                        } catch (ActivityNotFoundException | SecurityException e) {
                            SendUtils.shareFile(getContext(), new File(filePath));
                        }
                    }
                } else {
                    // The synthetic "more" entry has no bean, so it goes straight to the generic
                    // share.
                    if(tag.toLowerCase().equals("more.more")) {
                        SendUtils.shareFile(getContext(),new File(filePath));
                    }
                }
                if(listener != null) {
                    // The listener runs after either path. For "more", shareIcons.get returns
                    // null, so it receives a null bean.
                    listener.onShareItemClick(tag,shareIcons.get(tag));
                }
                // Reached only if nothing above threw; an exception leaves the popup open.
                dismiss();
            }catch (Exception ignored) {

            }
        }
    }

    public void setFilePath(String filePath) {
        // An empty path is ignored and keeps the previous path and targets.
        if(TextUtils.isEmpty(filePath)) {
            return;
        }
        this.filePath = filePath;
        loadShareTargets();
    }

    public void setOnShareDocListener(OnShareDocListener listener) {
        this.listener = listener;
    }

    public interface OnShareDocListener {

        /**
         * shareIcon is null when the "more" entry was chosen.
         */
        void onShareItemClick(String packageName,ShareIconBean shareIcon);
    }
}
