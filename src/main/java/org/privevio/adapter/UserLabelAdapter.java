/*
 * Shows user labels in a RecyclerView. Each row shows its name and, in edit mode, a selected or
 * unselected mark decided by the edit flag and selectPos. The adapter itself handles clicks and
 * long clicks for every row's rlLabel. It reads the row position back from the view's tag and
 * forwards it to OnRecyclerViewItemClickListener.
 */
package org.privevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;

import java.util.List;

import org.privevio.lib.bean.UserLabelBean;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;

public class UserLabelAdapter extends RecyclerView.Adapter<UserLabelAdapter.LabelViewholder>
		implements View.OnClickListener, View.OnLongClickListener {
	private List<UserLabelBean> listLabels;
	private Context context;
	private OnRecyclerViewItemClickListener onItemClickListener = null;
	private boolean edit = false;
	/**
	 * -1 means no row is selected, so in edit mode every row shows the unselected icon.
	 */
	private int selectPos = -1;

	/**
	 * Does not redraw any rows; callers must notify the adapter before the new mark appears.
	 */
	public void setSelectPos(int selectPos) {
		this.selectPos = selectPos;
	}

	public void setEdit(boolean edit) {
		// Redraws every row, since toggling edit changes whether the mark is visible on all of
		// them.
		this.edit = edit;
		notifyDataSetChanged();
	}

	public UserLabelAdapter(List<UserLabelBean> listLabels, Context context, OnRecyclerViewItemClickListener listener) {
		this.listLabels = listLabels;
		this.context = context;
		this.onItemClickListener = listener;
	}

	@Override
	public LabelViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.label_item, parent, false);
		return new LabelViewholder(view);
	}

	@Override
	public void onBindViewHolder(LabelViewholder holder, int position) {
		if (!StringUtils.isEmpty(listLabels.get(position).getName())) {
			holder.tvName.setText(listLabels.get(position).getName());
		}
		if (edit) {
			holder.ivSelect.setVisibility(View.VISIBLE);
			if (selectPos == position) {
				holder.ivSelect.setImageResource(R.mipmap.ico_file_selected);
			}else {
				holder.ivSelect.setImageResource(R.mipmap.ico_file_unselected);
			}
		}else {
			holder.ivSelect.setVisibility(View.GONE);
		}
		// The position is stored on the clickable layout so the shared handlers below know which
		// row was hit. It is rewritten on each bind because holders are reused.
		holder.rlLabel.setTag(position);
		holder.rlLabel.setOnClickListener(this);
		holder.rlLabel.setOnLongClickListener(this);
	}

	@Override
	public int getItemCount() {
		return listLabels.size();
	}

	@Override
	public void onClick(View v) {
		if (onItemClickListener == null) {
			return;
		}
		// Only clicks on rlLabel are forwarded; other view ids are ignored.
		switch (v.getId()) {
			case R.id.rlLabel:
				onItemClickListener.OnItemClick(v, (int) v.getTag());
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (onItemClickListener == null) {
			// Returns true even without a listener, which consumes the long press so a normal
			// click is not also delivered.
			return true;
		}
		switch (v.getId()) {
			case R.id.rlLabel:
				onItemClickListener.OnItemLongClick(v, (int) v.getTag());
				break;
		}
		return true;
	}

	public class LabelViewholder extends RecyclerView.ViewHolder {
		private TextView tvName;
		private RelativeLayout rlLabel;
		private View itemView;
		private ImageView ivSelect;


		public LabelViewholder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			tvName = (TextView) itemView.findViewById(R.id.tvName);
			rlLabel = (RelativeLayout) itemView.findViewById(R.id.rlLabel);
			ivSelect = (ImageView) itemView.findViewById(R.id.ivSelect);
		}
	}
}
