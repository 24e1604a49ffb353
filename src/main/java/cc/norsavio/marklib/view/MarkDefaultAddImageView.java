/*
 * Shows the add-image panel with four entries, album, camera, scan and draw, and forwards a tap on
 * each to the matching markListener callback. The constructor inflates the layout, then binds the
 * views, then attaches click handlers; this order matters because findViewById finds nothing
 * before inflation and setListeners dereferences the bound layouts. setShow and setHide toggle
 * entries by Type, with ALL acting on every entry at once.
 */
package cc.norsavio.marklib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cc.norsavio.marklib.R;

public class MarkDefaultAddImageView extends MarkBaseView {

    public RelativeLayout albumLayout;
    public ImageView albumIcon;

    public RelativeLayout cameraLayout;
    public ImageView cameraIcon;

    public RelativeLayout scanLayout;
    public ImageView scanIcon;

    public RelativeLayout drawLayout;
    public ImageView drawIcon;

    public View drawView;
    public View cameraView;
    public View scanView;

    public MarkDefaultAddImageView(Context context) {
        this(context, null);
    }

    public MarkDefaultAddImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root adds the layout's views as children of this panel, which
        // bindViews then searches.
        LayoutInflater.from(getContext()).inflate(R.layout.mark_default_add_image_view, this);
        bindViews();
        setListeners();
    }


    public final void bindViews() {
        albumLayout = findViewById(R.id.rlToolAlbum);
        albumIcon = findViewById(R.id.ivToolAlbum);
        cameraLayout = findViewById(R.id.rlToolCamera);
        cameraIcon = findViewById(R.id.ivToolCamera);
        scanLayout = findViewById(R.id.rlToolScan);
        scanIcon = findViewById(R.id.ivToolScan);
        drawLayout = findViewById(R.id.rlToolDraw);
        drawIcon = findViewById(R.id.ivToolDraw);
        drawView = findViewById(R.id.viewToolDraw);
        cameraView = findViewById(R.id.viewToolCamera);
        scanView = findViewById(R.id.viewToolScan);
    }

    public final void setListeners() {
        albumLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        drawLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap does nothing; ids other than the four entries are ignored as
        // well.
        if (markListener == null) {
            return;
        }

        if (v.getId() == R.id.rlToolAlbum) {//相册
            markListener.onAlbumClicked();
        } else if (v.getId() == R.id.rlToolCamera) {//相机
            markListener.onCameraClicked();
        } else if (v.getId() == R.id.rlToolScan) {//扫描
            markListener.onScanClicked();
        } else if (v.getId() == R.id.rlToolDraw) {//画笔
            markListener.onDrawClicked();
        }
    }

    /**
     * Camera, scan and draw each have a companion plain View hidden together with their layout,
     * while album has only its layout; any Type other than ALL, ALBUM, CAMERA, SCAN or DRAW
     * changes nothing. GONE removes the entry from layout, so the remaining entries take up its
     * space.
     */
    @Override
    public void setHide(Type type) {
        if (type == Type.ALL) {
            albumLayout.setVisibility(GONE);
            cameraView.setVisibility(GONE);
            cameraLayout.setVisibility(GONE);
            scanView.setVisibility(GONE);
            scanLayout.setVisibility(GONE);
            drawView.setVisibility(GONE);
            drawLayout.setVisibility(GONE);
        } else if (type == Type.ALBUM) {
            albumLayout.setVisibility(GONE);
        } else if (type == Type.CAMERA) {
            cameraView.setVisibility(GONE);
            cameraLayout.setVisibility(GONE);
        } else if (type == Type.SCAN) {
            scanView.setVisibility(GONE);
            scanLayout.setVisibility(GONE);
        } else if (type == Type.DRAW) {
            drawView.setVisibility(GONE);
            drawLayout.setVisibility(GONE);
        }

    }

    /**
     * Mirrors setHide with VISIBLE, so the same Type undoes a hide; for example setHide(CAMERA)
     * then setShow(CAMERA) restores both the camera layout and its companion view.
     */
    @Override
    public void setShow(Type type) {
        if (type == Type.ALL) {
            albumLayout.setVisibility(VISIBLE);
            cameraView.setVisibility(VISIBLE);
            cameraLayout.setVisibility(VISIBLE);
            scanView.setVisibility(VISIBLE);
            scanLayout.setVisibility(VISIBLE);
            drawView.setVisibility(VISIBLE);
            drawLayout.setVisibility(VISIBLE);
        } else if (type == Type.ALBUM) {
            albumLayout.setVisibility(VISIBLE);
        } else if (type == Type.CAMERA) {
            cameraView.setVisibility(VISIBLE);
            cameraLayout.setVisibility(VISIBLE);
        } else if (type == Type.SCAN) {
            scanView.setVisibility(VISIBLE);
            scanLayout.setVisibility(VISIBLE);
        } else if (type == Type.DRAW) {
            drawView.setVisibility(VISIBLE);
            drawLayout.setVisibility(VISIBLE);
        }
    }
}
