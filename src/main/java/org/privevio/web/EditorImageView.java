/*
 * Shows a footer panel of four text buttons and forwards each tap to an EditFooterListener that
 * the owner sets. The constructor inflates the panel, looks up the four buttons, registers this
 * view as their click handler, and then adds the panel as its only child.
 */
package org.privevio.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytara.word.R;

import org.privevio.web.listener.EditFooterListener;

public class EditorImageView extends LinearLayout implements View.OnClickListener {
    private TextView tvAlbum;
    private TextView tvCamera;
    private TextView tvScan;
    private TextView tvDraw;
    private EditFooterListener footerListener;
    private View view;
    private LinearLayout.LayoutParams layoutParams;

    public void setFooterListener(EditFooterListener footerListener) {
        this.footerListener = footerListener;
    }

    public EditorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with a null parent drops the layout root's own size attributes, so full-size
        // params are set on the panel before it is added.
        view = LayoutInflater.from(context).inflate(R.layout.editor_image, null);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        // initViews must run before setListener, because setListener calls methods on the fields
        // that initViews fills.
        initViews();
        setListener();
        addView(view);
    }

    private void setListener() {
        tvAlbum.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        tvScan.setOnClickListener(this);
        tvDraw.setOnClickListener(this);
    }

    private void initViews() {
        tvAlbum = (TextView) view.findViewById(R.id.tvAlbum);
        tvCamera = (TextView) view.findViewById(R.id.tvCamera);
        tvScan = (TextView) view.findViewById(R.id.tvScan);
        tvDraw = (TextView) view.findViewById(R.id.tvDraw);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored before setFooterListener is called, or after it is given null.
        if (footerListener == null)
            return;
        if (v.getId() == R.id.tvAlbum) {
            footerListener.selectPhoto(188, 2, null, false);
        } else if (v.getId() == R.id.tvCamera) {
            footerListener.onCamera();
        } else if (v.getId() == R.id.tvScan) {
            footerListener.onScan();
        } else if (v.getId() == R.id.tvDraw) {
            footerListener.onDraw();
        }
    }
}
