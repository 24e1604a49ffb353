/*
 * Bottom editing toolbar that routes undo, redo and save taps to an EditFooterListener and
 * switches between three option panels held in llMenu. The three toggle buttons keep a SETTING or
 * UNSET tag. Each toggle first calls initSet, which closes everything, and then opens only the
 * chosen panel, so at most one panel is visible. After each toggle the new state is passed to
 * setKeyBoard. The listener and edit status are pushed down to the child panels.
 */
package org.privevio.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.cytara.word.R;

import org.privevio.web.listener.EditFooterListener;

public class EditorFooterView extends LinearLayout implements View.OnClickListener {

	private ImageButton ibtnUndo;
	private ImageButton ibtnRedo;
	private ImageButton ibtnAddPic;
	private ImageButton ibtnSave;

	private ImageButton ibtnFormat;
	private ImageButton ibtnStyles;

	private EditorFormatView editFormat;
	private EditorStylesView editStyle;
	private EditorImageView editImages;
	private LinearLayout.LayoutParams layoutParams;
	private EditFooterListener footerListener;

	private LinearLayout llMenu;

	/**
	 * Tag values on the format, styles and picture buttons: SETTING means that button's panel is
	 * open and it shows the keyboard icon; UNSET means it is closed.
	 */
	public static final int SETTING = 1;
	public static final int UNSET = 0;

	private View view;

	/**
	 * Only the format and style panels receive the status string; the image panel does not.
	 */
	public void setEditStatus(String status) {
		if(editFormat != null){
			editFormat.setEditStatus(status);
		}
		if(editStyle != null){
			editStyle.setEditStatus(status);
		}
	}

	public EditorFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.editor_footer, null);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutParams);
		initView();
		initDatas();
		setListener();
		addView(view);
	}

	/**
	 * Also hands the listener to each child panel, so taps inside the panels reach the same
	 * object. Until this is called, onClick here ignores every tap.
	 */
	public void setFooterListener(EditFooterListener footerListener) {
		this.footerListener = footerListener;
		if (editFormat != null) {
			editFormat.setFooterListener(footerListener);
		}
		if (editStyle != null) {
			editStyle.setFooterListener(footerListener);
		}
		if (editImages != null) {
			editImages.setFooterListener(footerListener);
		}
	}

	/**
	 * initSet runs first, so opening the picture panel closes any other panel. Passing UNSET just
	 * leaves everything closed.
	 */
	private void setImageIco(int type) {
		initSet();
		if (type == SETTING) {

			ibtnAddPic.setImageResource(R.mipmap.ico_note_edit_keyboard);
			ibtnAddPic.setTag(SETTING);
			llMenu.setVisibility(View.VISIBLE);
			editImages.setVisibility(View.VISIBLE);
		}
	}

	private void setFormatIco(int type) {
		initSet();
		if (type == SETTING) {

			ibtnFormat.setImageResource(R.mipmap.ico_note_edit_keyboard);
			ibtnFormat.setTag(SETTING);
			llMenu.setVisibility(View.VISIBLE);
			editFormat.setVisibility(View.VISIBLE);
		}
	}

	private void setStyleIco(int type) {
		initSet();
		if (type == SETTING) {

			ibtnStyles.setImageResource(R.mipmap.ico_note_edit_keyboard);
			ibtnStyles.setTag(SETTING);
			llMenu.setVisibility(View.VISIBLE);
			editStyle.setVisibility(View.VISIBLE);
		}
	}

	private void initDatas() {
		initSet();
	}

	/**
	 * Resets the three toggle buttons to UNSET with their default icons and hides llMenu and all
	 * three panels. The constructor calls it through initDatas before setListener, so a tag is
	 * always set before any click casts it to Integer.
	 */
	public void initSet() {
		ibtnFormat.setTag(UNSET);
		ibtnStyles.setTag(UNSET);
		ibtnAddPic.setTag(UNSET);

		ibtnFormat.setImageResource(R.mipmap.ico_note_edit_format);
		ibtnStyles.setImageResource(R.mipmap.ico_note_edit_style);
		ibtnAddPic.setImageResource(R.mipmap.ico_note_edit_pic);

		llMenu.setVisibility(View.GONE);
		editFormat.setVisibility(View.GONE);
		editStyle.setVisibility(View.GONE);
		editImages.setVisibility(View.GONE);
	}

	private void setListener() {
		ibtnUndo.setOnClickListener(this);
		ibtnRedo.setOnClickListener(this);
		ibtnAddPic.setOnClickListener(this);
		ibtnFormat.setOnClickListener(this);
		ibtnStyles.setOnClickListener(this);
		ibtnSave.setOnClickListener(this);
	}

	/**
	 * Replaces the shared layoutParams field with a full-width params of the given height and
	 * applies it to llMenu.
	 */
	public void setMenuHeight(int height) {
		layoutParams = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
		llMenu.setLayoutParams(layoutParams);
	}

	/**
	 * Returns llMenu's View visibility constant, which is VISIBLE while a panel is open and GONE
	 * after initSet.
	 */
	public int getMenuVisibility() {
		return llMenu.getVisibility();
	}

	private void initView() {
		llMenu = (LinearLayout) view.findViewById(R.id.llMenu);
		ibtnUndo = (ImageButton) view.findViewById(R.id.ibtnUndo);
		ibtnRedo = (ImageButton) view.findViewById(R.id.ibtnRedo);
		ibtnAddPic = (ImageButton) view.findViewById(R.id.ibtnAddPic);
		ibtnFormat = (ImageButton) view.findViewById(R.id.ibtnFormat);
		ibtnStyles = (ImageButton) view.findViewById(R.id.ibtnStyles);
		ibtnSave = (ImageButton) view.findViewById(R.id.ibtnSave);

		editFormat = (EditorFormatView) view.findViewById(R.id.editFormat);
		editStyle = (EditorStylesView) view.findViewById(R.id.editStyle);
		editImages = (EditorImageView) view.findViewById(R.id.editImages);
	}

	@Override
	public void onClick(View v) {
		if (footerListener == null) {
			return;
		}
		if (v.getId() == R.id.ibtnFormat) {
			int boo;
			// Flips the tapped button's state. For example, tapping Format while it is open gives
			// UNSET and closes all panels. Tapping Format while Styles is open gives SETTING, and
			// setFormatIco then closes Styles and opens Format.
			if ((Integer) (v.getTag()) == SETTING) {
				boo = UNSET;
			} else {
				boo = SETTING;
			}
			setFormatIco(boo);
			// The listener receives the same SETTING or UNSET value that was just applied to the
			// panels.
			footerListener.setKeyBoard(boo);

		} else if (v.getId() == R.id.ibtnStyles) {
			int boo;
			if ((Integer) (v.getTag()) == SETTING) {
				boo = UNSET;
			} else {
				boo = SETTING;
			}
			setStyleIco(boo);
			footerListener.setKeyBoard(boo);
		}  else if (v.getId() == R.id.ibtnUndo) {
			footerListener.undo();
		} else if (v.getId() == R.id.ibtnRedo) {
			footerListener.redo();
		} else if (v.getId() == R.id.ibtnAddPic) {

			int boo;
			if ((Integer) (v.getTag()) == SETTING) {
				boo = UNSET;
			} else {
				boo = SETTING;
			}
			setImageIco(boo);
			footerListener.setKeyBoard(boo);
		}else if (v.getId() == R.id.ibtnSave) {
			// Save is requested by asking the listener for the HTML with the "saveHtml" argument.
			footerListener.getHtml("saveHtml");
		} 
	}
}
