/*
 * Shows a grid of 24 preset text colours, marks the currently selected one with an icon, and
 * reports taps to an EditFooterListener. The constructor inflates the editor_color layout and
 * builds listColors, which pairs each swatch's container and icon with a hex string. It then posts
 * an icon refresh and registers this view as the click handler for every container. A tap is
 * matched back to its entry by view id, and that entry's colour is sent to the listener. The icons
 * change only when setTextColor is called from outside, not when a swatch is tapped.
 */
package org.privevio.web;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.cytara.word.R;

import java.util.ArrayList;
import java.util.List;

import org.privevio.web.listener.EditFooterListener;

public class EditorColorView extends LinearLayout implements View.OnClickListener {

	/**
	 * Filled once by initView in on-screen order, one entry per swatch; a position in this list is
	 * what selectIndex refers to.
	 */
	private List<ColorView> listColors; // 颜色集合
	private LayoutParams layoutParams;
	/**
	 * Position in listColors of the swatch whose icon is shown. It starts at 0, so the first
	 * swatch is marked when the view is created, and only setTextColor changes it.
	 */
	private int selectIndex = 0;
	private EditFooterListener footerListener;
	private View view;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the view; setSelected uses it to defer the icon updates.
	 */
	private Handler handler = new Handler();

	public EditorColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.editor_color, null);
		layoutParams = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		// initView must run first because initDatas and setListener both walk the listColors that
		// it creates.
		initView();
		initDatas();
		setListener();
		addView(view);
	}

	/**
	 * 设置当前状态
	 */
	public void setTextColor(String color) {
		if(listColors == null){
			return;
		}
		// Each palette value is upper-cased and compared with the argument as given, so only an
		// upper-case hex string matches. setTextColor("#FF3300") selects index 1. "#ff7800"
		// matches no entry, and a null argument also matches nothing. When nothing matches,
		// selectIndex keeps its previous value and the icons are refreshed for that value.
		int childCount = listColors.size();
		for (int i = 0; i < childCount; i++) {
			if (listColors.get(i).color.toUpperCase().equals(color)) {
				selectIndex = i;
				break;
			}
		}
		// The refresh happens even when no entry matched; it simply redraws the existing
		// selection.
		setSelected();
	}

	public void setFooterListener(EditFooterListener footerListener) {
		this.footerListener = footerListener;
	}

	private void setListener() {
		if(listColors == null){
			return;
		}
		int childCount = listColors.size();
		for (int i = 0; i < childCount; i++) {
			// Every container gets the same listener, and onClick tells the containers apart by
			// view id.
			listColors.get(i).rl.setOnClickListener(this);
		}
	}

	private void setSelected() {
		if(listColors == null){
			return;
		}
		final int size = listColors.size();
		for (int i = 0; i < size; i++) {
			int finalI = i;
			// Posts one Runnable per entry. Each Runnable reads selectIndex when it runs, not when
			// it is posted, so if several calls are queued they all apply the most recent
			// selection.
			handler.post(new Runnable() {

				@Override
				public void run() {

					// 选中后图标变化
					if (selectIndex == finalI) {
						// Shows the icon only for the selected entry and hides the rest, so at
						// most one icon is visible after all the posted Runnables have run.
						listColors.get(finalI).iv.setVisibility(View.VISIBLE);
					} else {
						listColors.get(finalI).iv.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	private void initDatas() {
		// selectIndex is still 0 at this point, so the initial refresh marks the first swatch.
		setSelected();
	}

	private void initView() {
		// Each entry is found by id in the inflated layout. If an id is absent from editor_color,
		// the lookup yields null and later code that uses that entry fails.
		listColors = new ArrayList<EditorColorView.ColorView>();
		ColorView cv1 = new ColorView();
		cv1.iv = (ImageView) view.findViewById(R.id.iv1);
		cv1.rl = (RelativeLayout) view.findViewById(R.id.rl1);
		// Stores the same id that was used to look up rl, so onClick can compare it with v.getId()
		// to find the tapped entry.
		cv1.rlres = R.id.rl1;
		cv1.color = "#41464b";
		listColors.add(cv1);

		ColorView cv2 = new ColorView();
		cv2.iv = (ImageView) view.findViewById(R.id.iv2);
		cv2.rl = (RelativeLayout) view.findViewById(R.id.rl2);
		cv2.rlres = R.id.rl2;
		cv2.color = "#FF3300";
		listColors.add(cv2);

		ColorView cv3 = new ColorView();
		cv3.iv = (ImageView) view.findViewById(R.id.iv3);
		cv3.rl = (RelativeLayout) view.findViewById(R.id.rl3);
		cv3.rlres = R.id.rl3;
		cv3.color = "#ff7800";
		listColors.add(cv3);

		ColorView cv4 = new ColorView();
		cv4.iv = (ImageView) view.findViewById(R.id.iv4);
		cv4.rl = (RelativeLayout) view.findViewById(R.id.rl4);
		cv4.rlres = R.id.rl4;
		cv4.color = "#ffd900";
		listColors.add(cv4);

		ColorView cv5 = new ColorView();
		cv5.iv = (ImageView) view.findViewById(R.id.iv5);
		cv5.rl = (RelativeLayout) view.findViewById(R.id.rl5);
		cv5.rlres = R.id.rl5;
		cv5.color = "#3ff330";
		listColors.add(cv5);

		ColorView cv6 = new ColorView();
		cv6.iv = (ImageView) view.findViewById(R.id.iv6);
		cv6.rl = (RelativeLayout) view.findViewById(R.id.rl6);
		cv6.rlres = R.id.rl6;
		cv6.color = "#37d9f0";
		listColors.add(cv6);

		ColorView cv7 = new ColorView();
		cv7.iv = (ImageView) view.findViewById(R.id.iv7);
		cv7.rl = (RelativeLayout) view.findViewById(R.id.rl7);
		cv7.rlres = R.id.rl7;
		cv7.color = "#0d94fc";
		listColors.add(cv7);

		ColorView cv8 = new ColorView();
		cv8.iv = (ImageView) view.findViewById(R.id.iv8);
		cv8.rl = (RelativeLayout) view.findViewById(R.id.rl8);
		cv8.rlres = R.id.rl8;
		cv8.color = "#7031f8";
		listColors.add(cv8);

		ColorView cv9 = new ColorView();
		cv9.iv = (ImageView) view.findViewById(R.id.iv9);
		cv9.rl = (RelativeLayout) view.findViewById(R.id.rl9);
		cv9.rlres = R.id.rl9;
		cv9.color = "#808080";
		listColors.add(cv9);

		ColorView cv10 = new ColorView();
		cv10.iv = (ImageView) view.findViewById(R.id.iv10);
		cv10.rl = (RelativeLayout) view.findViewById(R.id.rl10);
		cv10.rlres = R.id.rl10;
		cv10.color = "#f56c69";
		listColors.add(cv10);

		ColorView cv11 = new ColorView();
		cv11.iv = (ImageView) view.findViewById(R.id.iv11);
		cv11.rl = (RelativeLayout) view.findViewById(R.id.rl11);
		cv11.rlres = R.id.rl11;
		cv11.color = "#fc985d";
		listColors.add(cv11);

		ColorView cv12 = new ColorView();
		cv12.iv = (ImageView) view.findViewById(R.id.iv12);
		cv12.rl = (RelativeLayout) view.findViewById(R.id.rl12);
		cv12.rlres = R.id.rl12;
		cv12.color = "#fde661";
		listColors.add(cv12);

		ColorView cv13 = new ColorView();
		cv13.iv = (ImageView) view.findViewById(R.id.iv13);
		cv13.rl = (RelativeLayout) view.findViewById(R.id.rl13);
		cv13.rlres = R.id.rl13;
		cv13.color = "#aff330";
		listColors.add(cv13);

		ColorView cv14 = new ColorView();
		cv14.iv = (ImageView) view.findViewById(R.id.iv14);
		cv14.rl = (RelativeLayout) view.findViewById(R.id.rl14);
		cv14.rlres = R.id.rl14;
		cv14.color = "#7debfb";
		listColors.add(cv14);

		ColorView cv15 = new ColorView();
		cv15.iv = (ImageView) view.findViewById(R.id.iv15);
		cv15.rl = (RelativeLayout) view.findViewById(R.id.rl15);
		cv15.rlres = R.id.rl15;
		cv15.color = "#64bafc";
		listColors.add(cv15);

		ColorView cv16 = new ColorView();
		cv16.iv = (ImageView) view.findViewById(R.id.iv16);
		cv16.rl = (RelativeLayout) view.findViewById(R.id.rl16);
		cv16.rlres = R.id.rl16;
		cv16.color = "#9565fd";
		listColors.add(cv16);

		ColorView cv17 = new ColorView();
		cv17.iv = (ImageView) view.findViewById(R.id.iv17);
		cv17.rl = (RelativeLayout) view.findViewById(R.id.rl17);
		cv17.rlres = R.id.rl17;
		cv17.color = "#BBBBBB";
		listColors.add(cv17);

		ColorView cv18 = new ColorView();
		cv18.iv = (ImageView) view.findViewById(R.id.iv18);
		cv18.rl = (RelativeLayout) view.findViewById(R.id.rl18);
		cv18.rlres = R.id.rl18;
		cv18.color = "#fd9492";
		listColors.add(cv18);

		ColorView cv19 = new ColorView();
		cv19.iv = (ImageView) view.findViewById(R.id.iv19);
		cv19.rl = (RelativeLayout) view.findViewById(R.id.rl19);
		cv19.rlres = R.id.rl19;
		cv19.color = "#feb58a";
		listColors.add(cv19);

		ColorView cv20 = new ColorView();
		cv20.iv = (ImageView) view.findViewById(R.id.iv20);
		cv20.rl = (RelativeLayout) view.findViewById(R.id.rl20);
		cv20.rlres = R.id.rl20;
		cv20.color = "#fff09b";
		listColors.add(cv20);

		ColorView cv21 = new ColorView();
		cv21.iv = (ImageView) view.findViewById(R.id.iv21);
		cv21.rl = (RelativeLayout) view.findViewById(R.id.rl21);
		cv21.rlres = R.id.rl21;
		cv21.color = "#d4fe84";
		listColors.add(cv21);

		ColorView cv22 = new ColorView();
		cv22.iv = (ImageView) view.findViewById(R.id.iv22);
		cv22.rl = (RelativeLayout) view.findViewById(R.id.rl22);
		cv22.rlres = R.id.rl22;
		cv22.color = "#a9f4ff";
		listColors.add(cv22);

		ColorView cv23 = new ColorView();
		cv23.iv = (ImageView) view.findViewById(R.id.iv23);
		cv23.rl = (RelativeLayout) view.findViewById(R.id.rl23);
		cv23.rlres = R.id.rl23;
		cv23.color = "#99d0fb";
		listColors.add(cv23);

		ColorView cv24 = new ColorView();
		cv24.iv = (ImageView) view.findViewById(R.id.iv24);
		cv24.rl = (RelativeLayout) view.findViewById(R.id.rl24);
		cv24.rlres = R.id.rl24;
		cv24.color = "#bd9efe";
		listColors.add(cv24);
	}

	/**
	 * Holds one swatch: iv is the selection icon, rl is the tappable container, rlres is rl's
	 * resource id, and color is the hex value sent to the listener.
	 */
	class ColorView {
		ImageView iv;
		RelativeLayout rl;
		int rlres;
		String color;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Taps before setFooterListener are dropped; nothing is recorded or replayed.
		if (listColors == null || footerListener == null) {
			return;
		}
		int size = listColors.size();
		for (int i = 0; i < size; i++) {
			// Stops at the first entry whose id matches and sends its colour string exactly as
			// stored. The stored case is mixed, for example "#41464b" and "#FF3300".
			if (listColors.get(i).rlres == id) {
				// 设置颜色
				footerListener.setTextColor(listColors.get(i).color);
				return;
			}
		}

	}
}
