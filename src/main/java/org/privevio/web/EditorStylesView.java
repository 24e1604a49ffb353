/*
 * Shows a footer panel of alignment, list, indent and to-do buttons that forwards taps to an
 * EditFooterListener, and redraws five of the icons from an editor status report. Taps never
 * change an icon themselves. The icons change only when setEditStatus receives a JSON object, so
 * the highlighted state follows what the caller reports. The constructor inflates the panel, finds
 * the eight buttons, and then registers this view as their click handler.
 */
package org.privevio.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytara.word.R;

import org.privevio.web.listener.EditFooterListener;
import org.json.JSONException;
import org.json.JSONObject;

public class EditorStylesView extends LinearLayout implements View.OnClickListener {
    private ImageButton ibtnLeft;
    private ImageButton ibtnCenter;
    private ImageButton ibtnRight;
    private ImageButton ibtnOrdered;
    private ImageButton ibtnUnOrdered;
    private TextView tvTab;
    private TextView tvShift;
    private TextView tvTodo;
    private EditFooterListener footerListener;
    private View view;
    private LinearLayout.LayoutParams layoutParams;

    /**
     * Reads up to five boolean keys from a JSON object string. Each key that is present picks the
     * pressed icon (the _p variant) when true and the plain icon when false, and each absent key
     * leaves its button as it was. For example, {"justifyLeft":true,"insertOrderedList":false}
     * highlights left, shows ordered as plain, and leaves center, right and unordered untouched.
     */
    public void setEditStatus(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);

            if (json.has("justifyCenter")) {
                boolean item = json.getBoolean("justifyCenter");
                if (item) {
                    ibtnCenter.setImageResource(R.mipmap.ico_note_edit_center_p);
                } else {
                    ibtnCenter.setImageResource(R.mipmap.ico_note_edit_center);
                }
            }
            if (json.has("justifyLeft")) {
                boolean item = json.getBoolean("justifyLeft");
                if (item) {
                    ibtnLeft.setImageResource(R.mipmap.ico_note_edit_left_p);
                } else {
                    ibtnLeft.setImageResource(R.mipmap.ico_note_edit_left);
                }
            }
            if (json.has("justifyRight")) {
                boolean item = json.getBoolean("justifyRight");
                if (item) {
                    ibtnRight.setImageResource(R.mipmap.ico_note_edit_right_p);
                } else {
                    ibtnRight.setImageResource(R.mipmap.ico_note_edit_right);
                }
            }
            if (json.has("insertOrderedList")) {
                boolean item = json.getBoolean("insertOrderedList");
                if (item) {
                    ibtnOrdered.setImageResource(R.mipmap.ico_note_edit_ordered_p);
                } else {
                    ibtnOrdered.setImageResource(R.mipmap.ico_note_edit_ordered);
                }
            }
            if (json.has("insertUnorderedList")) {
                boolean item = json.getBoolean("insertUnorderedList");
                if (item) {
                    ibtnUnOrdered.setImageResource(R.mipmap.ico_note_edit_unordered_p);
                } else {
                    ibtnUnOrdered.setImageResource(R.mipmap.ico_note_edit_unordered);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON, or a key with a non-boolean value, lands here. Icons already set by
            // earlier keys stay, and keys checked after the failing one are skipped.
            e.printStackTrace();
        }
    }

    public void setFooterListener(EditFooterListener footerListener) {
        this.footerListener = footerListener;
    }

    public EditorStylesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A null parent drops the layout root's own size attributes, hence the explicit full-size
        // params set next.
        view = LayoutInflater.from(context).inflate(R.layout.editor_styles, null);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        // initView must run before setListener, because setListener calls methods on the fields
        // that initView fills.
        initView();
        setListener();
        addView(view);
    }

    private void setListener() {
        tvTab.setOnClickListener(this);
        tvShift.setOnClickListener(this);
        tvTodo.setOnClickListener(this);

        ibtnLeft.setOnClickListener(this);
        ibtnCenter.setOnClickListener(this);
        ibtnRight.setOnClickListener(this);
        ibtnOrdered.setOnClickListener(this);
        ibtnUnOrdered.setOnClickListener(this);
    }

    private void initView() {
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
        ibtnCenter = (ImageButton) view.findViewById(R.id.ibtnCenter);
        ibtnRight = (ImageButton) view.findViewById(R.id.ibtnRight);
        ibtnOrdered = (ImageButton) view.findViewById(R.id.ibtnOrdered);
        ibtnUnOrdered = (ImageButton) view.findViewById(R.id.ibtnUnOrdered);
        tvTab = (TextView) view.findViewById(R.id.tvTab);
        tvShift = (TextView) view.findViewById(R.id.tvShift);
        tvTodo = (TextView) view.findViewById(R.id.tvTodo);
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap is dropped.
        if (footerListener == null)
            return;
        // Each id maps to exactly one listener call, and an id not in this chain does nothing.
        if (v.getId() == R.id.ibtnLeft) {
            footerListener.setJustifyLeft();
        } else if (v.getId() == R.id.ibtnCenter) {
            footerListener.setJustifyCenter();
        } else if (v.getId() == R.id.ibtnRight) {
            footerListener.setJustifyRight();
        } else if (v.getId() == R.id.ibtnOrdered) {
            footerListener.setOrderedList();
        } else if (v.getId() == R.id.ibtnUnOrdered) {
            footerListener.setUnorderedList();
        } else if (v.getId() == R.id.tvTab) {
            footerListener.setIndent();
        } else if (v.getId() == R.id.tvShift) {
            footerListener.setOutdent();
        } else if (v.getId() == R.id.tvTodo) {
            footerListener.setTodo();
        }
    }
}
