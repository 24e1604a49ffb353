/*
 * Previews captured scan pages in a pager before text recognition, and lets the user add, replace
 * and delete pages and then recognise them all. initDatas fills listImgPaths either from a stored
 * scan record (scanType 2) or from the incoming image plus a new record, and setDatas binds the
 * pager to that same list. Recognition runs in stages. goOcr stacks the pages into a few merged
 * bitmaps on a worker thread. getOcr then sends one merged bitmap at a time, and onSuccess hands
 * each reply to the handler, which collects the words and calls getOcr again until every bitmap is
 * done and ScanNoteActivity opens. The handler also carries the page-counter refresh, saving of
 * image IDs, toasts and the delayed back press.
 */
package org.privevio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.cytara.word.R;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.privevio.adapter.OcrPreviewAdapter;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.BaiduWordBean;
import org.privevio.lib.bean.OcrBaiduWordsBean;
import org.privevio.lib.bean.OcrScanImgBean;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.Images;
import org.privevio.lib.dao.OcrScan;
import org.privevio.lib.utils.HtmlUtils;
import org.privevio.lib.utils.ImageUtil;
import org.privevio.lib.utils.KeyUtils;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.listener.OnScanMoreListener;
import org.privevio.view.ScanMoreView;

import retrofit2.Response;

/**
 * 拍摄的图片进行Ocr扫描之前,进行预览
 */
public class ScanResultActivity extends BaseActivity implements OnScanMoreListener {
    /**
     * Folder where each merged bitmap is written as a temporary PNG so it can be base64-encoded;
     * the file is deleted right after encoding.
     */
    private static final String ocrFilePath = JQApplication.AppPath + "/ocr/";
    /**
     * Used both as a handler message code and as the result code the camera screen must return for
     * its image to be accepted in onActivityResult.
     */
    private static final int CURRENTSELECTINDEX = 2001;
    /**
     * Request code for launching the camera to append a page.
     */
    private static final int ADDSCANOCR = 2002;
    private static final int UPDATEADDSCAN = 2003;
    /**
     * Request code for launching the camera to replace the visible page.
     */
    private static final int REPLACESCANOCR = 2003;
    private static final int NOOCRTOAST = 2004;
    private static final int ERROCR = 2005;
    // 返回键延时处理
    private static final int BACKCLICK = 10006;

    // 数据库
    private DaoManager daoManager;

    /**
     * currentIndex is the 1-based position of the visible page; allNum is the page count and is
     * reassigned after every add, replace or delete.
     */
    private ViewPager viewPager;
    private TextView tvCurrent, tvAddScan, tvOcr;
    private OcrPreviewAdapter ocrPreviewAdapter;
    private int currentIndex = 1, allNum;
    /**
     * Top icon of tvOcr; it changes with the remaining free recognition count.
     */
    private Drawable ocrIco;

    /**
     * Merged bitmaps produced by goOcr, sent in order by getOcr.
     */
    private List<Bitmap> listBitmaps;
    /**
     * Words gathered across all merged bitmaps of one recognition run.
     */
    private List<BaiduWordBean> listWords;
    /**
     * Index of the next bitmap getOcr sends; it is reset to 0 when a run completes or a request
     * fails.
     */
    private int currentBitmapIndex = 0;

    // 传递过来的类型
    private int scanType = 0;
    /**
     * Ordered pages shown in the pager, each holding its database image ID and file path; the
     * adapter is built on this same list.
     */
    private List<OcrScanImgBean> listImgPaths;
    /**
     * Scratch fields reused by setImgPaths and addImgPath; createOcrScan reads images to build a
     * new record.
     */
    private OcrScanImgBean ocrScanImgBean;
    private String imgPath;
    private Images images;
    // 扫描记录ID
    private long ocrScanId;
    /**
     * Defaults to 1 when the caller passes no contents ID.
     */
    private long contentsId = 1L;
    private long noteId;

    private ScanMoreView scanMoreView;
    private BasePopupView scanMorePopupView;
    private BasePopupView deletePopupView, operaPopupView, giveUpPopupView;

    /**
     * ocrScan is the record the pages belong to; it stays null when no image could be stored.
     */
    private OcrBaiduWordsBean ocrBaiduWordsBean;
    private OcrScan ocrScan;
    // ocr扫描
    private String baseUrlSuffix;
    /**
     * Endpoint choice passed to getOcr: ACCTYPE asks for the accurate endpoint while free
     * recognitions remain, and BASETYPE always takes the general one.
     */
    private int BASETYPE = 0, ACCTYPE = 1;

    /**
     * Reused for each reply so the handler can process it on the main thread.
     */
    private Message msg;

    @Override
    public void onClick(View v) {
        // The add button starts the camera flow, and the recognise button either reopens an
        // existing result or starts a new recognition run.
        switch (v.getId()) {
            case R.id.tvAddScan:
                // Asks for camera and storage access; onPermission below holds the step that opens
                // the camera.
                initPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE");
                break;
            case R.id.tvOcr:
                if (null == ocrScan) {
                    return;
                }
                // 判定是否登录
                if (null == UserContants.userBean) {
                    login(LoginActivity.class);
                    return;
                }
                // The stored description is HTML; it is reduced to plain text with spaces removed,
                // so a description holding only spaces counts as no result.
                String ocrStr = ocrScan.getDesc();
                if (!StringUtils.isEmpty(ocrStr)) {
                    ocrStr = HtmlUtils.HtmlToStr(ocrStr);
                } else {
                    ocrStr = "";
                }

                ocrStr = ocrStr.replaceAll(" ", "");
                if (!StringUtils.isEmpty(ocrStr)) {
                    // 已有识别内容，直接跳转到记录界面
                    intent = new Intent(this, ScanNoteActivity.class);
                    if (null != ocrScan) {
                        intent.putExtra("ocrScanId", ocrScan.getId());
                    }

                    intent.putExtra("noteId", noteId);
                    intent.putExtra("scanType", scanType);
                    intent.putExtra("contentsId", contentsId);
                    Jump(this.intent, scanType);
                    return;
                }

                // 判定ocrFreeNum 还是够 不够给出vip提示
                if (SharedUtils.getOcrFreeNum(this) <= 0 && !isVip()) {
                    vipDialog(VipRechargeActivity.class, "图片识别次数已用完，升级VIP独享", "_O");
                    return;
                }

                // Without an OCR token the click does nothing.
                if (null != UserContants.ocrToken) {
                    goOcr();
                }

                break;
        }
    }

    @Override
    protected void onPermission() {
        // Caps a scan at six pages before opening the camera.
        if (listImgPaths.size() >= 6) {
            ToastUtils.show(this, "扫描图片最大6张");
            return;
        }
        // 跳转拍照界面，返回后添加图片
        intent = new Intent(this, ScanOcrActivity.class);
        intent.putExtra("type", 1);
        // The captured path comes back through onActivityResult with this request code.
        Jump(this.intent, ADDSCANOCR);
    }

    /**
     * 合成图片后进行Ocr
     */
    private void goOcr() {
        // Both lists are recreated so that words and bitmaps from an earlier run are not reused.
        listWords = new ArrayList<>();
        loadingPopupView.setTitle("文字识别中...");
        showTitleLoading();
        listBitmaps = new ArrayList<>();
        try {
            // Decoding and merging bitmaps runs off the main thread; the result is handed back
            // through handler.post.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 合成图片
                    int sumWidth = 0, sumHeight = 0;
                    // sumWidth holds the running total of base64 lengths, and sumHeight holds the
                    // running height of the bitmap being built.
                    String data;
                    Bitmap bitmapTemp = null, bitmap;
                    int size = listImgPaths.size();
                    for (int i = 0; i < size; i++) {
                        // 转base64
                        data = ImageUtil.toBase64(listImgPaths.get(i).getImgPath());
                        // A page that cannot be encoded is removed from listImgPaths, and both i
                        // and size step back so the page that shifts into slot i is not skipped.
                        if (null == data) {
                            listImgPaths.remove(i);
                            i--;
                            size--;
                            continue;
                        }
                        sumWidth += data.length();
                        bitmap = BitmapFactory.decodeFile(listImgPaths.get(i).getImgPath());
                        if (null != bitmap) {
                            sumHeight += bitmap.getHeight();
                        }
                        Log.e("sumHeight", "" + sumHeight);
                        // base64 总长小于4194304 且总高度小于3200 时合并
                        if (sumWidth >= 4194304 || sumHeight >= 3200) {
                            if (null != bitmapTemp) {
                                listBitmaps.add(bitmapTemp);
                            }
                            // The counters restart from the current page alone, because it opens
                            // the new merged bitmap.
                            sumWidth = data.length();
                            if (null != bitmap) {
                                sumHeight = bitmap.getHeight();
                                bitmapTemp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmapTemp);
                                canvas.drawBitmap(bitmap, 0, 0, null);
                            } else {
                                sumHeight = 0;
                                bitmapTemp = null;
                            }
                        } else if (null != bitmapTemp && null != bitmap) {
                            // 整合图片Bitmap
                            Bitmap newBitmap = Bitmap.createBitmap(
                                    bitmap.getWidth() > bitmapTemp.getWidth() ? bitmap.getWidth() : bitmapTemp.getWidth(),
                                    bitmap.getHeight() + bitmapTemp.getHeight(), Bitmap.Config.ARGB_8888);

                            Canvas canvas = new Canvas(newBitmap);
                            canvas.drawBitmap(bitmapTemp, 0, 0, null);
                            canvas.drawBitmap(bitmap, 0, bitmapTemp.getHeight(), null);
                            bitmapTemp = newBitmap;
                        } else if (null == bitmapTemp && null != bitmap) {
                            bitmapTemp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

                            Canvas canvas = new Canvas(bitmapTemp);
                            canvas.drawBitmap(bitmap, 0, 0, null);
                        }
                    }
                    // Flushes the last partly built bitmap, which the loop never adds itself.
                    if (null != bitmapTemp) {
                        listBitmaps.add(bitmapTemp);
                    }

                    // Starts the first request on the handler's thread once merging ends. Each later
                    // request is started from the handler after the previous reply, so merged images
                    // are recognised one at a time.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getOcr(ACCTYPE);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            // Only catches failures while creating or starting the thread; errors inside run are
            // not routed here.
            handler.sendEmptyMessageDelayed(ERROCR, 100);
        }
    }

    /**
     * 调用Ocr
     */
    private void getOcr(int type) {
        // Completion branch, reached once currentBitmapIndex passes the last bitmap.
        if (null != listBitmaps && currentBitmapIndex >= listBitmaps.size()) {
            // 全部识别完成，更新识别余量
            titleDisMiss();
            // 减少次数
            SharedUtils.setOcrFreeNum(ScanResultActivity.this, SharedUtils.getOcrFreeNum(ScanResultActivity.this) - 1);
            setOcrIco();
            // 查看是否已经识别到文字
            if (listWords.size() > 0) {
                // 跳转到记录界面
                intent = new Intent(this, ScanNoteActivity.class);
                OcrBaiduWordsBean ocrWords = new OcrBaiduWordsBean();
                ocrWords.setWords_result(listWords);
                // The gathered words are passed to the note screen as one bean.
                intent.putExtra("words", ocrWords);

                if (null != ocrScan) {
                    intent.putExtra("ocrScanId", ocrScan.getId());
                }

                intent.putExtra("noteId", noteId);
                intent.putExtra("scanType", scanType);
                intent.putExtra("contentsId", contentsId);
                // scanType is used as the request code, so onActivityResult can tell when this
                // screen returns.
                Jump(this.intent, scanType);
            } else {
                // No words from any bitmap: only a toast is shown and the screen stays open.
                handler.sendEmptyMessageDelayed(NOOCRTOAST, 100);
            }
            currentBitmapIndex = 0;
            return;
        }
        String data = null;
        String tempPath;
        // The bitmap is written to a temporary PNG so ImageUtil can encode it from a path; if
        // writing fails, data stays null and the bitmap is skipped below.
        if (null != listBitmaps && listBitmaps.size() > currentBitmapIndex) {
            // 保存图片
            tempPath = ocrFilePath + KeyUtils.getKey() + ".png";
            if (FileUtils.writeFile(tempPath, listBitmaps.get(currentBitmapIndex))) {
                data = ImageUtil.toBase64(tempPath);
                // 删除文件
                FileUtils.deleteFile(tempPath);
            }
        }
        // 默认使用普通百度
        String baseUrl = "https://aip.baidubce.com/rest/2.0/ocr/v1/";
        // Defaults to the general endpoint. A URL supplied with the token is split at its last
        // '/', so "a/b/accurate_basic" gives base "a/b/" and suffix "accurate_basic".
        baseUrlSuffix = "general_basic";
        // 判定使用识别次数 免费识别次数表示使用精确识别 参数值
        if (SharedUtils.getOcrFreeNum(ScanResultActivity.this) > 0 && type == ACCTYPE) {
            if (!StringUtils.isEmpty(UserContants.ocrToken.getAccurate_basic_url())) {
                baseUrlSuffix = UserContants.ocrToken.getAccurate_basic_url().substring(UserContants.ocrToken.getAccurate_basic_url().lastIndexOf("/") + 1);
                baseUrl = UserContants.ocrToken.getAccurate_basic_url().substring(0, UserContants.ocrToken.getAccurate_basic_url().lastIndexOf("/") + 1);
            }
        } else {
            if (!StringUtils.isEmpty(UserContants.ocrToken.getGeneral_basic_url())) {
                baseUrlSuffix = UserContants.ocrToken.getGeneral_basic_url().substring(UserContants.ocrToken.getGeneral_basic_url().lastIndexOf("/") + 1);
                baseUrl = UserContants.ocrToken.getGeneral_basic_url().substring(0, UserContants.ocrToken.getGeneral_basic_url().lastIndexOf("/") + 1);
            }
        }
        initOtherApi(baseUrl);
        if (!StringUtils.isEmpty(data)) {
            // Separate usage counters are kept for the general and the accurate endpoint.
            if (!baseUrlSuffix.toLowerCase().equals("general_basic")) {
                // 识别次数统计
                SharedUtils.setOcrUseNum(this, "accurate_ocr_scan_num", SharedUtils.getOcrUseNum(this, "accurate_ocr_scan_num") + 1);
            } else {
                // 识别次数统计
                SharedUtils.setOcrUseNum(this, "general_ocr_scan_num", SharedUtils.getOcrUseNum(this, "general_ocr_scan_num") + 1);
            }
            // The reply arrives in onSuccess or onFailure, and only then is the next bitmap sent.
            sendParams(otherApiService.ocrDist(baseUrlSuffix, UserContants.ocrToken.getAccess_token(), data), 0);
        } else {
            // A bitmap with no data is skipped by advancing the index and recursing, so the run
            // still reaches completion.
            currentBitmapIndex++;
            getOcr(ACCTYPE);
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_scan_result);
    }

    @Override
    public void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tvCurrent = (TextView) findViewById(R.id.tvCurrent);
        tvAddScan = (TextView) findViewById(R.id.tvAddScan);
        tvOcr = (TextView) findViewById(R.id.tvOcr);

        // The more-options popup is built once here and only shown later from the menu.
        scanMoreView = new ScanMoreView(this);
        scanMorePopupView = new XPopup.Builder(this).asCustom(scanMoreView);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.ocr_result_name));
        daoManager = DaoManager.getInstance(this);

        imgPath = getIntent().getStringExtra("imgPath");
        scanType = getIntent().getIntExtra("scanType", 0);
        ocrScanId = getIntent().getLongExtra("ocrScanId", 0L);
        contentsId = getIntent().getLongExtra("contentsId", 1L);
        // Falls back to the field's current value, 0 on first entry.
        noteId = getIntent().getLongExtra("noteId", noteId);

        listImgPaths = new ArrayList<>();

        // 已有扫描记录时加载其图片，否则新建扫描记录
        if (scanType == 2) {
            setImgPaths();
        } else {
            if (!StringUtils.isEmpty(imgPath)) {
                addImgPath(imgPath, -1);
            }
            createOcrScan();
        }

        // Taken after loading so the first counter refresh shows the right total.
        allNum = listImgPaths.size();
    }

    @Override
    public void ResumeDatas() {
        initApi();
    }

    /**
     * 点击查看具体的ocr 进行预览图片
     */
    private void setImgPaths() {
        if (ocrScanId > 0) {
            ocrScan = daoManager.findOcrScan(ocrScanId);
            // Image IDs are kept as a comma-separated string on the scan record.
            if (!StringUtils.isEmpty(ocrScan.getImgIds())) {
                List<String> listIds = Arrays.asList(ocrScan.getImgIds().split(","));
                if (null != listIds) {
                    // The pages appear in the order the DAO returns them.
                    List<Images> listImgs = daoManager.getImagesByIds(listIds, 0, listIds.size());
                    int size;
                    if (null != listImgs) {
                        size = listImgs.size();
                        for (int i = 0; i < size; i++) {
                            ocrScanImgBean = new OcrScanImgBean();
                            ocrScanImgBean.setId(listImgs.get(i).getId());
                            ocrScanImgBean.setImgPath(listImgs.get(i).getImgUrl());

                            listImgPaths.add(ocrScanImgBean);
                        }
                    }
                }
            }
        }
    }

    /**
     * 添加图片显示
     */
    private void addImgPath(String path, int index) {
        // The image row is stored first, and the page is only listed if the database returns a
        // record. An index of -1 appends; any other index inserts there.
        images = daoManager.addImages(path, 0L);
        if (null != images) {
            ocrScanImgBean = new OcrScanImgBean();
            ocrScanImgBean.setId(images.getId());
            ocrScanImgBean.setImgPath(path);

            if (index > -1) {
                listImgPaths.add(index, ocrScanImgBean);
            } else {
                listImgPaths.add(ocrScanImgBean);
            }
        }
    }

    /**
     * 创建临时的ocrScan
     */
    private void createOcrScan() {
        // Needs the image stored by addImgPath; otherwise ocrScan stays null and the recognise
        // button does nothing.
        if (null != images) {
            ocrScan = daoManager.addOcrScan(images, contentsId);
        }
    }

    /**
     * Created during construction on the main thread, so every case here runs on the UI thread,
     * including getOcr calls made from replies.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    // An error code above 0 or any error message marks a failed request.
                    ocrBaiduWordsBean = (OcrBaiduWordsBean) msg.obj;
                    if (null != ocrBaiduWordsBean && (ocrBaiduWordsBean.getError_code() > 0 || !StringUtils.isEmpty(ocrBaiduWordsBean.getError_msg()))) {
                        // 判定截取精确使用 还是 普遍
                        if (baseUrlSuffix.equals("accurate_basic")) {
                            getOcr(BASETYPE);
                        } else {
                            currentBitmapIndex++;
                            // 再次调取
                            getOcr(ACCTYPE);
                        }
                    } else if (null != ocrBaiduWordsBean) {
                        if (null != ocrBaiduWordsBean.getWords_result() && ocrBaiduWordsBean.getWords_result().size() > 0) {
                            listWords.addAll(ocrBaiduWordsBean.getWords_result());
                        }
                        currentBitmapIndex++;
                        // 再次调取
                        getOcr(ACCTYPE);
                    }
                    break;
                case CURRENTSELECTINDEX:
                    // Shows text such as "2/3"; with more than one page the label switches to the
                    // combined-scan wording.
                    if (allNum == 0) {
                        tvCurrent.setText("0/" + allNum);
                    } else {
                        tvCurrent.setText(currentIndex + "/" + allNum);
                        // 图片多于1张 变为合成一次扫描
                        if (allNum > 1) {
                            tvOcr.setText(getString(R.string.ocr_all_draw));
                        } else {
                            tvOcr.setText(getString(R.string.ocr_draw));
                        }
                    }
                    break;
                case UPDATEADDSCAN:
                    // 更新ocrScan 中的图片ID
                    updateImgIds();
                    if (null != ocrPreviewAdapter) {
                        // The current page position is set on the adapter during the refresh and
                        // reset to -1 afterwards.
                        ocrPreviewAdapter.setUpdatePos(currentIndex - 1);
                        ocrPreviewAdapter.notifyDataSetChanged();
                        ocrPreviewAdapter.setUpdatePos(-1);
                    }
                    break;
                case NOOCRTOAST:
                    ToastUtils.show(ScanResultActivity.this, "未识别出有效文字");
                    break;
                case ERROCR:
                    ToastUtils.show(ScanResultActivity.this, "识别错误");
                    break;
                case BACKCLICK:
                    // Clears the guard set in onKeyDown before running the actual back logic.
                    backbool = false;
                    back();
                    break;
            }
        }
    };

    @Override
    public void setDatas() {
        // The adapter shares listImgPaths, so later list changes appear once notifyDataSetChanged
        // is called.
        ocrPreviewAdapter = new OcrPreviewAdapter(listImgPaths);
        viewPager.setAdapter(ocrPreviewAdapter);
        handler.sendEmptyMessage(CURRENTSELECTINDEX);

        setOcrIco();
    }

    private void setOcrIco() {
        int ocrFreeNum = SharedUtils.getOcrFreeNum(this);

        // Picks the icon from the free count: 3 or more, 2, 1, or the plain icon for 0 or less.
        ocrIco = ContextCompat.getDrawable(this, ocrFreeNum >= 3 ? R.mipmap.icon_ocr_msg_three : ocrFreeNum >= 2 ? R.mipmap.icon_ocr_msg_two : ocrFreeNum >= 1 ? R.mipmap.icon_ocr_msg_one : R.mipmap.icon_ocr);
        // setCompoundDrawables draws using the drawable's bounds, so they must be set first.
        ocrIco.setBounds(0, 0, ocrIco.getMinimumWidth(), ocrIco.getMinimumHeight());
        tvOcr.setCompoundDrawables(null, ocrIco, null, null);
    }

    @Override
    public void setListener() {
        tvAddScan.setOnClickListener(this);
        tvOcr.setOnClickListener(this);

        scanMoreView.setOnScanMoreListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // ViewPager positions are 0-based; currentIndex is kept 1-based for the counter.
                currentIndex = position + 1;
                handler.sendEmptyMessage(CURRENTSELECTINDEX);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ocr_more, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                break;
            case R.id.action_del:
                // 删除当前图片
                onDeleteScan();
                break;
            case R.id.action_more:
                if (null != scanMorePopupView) {
                    scanMorePopupView.show();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying CURRENTSELECTINDEX as its code brings a new image.
        if (resultCode == CURRENTSELECTINDEX) {
            if (null != data) {
                imgPath = data.getStringExtra("imgPath");
                if (!StringUtils.isEmpty(imgPath)) {
                    if (requestCode == ADDSCANOCR) {
                        addImgPath(imgPath, -1);
                    } else if (requestCode == REPLACESCANOCR) {
                        // The new page is inserted at currentIndex - 1, which pushes the replaced
                        // page to currentIndex. With currentIndex 2, the new page goes to index 1
                        // and the old one moves to index 2, where its file, row and list entry are
                        // removed.
                        addImgPath(imgPath, currentIndex - 1);
                        FileUtils.deleteFile(listImgPaths.get(currentIndex).getImgPath());
                        daoManager.delImages(listImgPaths.get(currentIndex).getId());
                        // 删除被替换的图片
                        listImgPaths.remove(currentIndex);
                    }
                }
                // The counter and the saved image IDs are refreshed even when no path came back.
                allNum = listImgPaths.size();
                handler.sendEmptyMessage(CURRENTSELECTINDEX);
                handler.sendEmptyMessage(UPDATEADDSCAN);
            }
        } else if (resultCode == scanType + 1 && requestCode == scanType) {
            // 记录界面返回，结束此界面
            finish();
        }
    }

    private void back() {
        // An existing record leaves at once; a new scan asks first whether to discard the work.
        if (scanType == 2) {
            finish();
        } else {
            // The confirmation popup is built once and shown again on later presses.
            if (giveUpPopupView != null) {
                giveUpPopupView.show();
                return;
            }
            giveUpPopupView = new XPopup.Builder(ScanResultActivity.this).asConfirm("返回提醒", "确认放弃此次操作吗？", "取消", "放弃", new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            }, null, false).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back press is delayed by 100 ms through BACKCLICK, and backbool stops repeated
        // presses from queuing more messages. The back key is always consumed here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Log.e("onKeyDown", "onKeyDown");
            if (!backbool) {
                // Skipped while any popup is showing, so the press only closes that popup.
                if (!(scanMorePopupView != null && scanMorePopupView.isShow()) && !(operaPopupView != null && operaPopupView.isShow()) && !(deletePopupView != null && deletePopupView.isShow()) && !(giveUpPopupView != null && giveUpPopupView.isShow()) && !(loginPopupView != null && loginPopupView.isShow())) {
                    backbool = true;
                    handler.sendEmptyMessageDelayed(BACKCLICK, 100);
                }
                if (operaPopupView != null && operaPopupView.isShow()) {
                    operaPopupView.dismiss();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 删除全部
     */
    private void delAll() {
        // Same build-once, reuse-later pattern as the other confirmations.
        if (operaPopupView != null) {
            operaPopupView.show();
            return;
        }
        operaPopupView = new XPopup.Builder(ScanResultActivity.this).asConfirm("删除提醒", "确认删除全部扫描图片？", "取消", "确定", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // 删除全部
                delFile();
                delOcrScan();
                if (scanType == 2) {
                    intent = new Intent();
                    intent.putExtra("ocrScanId", ocrScanId);
                    // Result code 3001 carries the deleted record's ID back to the screen that
                    // opened an existing record.
                    setResult(3001, intent);
                }
                ScanResultActivity.this.finish();
            }
        }, null, false).show();
    }

    /**
     * 删除数据库中的图片和扫描记录
     */
    private void delOcrScan() {
        // Collects the IDs of all listed pages so their rows can be removed in one call.
        int size = listImgPaths.size();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ids.add(listImgPaths.get(i).getId());
        }
        daoManager.delImageLists(ids);

        if (null != ocrScan) {
            daoManager.delOcrScan(ocrScan.getId());
        }
    }

    /**
     * 删除文件
     */
    private void delFile() {
        int size = listImgPaths.size();
        for (int i = 0; i < size; i++) {
            if (!StringUtils.isEmpty(listImgPaths.get(i).getImgPath())) {
                FileUtils.deleteFile(listImgPaths.get(i).getImgPath());
            }
        }
    }

    // 更新ocrScan 图片ID并清空Desc
    private void updateImgIds() {
        // Builds "1,2,3" from the first allNum pages, then trims the trailing comma; with no pages
        // the string stays empty.
        String imgIds = "";
        for (int i = 0; i < allNum; i++) {
            imgIds += listImgPaths.get(i).getId() + ",";
        }
        if (!StringUtils.isEmpty(imgIds)) {
            imgIds = imgIds.substring(0, imgIds.length() - 1);
        }
        // Clearing the description makes the next recognise click run a new recognition instead of
        // reopening old text.
        ocrScan.setDesc("");
        daoManager.updateOcrScan(ocrScan, imgIds, ocrScan.getTitle(), "", ocrScan.getNoteId(), true);
    }

    public void onDeleteScan() {
        if (deletePopupView != null) {
            deletePopupView.show();
            return;
        }
        deletePopupView = new XPopup.Builder(ScanResultActivity.this).asConfirm("删除提醒", "确认删除此张扫描图片？", "取消", "确定", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Removes the visible page's file and row, then its list entry, with currentIndex
                // converted to a 0-based position.
                FileUtils.deleteFile(listImgPaths.get(currentIndex - 1).getImgPath());
                daoManager.delImages(listImgPaths.get(currentIndex - 1).getId());

                // 删除更改
                listImgPaths.remove(currentIndex - 1);
                allNum = listImgPaths.size();
                // Removing the last page also deletes the scan record and closes the screen,
                // returning 3001 for an existing record.
                if (allNum == 0) {
                    if (null != ocrScan) {
                        daoManager.delOcrScan(ocrScan.getId());
                    }
                    if (scanType == 2) {
                        intent = new Intent();
                        intent.putExtra("ocrScanId", ocrScanId);
                        setResult(3001, intent);
                    }
                    ScanResultActivity.this.finish();
                } else {
                    // Otherwise the counter and the saved image IDs are refreshed.
                    handler.sendEmptyMessage(CURRENTSELECTINDEX);
                    handler.sendEmptyMessage(UPDATEADDSCAN);
                }
            }
        }, null, false).show();
    }

    @Override
    public void onAllDeleteScan() {
        delAll();
    }

    @Override
    public void onReplaceScan() {
        // 自动跳转到相机拍摄回来替换图片
        intent = new Intent(this, ScanOcrActivity.class);
        intent.putExtra("type", 1);
        // The replacement image comes back through onActivityResult with this request code.
        Jump(this.intent, REPLACESCANOCR);
    }

    @Override
    public void onFailure(String errorMsg, int flag) {
        super.onFailure(errorMsg, flag);

        titleDisMiss();
        // Resetting the index makes the next click start a fresh run at the first bitmap.
        currentBitmapIndex = 0;
        ToastUtils.show(this, "识别文字失败");

    }

    @Override
    public void onSuccess(Response response, int type) {
        super.onSuccess(response, type);
        msg = new Message();
        // Only an OCR words body gets message code 1; any other body keeps code 0, which the
        // handler ignores.
        if (response.body() instanceof OcrBaiduWordsBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        // Hands the reply to the main-thread handler, which then calls getOcr for the next bitmap.
        handler.sendMessage(msg);
    }
}
