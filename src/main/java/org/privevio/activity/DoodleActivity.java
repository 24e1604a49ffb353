/*
 * Full-screen handwriting pad that draws on a white bitmap sized from JQApplication width and
 * height, then saves the result as a PNG and either returns it to the caller or opens a new note
 * in EditorActivity. Intent extras decide the exit path: doodleType 1 returns image paths and
 * noteId as a result, and any other value creates a note under contentsId. Pen, color and width
 * live in fields so the toolbar, the popup callbacks and onReady all apply the same settings.
 * initDatas must run before setDatas and setListener, which use the bitmap and popups it creates.
 */
package org.privevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleOnTouchGestureListener;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.DoodleView;
import cn.hzw.doodle.IDoodleListener;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;
import cn.hzw.doodle.core.IDoodleShape;
import cn.cytara.word.R;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.FileCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.listener.OnDoodleBoldLisener;
import org.privevio.lib.listener.OnDoodleColorLisener;
import org.privevio.lib.popupwindow.BoldPopupWindow;
import org.privevio.lib.popupwindow.ColorPopupWindow;
import org.privevio.lib.utils.BitmapUtils;
import org.privevio.lib.utils.KeyUtils;
import org.privevio.lib.view.CustomShapTextView;

/**
 * Description: 涂鸦
 */
@SuppressWarnings("all")
public class DoodleActivity extends BaseActivity implements OnDoodleColorLisener, OnDoodleBoldLisener {
    private RelativeLayout rlContainer, rlColor, rlBold, rlUndo, rlRedo, rlEraser, rlBrush;
    private CustomShapTextView ctvPaintColor;
    private ImageView ivBold, ivEraser, ivBrush;
    private ColorPopupWindow colorPopupWindow;
    private BoldPopupWindow boldPopupWindow;

    // 手写
    private DoodleView mDoodleView;
    /**
     * White base layer handed to DoodleView; its size is fixed when it is created.
     */
    private Bitmap bitmap;
    private DoodlePen doodlePen = DoodlePen.BRUSH;
    /**
     * Width multiplier in units of the view's unit size; onSelectBold sets it to the picked index
     * plus one, so index 0 gives 1 unit.
     */
    private int defalutSize = 1;
    private IDoodleShape iDoodleShape = DoodleShape.HAND_WRITE;
    private DoodleColor doodleColor = new DoodleColor(Color.parseColor("#282828"));
    /**
     * 1 means the caller expects the images back as a result; any other value makes save() create
     * a new note.
     */
    private int doodleType = 0;
    private long contentsId = 1, noteId;
    /**
     * Paths of PNGs already written in this session; save() passes them on and delFile() removes
     * them on discard.
     */
    private List<String> listImgs;
    private String doodleFilePath = JQApplication.AppPath + "/doodle/";
    /**
     * Confirm dialog built on the first back request and reused; onKeyDown also checks it, so a
     * back press while it is showing does nothing.
     */
    private BasePopupView oparePopupView;
    private DaoManager daoManager;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_doodle);
    }

    @Override
    public void initViews() {
        rlContainer = findViewById(R.id.rlContainer);
        ctvPaintColor = findViewById(R.id.ctvPaintColor);
        rlColor = findViewById(R.id.rlColor);
        rlBold = findViewById(R.id.rlBold);
        ivBold = findViewById(R.id.ivBold);
        rlUndo = findViewById(R.id.rlUndo);
        rlRedo = findViewById(R.id.rlRedo);
        rlEraser = findViewById(R.id.rlEraser);
        ivEraser = findViewById(R.id.ivEraser);
        rlBrush = findViewById(R.id.rlBrush);
        ivBrush = findViewById(R.id.ivBrush);
    }

    @Override
    public void initDatas() {
        doodleType = getIntent().getIntExtra("doodleType", 0);
        contentsId = getIntent().getLongExtra("contentsId", 1);
        noteId = getIntent().getLongExtra("noteId", 0);
        setTitle(getString(R.string.doodle_name));
        FileUtils.makeDirs(doodleFilePath);
        listImgs = new ArrayList<>();
        // 设置白色位图作为绘制的底层
        bitmap = Bitmap.createBitmap(JQApplication.width, JQApplication.height, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap starts fully transparent, so this gives the drawing an opaque
        // white base.
        bitmap.eraseColor(Color.parseColor("#FFFFFF"));
        colorPopupWindow = new ColorPopupWindow(this);
        boldPopupWindow = new BoldPopupWindow((this));
        // Marks the brush button as active to match the BRUSH default in doodlePen.
        ivBrush.setImageResource(R.mipmap.note_svg_pend_selected);
        daoManager = DaoManager.getInstance(this);
    }

    @Override
    public void setDatas() {
        // 创建DoodleView
        mDoodleView = new DoodleView(this, bitmap, new IDoodleListener() {
            @Override
            public void onSaved(final IDoodle iDoodle, Bitmap bitmap, final Runnable runnable) {
                if (bitmap != null) {
                    final String imgPath = doodleFilePath + KeyUtils.getKey() + ".png";
                    CameraUtils.writeToFile(BitmapUtils.getBitmap(bitmap), new File(imgPath), new FileCallback() {
                        @Override
                        public void onFileReady(File file) {
                            if (file != null) {
                                listImgs.add(imgPath);
                                save();
                            } else {
                                ToastUtils.show(DoodleActivity.this, "保存失败");
                            }
                        }
                    });
                }
            }

            @Override
            public void onReady(IDoodle iDoodle) {
                iDoodle.setSize(defalutSize * iDoodle.getUnitSize());
                iDoodle.setPen(doodlePen);
                iDoodle.setShape(iDoodleShape);
                iDoodle.setColor(doodleColor);
            }
        });
        // The selection callbacks do nothing; this listener is used to build the touch detector
        // that turns gestures into strokes.
        DoodleOnTouchGestureListener loadListener = new DoodleOnTouchGestureListener(mDoodleView, new DoodleOnTouchGestureListener.ISelectionListener() {
            @Override
            public void onSelectedItem(IDoodle doodleView, IDoodleSelectableItem selectableItem, boolean selected) {

            }

            @Override
            public void onCreateSelectableItem(IDoodle doodleView, float x, float y) {

            }
        });
        DoodleTouchDetector detector = new DoodleTouchDetector(getApplicationContext(), loadListener);
        mDoodleView.setDefaultTouchDetector(detector);
        mDoodleView.setPen(doodlePen); //设置画笔类型
        mDoodleView.setShape(iDoodleShape);
        mDoodleView.setColor(doodleColor); //设置画笔颜色
        rlContainer.addView(mDoodleView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlColor:
                colorPopupWindow.showAsDropDown(v);
                break;
            case R.id.rlBold:
                boldPopupWindow.showAsDropDown(v);
                break;
            case R.id.rlUndo: //撤销
                mDoodleView.undo();
                break;
            case R.id.rlRedo:// 重做
                // Redoes one undone step.
                mDoodleView.redo(1);
                break;
            case R.id.rlEraser: //橡皮擦
                // The guard skips work when the eraser is already active; switching also resets
                // the width, because the eraser is three times as wide as the brush.
                if (doodlePen != DoodlePen.ERASER) {
                    doodlePen = DoodlePen.ERASER;
                    mDoodleView.setPen(doodlePen);
                    ivBrush.setImageResource(R.mipmap.note_svg_pen_normal);
                    ivEraser.setImageResource(R.mipmap.note_svg_eraser_selected);
                    setDodleBold();
                }
                break;
            case R.id.rlBrush: //笔刷
                // Mirror of the eraser case: restores the brush icons and the plain width.
                if (doodlePen != DoodlePen.BRUSH) {
                    doodlePen = DoodlePen.BRUSH;
                    mDoodleView.setPen(doodlePen);
                    ivBrush.setImageResource(R.mipmap.note_svg_pend_selected);
                    ivEraser.setImageResource(R.mipmap.note_svg_eraser_normal);
                    setDodleBold();
                }
                break;
        }
    }

    @Override
    public void setListener() {
        rlColor.setOnClickListener(this);
        colorPopupWindow.setOnDoodleColorLisener(this);
        rlBold.setOnClickListener(this);
        boldPopupWindow.setOnDoodleBoldLisener(this);
        rlUndo.setOnClickListener(this);
        rlRedo.setOnClickListener(this);
        rlEraser.setOnClickListener(this);
        rlBrush.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_doodle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                // An empty canvas is refused with a toast; otherwise save() delivers the bitmap to
                // onSaved, which writes the file and leaves the screen.
                if (mDoodleView.getItemCount() == 0) {
                    ToastUtils.show(this, "手写内容不能为空");
                } else {
                    mDoodleView.save();
                }
                break;
            case android.R.id.home:
                // The toolbar Up button takes the same discard check as the back key.
                back();
                break;
        }
        return true;
    }

    /**
     * Runs the delayed back request posted by onKeyDown; clearing backbool first lets a later back
     * press schedule another request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10006:
                    backbool = false;
                    back();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press schedules message 10006 after 100 ms instead of acting at once, and
        // only when no confirm dialog is showing and no request is pending. Repeat events from a
        // held key are consumed without effect, and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {
            if ((oparePopupView == null || oparePopupView.isDismiss()) && !backbool) {
                backbool = true;
                handler.sendEmptyMessageDelayed(10006, 100);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void back() {
        // Asks for confirmation if strokes exist or any PNG was already written; with zero items
        // and an empty list the activity just closes.
        if (mDoodleView.getItemCount() > 0 || listImgs.size() > 0) {
            saveDialog();
        } else {
            finish();
        }
    }

    private void saveDialog() {
        if (oparePopupView == null) {
            oparePopupView = new XPopup.Builder(this)
                    .asConfirm("操作提醒", "确认放弃此次操作？", "取消", "放弃", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Deletes the files written so far before finishing, so a discarded
                            // session leaves no images in the doodle folder.
                            delFile();
                            finish();
                        }
                    }, null, false).show();
        } else {
            oparePopupView.show();
        }
    }

    private void delFile() {
        if (listImgs != null && listImgs.size() > 0) {
            for (int i = 0, count = listImgs.size(); i < count; i++) {
                FileUtils.deleteFile(listImgs.get(i));
            }
        }
    }

    private void save() {
        // doodleType 1 returns the paths and the noteId received in the intent to the caller;
        // otherwise a note is created under contentsId and the editor opens with the paths. Both
        // branches finish this activity.
        if (doodleType == 1) {
            intent = new Intent();
            intent.putStringArrayListExtra("doodleImgs", (ArrayList<String>) listImgs);
            intent.putExtra("noteId", noteId);
            setResult(RESULT_OK, intent);
        } else {
            noteId = daoManager.createNote(contentsId);
            intent = new Intent(this, EditorActivity.class);
            intent.putStringArrayListExtra("doodleImgs", (ArrayList<String>) listImgs);
            intent.putExtra("noteId", noteId);
            Jump(intent);
        }
        finish();
    }

    @Override
    public void onSelectColor(String color) {
        // Empty strings are ignored; otherwise the string must be accepted by Color.parseColor,
        // such as "#282828", and it updates both the preview swatch and the pen.
        if (!StringUtils.isEmpty(color)) {
            int colorId = Color.parseColor(color);
            ctvPaintColor.setPaintColor(colorId, colorId);
            doodleColor = new DoodleColor(colorId);
            mDoodleView.setColor(doodleColor);
        }
    }

    @Override
    public void onSelectBold(int resId, int boldIndex) {
        ivBold.setImageResource(resId);
        // Converts the zero-based index to a multiplier; for example, index 2 gives 3 units.
        defalutSize = boldIndex + 1;
        setDodleBold();
    }

    /**
     * For the same multiplier the eraser is three times as wide as the brush: with multiplier 2
     * the brush is 2 units and the eraser 6 units.
     */
    private void setDodleBold() {
        if (doodlePen == DoodlePen.ERASER) {
            mDoodleView.setSize(defalutSize * mDoodleView.getUnitSize() * 3f);
        } else {
            mDoodleView.setSize(defalutSize * mDoodleView.getUnitSize());
        }
    }
}
