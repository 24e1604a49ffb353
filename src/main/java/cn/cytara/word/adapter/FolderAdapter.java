/*
 * Binds a list of FolderBean entries to rows inflated from folder_item in a RecyclerView. Holders
 * are reused across rows, so each bind first resets the top spacer, the divider and the more
 * button. It then shows or hides them by row position, the hideMore flag and the item id. The more
 * button and the row layout both carry the row index as their tag and send clicks to this adapter,
 * which passes the index to the shared listener.
 */
package cn.cytara.word.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.lib.bean.FolderBean;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import cn.cytara.word.R;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewholder> implements View.OnClickListener {

    public Context context;
    public List<FolderBean> folders;
    public OnRecyclerViewItemClickListener itemClickListener;
    /**
     * When true, the more button is hidden on every row, whatever the item id.
     */
    public Boolean hideMore;

    public FolderAdapter(Context context, List<FolderBean> folders, OnRecyclerViewItemClickListener itemClick, Boolean hideMore) {
        this.folders = folders;
        this.context = context;
        this.itemClickListener = itemClick;
        this.hideMore = hideMore;
    }

    @Override
    public void onBindViewHolder(FolderViewholder holder, int i) {
        // A null entry still gets its tags and listeners. Its divider, button and name keep what
        // the recycled holder had; only the top view is reset.
        FolderBean item = folders.get(i);
        // Reset before the null check so a recycled holder never keeps the top spacer it showed at
        // row 0.
        FolderViewholder.getTopView(holder).setVisibility(View.GONE);
        if (item != null) {
            FolderViewholder.getLineView(holder).setVisibility(View.VISIBLE);
            FolderViewholder.getMoreButton(holder).setVisibility(View.VISIBLE);
            // This overrides the VISIBLE set just above, so the button is shown only when hideMore
            // is false.
            if (hideMore) {
                FolderViewholder.getMoreButton(holder).setVisibility(View.GONE);
            }
            if (i==0) {
                FolderViewholder.getTopView(holder).setVisibility(View.VISIBLE);
            }
            // The last row drops its divider. With a single folder, row 0 shows the top view and
            // also hides its line.
            if (i == folders.size() - 1) {
                FolderViewholder.getLineView(holder).setVisibility(View.GONE);
            }
            // An empty or null name leaves the text the recycled view already had.
            if (!TextUtils.isEmpty(item.getName())) {
                FolderViewholder.getNameView(holder).setText(item.getName());
            }
            // Ids 1 and 0 never show the more button, even when hideMore is false.
            if (item.getId() == 1L || item.getId() == 0) {
                FolderViewholder.getMoreButton(holder).setVisibility(View.GONE);
            }

        }
        // The tags hold the row position as an Integer, which onClick reads back as the index
        // passed to the listener.
        FolderViewholder.getMoreButton(holder).setTag(i);
        FolderViewholder.getFolderLayout(holder).setTag(i);
        FolderViewholder.getMoreButton(holder).setOnClickListener(this);
        FolderViewholder.getFolderLayout(holder).setOnClickListener(this);
    }

    @Override
    public FolderViewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.folder_item, viewGroup, false);
        FolderViewholder viewholder = new FolderViewholder(view);
        return viewholder;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onClick(View view) {
        // Only the two views wired in onBindViewHolder are handled. Both go to onItemLongClick
        // with the row index, so the listener tells them apart by the view it receives. A view
        // without a tag is ignored.
        if (view.getId() == R.id.ibtnMore || view.getId() == R.id.rlFolder) {
            if (view.getTag() == null) {
                return;
            }
            int pos = (int) view.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(view, pos);
            }
        }
    }

    public class FolderViewholder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageButton moreButton;
        public RelativeLayout folderLayout;
        public TextView nameView;
        public View lineView;
        public View topView;


        /**
         * Looks up the child views once per holder, so binding needs no findViewById calls.
         */
        public FolderViewholder(View itemView) {
            super(itemView);
            rootView = itemView;
            lineView = itemView.findViewById(R.id.viewLine);
            topView = itemView.findViewById(R.id.viewTop);
            nameView = (TextView) itemView.findViewById(R.id.tvFolder);
            folderLayout = (RelativeLayout) itemView.findViewById(R.id.rlFolder);
            moreButton = (ImageButton) itemView.findViewById(R.id.ibtnMore);
        }

        public static ImageButton getMoreButton(FolderViewholder folderViewholder) {
            return folderViewholder.moreButton;
        }

        public static RelativeLayout getFolderLayout(FolderViewholder folderViewholder) {
            return folderViewholder.folderLayout;
        }

        public static TextView getNameView(FolderViewholder folderViewholder) {
            return folderViewholder.nameView;
        }

        public static View getLineView(FolderViewholder folderViewholder) {
            return folderViewholder.lineView;
        }
        public static View getTopView(FolderViewholder folderViewholder) {
            return folderViewholder.topView;
        }
    }
}
