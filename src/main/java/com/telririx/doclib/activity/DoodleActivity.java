/*
 * Edits a drawing document: initDatas finds or creates the document, and setDatas decodes its
 * stored Base64 PNG as the DrawView background for finger strokes. setDatas relies on drawView
 * from setContentView and docId from initDatas, so it must run after both. Saving renders the
 * whole view to a bitmap and stores it back as Base64 in the document. It also writes the same
 * bitmap as a file in the user's folder and posts a DocEventMsg of type 8002 with the document id.
 */
package com.telririx.doclib.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.utils.BitmapUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.web.xlsx.data.DocData;

import org.greenrobot.eventbus.EventBus;

/**
 * A drawing (doodle) document, type 9: the picture of the document given by docId, or a new one in
 * the folder given by folderId; "保存" stores it as the document's picture (PNG, Base64).
 */
public class DoodleActivity extends BaseSecureActivity {
    private DrawView drawView;
    private Button btnSave;
    private DaoManager daoManager;
    private long docId;

    @Override
    public void setContentView() {
        FrameLayout root = new FrameLayout(this);
        drawView = new DrawView(this);
        root.addView(drawView);
        btnSave = new Button(this);
        btnSave.setText("保存");
        root.addView(btnSave, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initDatas() {
        daoManager = DaoManager.getInstance(this);
        docId = getIntent().getLongExtra("docId", 0);
        if (docId <= 0) {
            // A missing or non-positive docId means a new document, created untitled as type 9 in
            // the folderId extra's folder or the default one. docId then holds the new id, so
            // saving updates that document.
            docId = daoManager.createDoc(null, getIntent().getLongExtra("folderId", DaoManager.DEFALUTFOLDER), 9);
        }
    }

    @Override
    public void setDatas() {
        Docs doc = daoManager.getDoc(docId);
        if (doc == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
            return;
        }
        setTitle(doc.getTitle());
        // An empty stored string leaves background null, so a new document starts as plain white.
        String base64 = daoManager.readFileJson(doc.getFile());
        if (!StringUtils.isEmpty(base64)) {
            byte[] png = Base64.decode(base64, Base64.NO_WRAP);
            // decodeByteArray returns null for bytes it cannot decode, and onDraw treats that the
            // same as having no background.
            drawView.background = BitmapFactory.decodeByteArray(png, 0, png.length);
        }
    }

    @Override
    public void setListener() {
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSave) {
            save();
        }
    }

    private void save() {
        // Math.max keeps the bitmap at least 1×1, because createBitmap rejects a zero width or
        // height, as happens before the view is laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawView.getWidth(), 1), Math.max(drawView.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // draw runs onDraw into the bitmap, so the saved picture layers white, then the old
        // picture, then every stroke.
        drawView.draw(new Canvas(bitmap));
        byte[] png = BitmapUtils.getBitmap(bitmap);
        Docs doc = daoManager.getDoc(docId);
        DocData docData = new DocData();
        docData.setTitle(doc.getTitle());
        docData.setBase64(Base64.encodeToString(png, Base64.NO_WRAP));
        daoManager.updateDoc(docId, docData, true);
        // The file copy goes to <basePath>/user_<userId>/<title><suffix>; the folder is made on
        // the first save if it is missing.
        String dir = doc.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/";
        if (!FileUtils.isFolderExist(dir)) {
            FileUtils.makeFolders(dir);
        }
        FileUtils.writeFile(dir + doc.getDocTitle() + KeyUtils.getDocSuffix(doc.getType()), bitmap);
        DocEventMsg msg = new DocEventMsg();
        msg.setType(8002);
        msg.setDocId(docId);
        EventBus.getDefault().post(msg);
        ToastUtils.show(this, "保存成功");
    }

    @Override
    public void ResumeDatas() {
    }

    /** Strokes drawn with a finger over the document's picture. */
    static class DrawView extends View {
        /**
         * One path holds every stroke since the view was created; nothing clears it, and a save
         * leaves it on screen.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap background;

        DrawView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            if (background != null) {
                // The picture is drawn at its own pixel size from the top-left corner and is not
                // scaled to the view.
                canvas.drawBitmap(background, 0, 0, null);
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A down event starts a new stroke; every other action, including moves and the final
            // up, extends the current stroke to the touch point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture, so the following move and up events arrive here.
            return true;
        }
    }
}
