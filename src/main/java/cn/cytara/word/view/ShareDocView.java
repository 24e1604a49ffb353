/*
 * Bottom popup that lists apps able to receive a file through ACTION_SEND and sends the file to
 * the one tapped. setFilePath picks an image or generic MIME type from the file extension and asks
 * the package manager for matching activities. It keeps only the packages that
 * ShareConfig.iconBeans knows. initMenuViews then lays these out in rows of five, plus a final
 * entry that opens SendUtils.sendAll. The grid is built once both the package map and the inflated
 * views exist, so setFilePath may be called before or after the popup's content is initialised.
 */
package cn.cytara.word.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.cytara.word.R;

import com.lxj.xpopup.core.BottomPopupView;
import cc.norsavio.sharelib.bean.ShareIconBean;
import cc.norsavio.sharelib.config.ShareConfig;
import cc.norsavio.utilslib.utils.DisplayUtils;
import com.telririx.doclib.utils.SendUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDocView extends BottomPopupView implements View.OnClickListener
{
    private TextView tvShareTitle;
    private LinearLayout llShareMenu;
    private View viewSeize;
    /**
     * Keyed by package name and null until a non-empty path is set; initMenuViews draws nothing
     * while it is null.
     */
    private Map<String, ShareIconBean> mapPackageManager;

    /**
     * Sort order given to the extra entry that opens the full share sheet through
     * SendUtils.sendAll.
     */
    private final static int MORE = 99999;
    private String filePath;
    /**
     * MIME type chosen from the path and reused both for the package query and for the intent sent
     * on a tap.
     */
    private String type;
    public ShareDocView(@NonNull Context context) {
        super(context);
    }

    public void setFilePath(String filePath) {
        // An empty or null path is ignored and keeps any previous path and menu.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        this.filePath = filePath;
        testingShare();
    }

    private void testingShare() {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        mapPackageManager = new HashMap<>();
        type = filePath.toLowerCase().endsWith(".jpg") || filePath.toLowerCase().endsWith(".png") || filePath.toLowerCase().endsWith(".jpeg") || filePath.toLowerCase().endsWith(".webp") || filePath.toLowerCase().endsWith(".gif") ?  "image/*" : "application/*";
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(type);
        List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities(intent, 0);
        if (list != null && list.size() > 0) {
            for (ResolveInfo resolveInfo : list) {
                // Only the first activity of each package is kept, and packages without an entry
                // in ShareConfig.iconBeans are left out.
                if (ShareConfig.iconBeans.containsKey(resolveInfo.activityInfo.packageName) && !mapPackageManager.containsKey(resolveInfo.activityInfo.packageName)) {
                    mapPackageManager.put(resolveInfo.activityInfo.packageName, ShareConfig.iconBeans.get(resolveInfo.activityInfo.packageName));
                }
            }
        }
        // Draws the menu now if the views have already been found; otherwise assignViews draws it
        // later.
        initMenuViews();
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        assignViews();
    }

    private void assignViews() {
        tvShareTitle = (TextView) findViewById(R.id.tvShareTitle);
        llShareMenu = findViewById(R.id.llShareMenu);
        viewSeize = findViewById(R.id.viewSeize);
        tvShareTitle.getPaint().setFakeBoldText(true);
        initMenuViews();
    }


    private void initMenuViews() {
        if (llShareMenu == null || mapPackageManager == null) {
            return;
        }
        llShareMenu.removeAllViews();

        try {
            // Icon size of 45 dp, converted to pixels for the layout params.
            int height = (int) DisplayUtils.dp2px(getContext(), 45);
            List<ShareIconBean> list = new ArrayList<>(mapPackageManager.values());
            ShareIconBean moreBean = new ShareIconBean();
            moreBean.setPackageName("more.more");
            moreBean.setLabel("更多");
            moreBean.setSortOrder(MORE);
            moreBean.setIconRes(R.mipmap.icon_share_more);
            list.add(moreBean);
            // Order comes from ShareIconBean's natural ordering, with the extra entry carrying
            // MORE as its sort order.
            Collections.sort(list);

            int count = list.size();

            LinearLayout llayout = null;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            LinearLayout.LayoutParams paramsframe = new LinearLayout.LayoutParams(0, -2);
            paramsframe.weight = 1;

            for (int i = 0; i < count; i++) {
                // Every fifth item opens a new horizontal row, so 7 items give a row of 5 and a
                // row of 2.
                if (i % 5 == 0) {
                    llayout = new LinearLayout(getContext());
                    llayout.setLayoutParams(params);
                    llayout.setOrientation(0);
                    llShareMenu.addView(llayout);
                }
                LinearLayout frameLayout = new LinearLayout(getContext());
                // Each cell has zero width and weight 1, so the cells in a row share its width
                // equally.
                frameLayout.setLayoutParams(paramsframe);
                frameLayout.setOrientation(1);
                frameLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                frameLayout.setBackgroundResource(R.drawable.btn_touch_selector);
                llayout.addView(frameLayout);

                LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(height, height);
                paramsImageView.setMargins(0, 0, 0, (int) DisplayUtils.dp2px(getContext(), 7));

                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(paramsImageView);
                imageView.setImageResource(list.get(i).getIconRes());
                imageView.setBackgroundResource(R.drawable.gray_circle_border);
                frameLayout.addView(imageView);


                TextView textView = new TextView(getContext());
                textView.setText(list.get(i).getLabel());
                textView.setTextSize(12);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color666));
                textView.setGravity(Gravity.CENTER);
                textView.setLetterSpacing(0.05f);
                frameLayout.addView(textView);

                frameLayout.setPadding(0, (int) DisplayUtils.dp2px(getContext(), 6), 0, (int) DisplayUtils.dp2px(getContext(), 8));
                // The tag carries the package name that onClick uses to choose the target.
                frameLayout.setTag(list.get(i).getPackageName());
                frameLayout.setOnClickListener(this);
            }

            // empty slots left in the last row of five
            int fillCount = 15 - count;
            // Reduces 15, 10 or 5 minus count to the gap in the last row. For 7 items, 15 - 7 = 8,
            // then 10 - 7 = 3, so a filler of weight 3 keeps the two real cells as wide as those
            // in full rows. 5 or 10 items leave 0, and no filler is added.
            if (fillCount >= 5) {
                fillCount = 10 - count;
                if (fillCount >= 5) {
                    fillCount = 5 - count;
                }
            }
            if (fillCount > 0) {
                LinearLayout.LayoutParams paramsframefill = new LinearLayout.LayoutParams(0, -2);
                paramsframefill.weight = fillCount;
                LinearLayout frameLayoutFill = new LinearLayout(getContext());
                frameLayoutFill.setLayoutParams(paramsframefill);
                llayout.addView(frameLayoutFill);
            }
            // Height of the spacer view below the grid: 33 dp for one row, 30 dp for two rows and
            // 25 dp for more.
            int dp = 30;
            if (count <= 5) {
                dp = 33;
            } else if (count <= 10) {
                dp = 30;
            } else {
                dp = 25;
            }
            LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(-1, (int) DisplayUtils.dp2px(getContext(), dp));
            viewSeize.setLayoutParams(paramsView);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == null) {
            return;
        }
        String pkname = v.getTag().toString();
        if (TextUtils.isEmpty(pkname)) {
            return;
        }
        // Only packages found by the query reach this branch. The intent targets the bean's
        // activity in that package directly and carries the file as EXTRA_STREAM.
        if (mapPackageManager.containsKey(pkname)) {
            ShareIconBean bean = mapPackageManager.get(pkname);
            if (bean != null) {
                try {
                    Intent i = new Intent();
                    i.setComponent(new ComponentName(pkname, bean.getActivityName()));
                    i.setAction(Intent.ACTION_SEND);
                    i.setType(type);

                    Uri uri = SendUtils.getFileUri(getContext(), new File(filePath), pkname);
                    i.putExtra(Intent.EXTRA_STREAM, uri);

                    getContext().startActivity(i);
                } catch (Exception e) {

                }
            }
        } else if (pkname.toLowerCase().equals("more.more")) {
            // The extra entry hands the file to SendUtils.sendAll instead of a single app.
            SendUtils.sendAll(getContext(), new File(filePath));
        }
        // Reached for any click with a non-empty tag, so the popup closes whether or not the
        // launch threw, and also after sendAll.
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.share_doc_view;
    }
}
