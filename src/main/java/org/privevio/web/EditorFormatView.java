/*
 * Formatting panel that sends bold, italic, underline, strike-through, font-size and
 * background-colour taps to an EditFooterListener. It also redraws its buttons from a JSON status
 * string. It contains an EditorColorView, which receives the same listener and the status's
 * textColor. setEditStatus updates only the controls whose keys appear in the JSON.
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

import com.longtu.base.util.ObjectUtils;
import com.longtu.base.util.StringUtils;

import org.privevio.lib.utils.ColorUtils;
import org.privevio.web.listener.EditFooterListener;
import org.json.JSONException;
import org.json.JSONObject;

public class EditorFormatView extends LinearLayout implements View.OnClickListener {

	private ImageButton ibtnBold;
	private ImageButton ibtnItalic;
	private ImageButton ibtnUnderline;
	private ImageButton ibtnStrike;
	private ImageButton ibtnBgColor;

	private TextView tvLarge;
	private TextView tvSmalLlarge;
	private TextView tvStandard;
	
	private EditorColorView editorColor;
	
	private EditFooterListener footerListener;

	private LayoutParams layoutParams;

	private int tag = 0;

	private View view;

	/**
	 * Parses the status JSON. A key that is absent leaves its control unchanged. A JSONException,
	 * whether from a malformed string or a value of the wrong type, is printed and stops
	 * processing of all later keys, so some controls may already be updated while others are not.
	 */
	public void setEditStatus(String status) {
		try {
			JSONObject statusJson = new JSONObject(status);
			// Each boolean key chooses between the pressed (_p) and normal icon for its button.
			if (statusJson.has("bold")) {
				if (statusJson.getBoolean("bold")) {
					ibtnBold.setImageResource(R.mipmap.ico_note_edit_bold_p);
				} else {
					ibtnBold.setImageResource(R.mipmap.ico_note_edit_bold);
				}
			}
			if (statusJson.has("italic")) {
				if (statusJson.getBoolean("italic")) {
					ibtnItalic.setImageResource(R.mipmap.ico_note_edit_italic_p);
				} else {
					ibtnItalic.setImageResource(R.mipmap.ico_note_edit_italic);
				}
			}
			
			if (statusJson.has("underline")) {
				if (statusJson.getBoolean("underline")) {
					ibtnUnderline.setImageResource(R.mipmap.ico_note_edit_underline_p);
				} else {
					ibtnUnderline.setImageResource(R.mipmap.ico_note_edit_underline);
				}
			}
			
			if (statusJson.has("strikeThrough")) {
				if (statusJson.getBoolean("strikeThrough")) {
					ibtnStrike.setImageResource(R.mipmap.ico_note_edit_strike_p);
				} else {
					ibtnStrike.setImageResource(R.mipmap.ico_note_edit_strike);
				}
			}
			
			// All three size labels are reset to color_menu first, so exactly one label is
			// highlighted afterwards.
			if (statusJson.has("fontSize") && !ObjectUtils.isEquals(statusJson.get("fontSize"),null)) {
				tvStandard.setTextColor(getResources().getColor(R.color.color_menu));
				tvSmalLlarge.setTextColor(getResources().getColor(R.color.color_menu));
				tvLarge.setTextColor(getResources().getColor(R.color.color_menu));
				
				// The highlighted label comes from the fontSize value: below 4 gives Standard, 4
				// to 6 gives tvSmalLlarge, and anything above 6 gives Large. For example, 5
				// highlights tvSmalLlarge and 7 highlights Large.
				if (statusJson.getInt("fontSize") < 4) {
					tvStandard.setTextColor(getResources().getColor(R.color.color_control_activated));
				} else if(statusJson.getInt("fontSize") <= 6){
					tvSmalLlarge.setTextColor(getResources().getColor(R.color.color_control_activated));
				} else{
					tvLarge.setTextColor(getResources().getColor(R.color.color_control_activated));
				}
			}
			// The non-empty textColor is converted with ColorUtils.getTextColor before matching.
			// EditorColorView matches only upper-case hex, so a value that is not upper-case
			// leaves its current selection in place.
			if (statusJson.has("textColor") && !StringUtils.isEmpty(statusJson.getString("textColor"))) {
				String textColor =ColorUtils.getTextColor(statusJson.getString("textColor"));
				if(editorColor != null){
					editorColor.setTextColor(textColor);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public EditorFormatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.editor_format, null);
		layoutParams = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		initView();
		setDatas();
		setListener();
		addView(view);
	}

	/**
	 * The colour grid receives the same listener, so its swatch taps go directly to it rather than
	 * through this view.
	 */
	public void setFooterListener(EditFooterListener footerListener) {
		this.footerListener = footerListener;
		if(editorColor != null){
			editorColor.setFooterListener(footerListener);
		}
	}
	

	private void setDatas() {

	}

	private void setListener() {
		tvLarge.setOnClickListener(this);
		tvSmalLlarge.setOnClickListener(this);
		tvStandard.setOnClickListener(this);
		ibtnBold.setOnClickListener(this);
		ibtnItalic.setOnClickListener(this);
		ibtnUnderline.setOnClickListener(this);
		ibtnStrike.setOnClickListener(this);
		ibtnBgColor.setOnClickListener(this);
	}

	private void initView() {
		ibtnBold = (ImageButton) view.findViewById(R.id.ibtnBold);
		ibtnItalic = (ImageButton) view.findViewById(R.id.ibtnItalic);
		ibtnUnderline = (ImageButton) view.findViewById(R.id.ibtnUnderline);
		ibtnStrike = (ImageButton) view.findViewById(R.id.ibtnStrike);
		ibtnBgColor = (ImageButton) view.findViewById(R.id.ibtnBgColor);

		tvLarge = (TextView) view.findViewById(R.id.tvLarge);
		tvSmalLlarge = (TextView) view.findViewById(R.id.tvSmalLlarge);
		tvStandard = (TextView) view.findViewById(R.id.tvStandard);
		
		editorColor = (EditorColorView) view.findViewById(R.id.editorColor);
	}

	@Override
	public void onClick(View v) {
		if (footerListener == null) {
			return;
		}
		if (v.getId() == R.id.ibtnBold) {
			footerListener.setBold();
		} else if (v.getId() == R.id.ibtnItalic) {
			footerListener.setItalic();
		}  else if (v.getId() == R.id.ibtnUnderline) {
			footerListener.setUnderline();
		} else if (v.getId() == R.id.ibtnStrike) {
			footerListener.setStrikeThrough();
		} else if (v.getId() == R.id.tvLarge) {
			// The sizes sent on tap are 40, 28 and 16. These are different from the values that
			// setEditStatus compares fontSize against.
			footerListener.setFontSize(40);
		} else if (v.getId() == R.id.tvSmalLlarge) {
			footerListener.setFontSize(28);
		} else if (v.getId() == R.id.tvStandard) {
			footerListener.setFontSize(16);
		} else if (v.getId() == R.id.ibtnBgColor) {
			// No colour is passed; the listener is simply told that the background-colour button
			// was tapped.
			footerListener.setBackgroundColor();
		}
	}

}
