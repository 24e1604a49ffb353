/*
 * Bottom toolbar with five buttons, each paired with an indicator view that marks its panel as
 * open. Clicks are forwarded to OnSheetListener along with currentType. updateVisibility is how
 * the host shows or hides a panel's indicator and records which panel is current. The view itself
 * never calls updateVisibility, so the shown indicator changes only when the host reports a
 * change.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import cc.norsavio.sheetlib.R;

public class SheetDefaultBottomView extends SheetBaseView {
    public ImageButton keyboardButton;
    public View keyboardView;
    public ImageButton fontButton;
    public View fontView;
    public ImageButton cellStyleButton;
    public View cellStyleView;
    public ImageButton cellImgButton;
    public View cellImgView;
    public ImageButton cellSettingButton;
    public View cellSettingView;
    /**
     * The panel most recently opened through updateVisibility. It starts as NONE and is not
     * cleared when that panel is closed.
     */
    public Type currentType = Type.NONE;

    public SheetDefaultBottomView(Context context) {
        this(context, null);
    }
    public SheetDefaultBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.sheet_default_bottom_view, this);
        initViews();
        setListeners();
    }

    private void initViews() {
        keyboardButton = (ImageButton) findViewById(R.id.ibtnKeyboard);
        keyboardView = findViewById(R.id.viewKeyboard);
        fontButton = (ImageButton) findViewById(R.id.ibtnFont);
        fontView = findViewById(R.id.viewFont);
        cellStyleButton = (ImageButton) findViewById(R.id.ibtnCellStyle);
        cellStyleView = findViewById(R.id.viewCellStyle);
        cellSettingButton = (ImageButton) findViewById(R.id.ibtnCellSetting);
        cellSettingView = findViewById(R.id.viewCellSetting);
        cellImgButton = (ImageButton) findViewById(R.id.ibtnCellImg);
        cellImgView = findViewById(R.id.viewCellImg);
    }

    private void setListeners() {
        keyboardButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        cellStyleButton.setOnClickListener(this);
        cellSettingButton.setOnClickListener(this);
        cellImgButton.setOnClickListener(this);
    }

    @Override
    public void updateVisibility(Type type, Boolean isOpen) {
        // isOpen is unboxed here, so it must not be null.
        if (isOpen) {
            // Opening is exclusive: every indicator is hidden first, then only the one for type is
            // shown. A type with no indicator, such as NONE or UNDO, hides them all and still
            // becomes currentType.
            keyboardView.setVisibility(View.GONE);
            fontView.setVisibility(View.GONE);
            cellStyleView.setVisibility(View.GONE);
            cellSettingView.setVisibility(View.GONE);
            cellImgView.setVisibility(View.GONE);
            currentType = Type.NONE;
            if (type == Type.KEYBOARD) {
                keyboardView.setVisibility(View.VISIBLE);
            } else if (type == Type.FONTSTYLE) {
                fontView.setVisibility(View.VISIBLE);
            } else if (type == Type.CELLSTYLE) {
                cellStyleView.setVisibility(View.VISIBLE);
            } else if (type == Type.CELLSETTING) {
                cellSettingView.setVisibility(View.VISIBLE);
            }else if (type == Type.ADDIMAGE) {
                cellImgView.setVisibility(View.VISIBLE);
            }
            currentType = type;
        } else {
            // Closing hides only the indicator for type and leaves currentType unchanged. After
            // opening and then closing FONTSTYLE, no indicator shows, but currentType is still
            // FONTSTYLE and the next button click reports FONTSTYLE.
            if (type == Type.KEYBOARD) {
                keyboardView.setVisibility(View.GONE);
            } else if (type == Type.FONTSTYLE) {
                fontView.setVisibility(View.GONE);
            } else if (type == Type.CELLSTYLE) {
                cellStyleView.setVisibility(View.GONE);
            } else if (type == Type.CELLSETTING) {
                cellSettingView.setVisibility(View.GONE);
            } else if (type == Type.ADDIMAGE) {
                cellImgView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (sheetListener == null) return;
        if (v.getId() == R.id.ibtnKeyboard) {
            // The keyboard button passes no type and sends no onScrollToCell.
            sheetListener.onKeyboardClick();
        } else if (v.getId() == R.id.ibtnFont) {
            // currentType is passed before any change, so the listener sees which panel was open
            // at the time of the click. onScrollToCell always follows.
            sheetListener.onFontStyleClick(currentType);
            sheetListener.onScrollToCell();
        } else if (v.getId() == R.id.ibtnCellStyle) {
            // For example, with FONTSTYLE current, this sends onCellStyleClick(FONTSTYLE). The
            // indicator stays on the font button until the host calls updateVisibility(CELLSTYLE,
            // true).
            sheetListener.onCellStyleClick(currentType);
            sheetListener.onScrollToCell();
        }  else if (v.getId() == R.id.ibtnCellSetting) {
            sheetListener.onCellSettingClick(currentType);
            sheetListener.onScrollToCell();
        } else if (v.getId() == R.id.ibtnCellImg) {
            sheetListener.onAddImageClick(currentType);
            sheetListener.onScrollToCell();
        }
    }
}
