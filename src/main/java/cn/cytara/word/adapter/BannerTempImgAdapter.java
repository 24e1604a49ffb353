/*
 * Feeds a banner carousel from a list of image URLs. When a video URL is given, the first page
 * becomes a video page and every other page is an image page. getItemViewType picks the layout for
 * each position, and onCreateHolder tags the inflated view with that type so the ImageHolder
 * constructor looks up only the matching child views. onBindView then wires either the video
 * player with its play and replay controls, or the image page's background and VIP layout. The
 * videoInited and videoEnded flags and one lazily built click listener are shared across binds, so
 * the video page keeps its play or replay state when it is bound again.
 */
package cn.cytara.word.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.lib.utils.ImgUtils;

import cn.cytara.word.R;
import cn.cytara.word.listener.OnTemplateDetailsListener;

import com.jzvd.JzvdStd;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * Banner适配器
 */
public class BannerTempImgAdapter extends BannerAdapter<String, BannerTempImgAdapter.ImageHolder> implements View.OnClickListener {
    //视频播放器
    public JzvdStd videoView;
    /**
     * Becomes true on the first play or replay click; until then, each bind of the video page runs
     * setUp again and replaces the completion listener.
     */
    public boolean videoInited = false;
    /**
     * Set by the completion callback; nothing in this class sets it back to false, so every later
     * bind of the video page shows the replay layout instead of the play icon.
     */
    public boolean videoEnded = false;

    public Context context;
    /**
     * Video address; when it is empty, position 0 is treated as an ordinary image page by both
     * getItemViewType and onBindView.
     */
    public String imageUrl;
    public OnTemplateDetailsListener detailsListener;

    /**
     * Returns the player captured on the first bind of the video page, or null if no such bind has
     * happened yet.
     */
    public JzvdStd getVideoView() {
        return videoView;
    }
    public static final int VIEW_TYPE_VIDEO = 1;    //video
    public static final int VIEW_TYPE_IMAGE = 0;    //图片

    /**
     * 构造
     *
     * @param data           数据集合
     */
    public BannerTempImgAdapter(Context context, List<String> data, String imageUrl, OnTemplateDetailsListener listener) {
        super(data);
        this.context = context;
        this.imageUrl = imageUrl;
        detailsListener = listener;
    }

    @Override
    public void onBindView(ImageHolder holder, String data, int position, int size) {
        // This is the same test as getItemViewType, so this holder was built with the video type
        // and its play, replay and player views were looked up.
        if (position == 0 && !TextUtils.isEmpty(this.imageUrl)) {
            if (!videoInited) {
                // Kept so that callers can reach the player through getVideoView.
                videoView = ImageHolder.getVideoPlayer(holder);
                // The player stays hidden until a play or replay click, so only the cover and the
                // play icon show at first.
                ImageHolder.getVideoPlayer(holder).setVisibility(View.GONE);
                ImageHolder.getVideoPlayer(holder).setUp(imageUrl, ""); // 设置视频的路径
                // Screen-mode changes are forwarded to the details listener as a template
                // selection, and completion resets and hides the player and switches the overlay
                // to the replay layout.
                ImageHolder.getVideoPlayer(holder).setOnJZVDListener(new JzvdStd.OnJZVDListener() {
                    @Override
                    public void onScreenChanged(int type) {
                        if (detailsListener!=null)
                            detailsListener.onTemplateSelected(type);
                    }
                    @Override
                    public void onCompletion() {
                        if (ImageHolder.getVideoPlayer(holder) != null){
                            ImageHolder.getVideoPlayer(holder).reset();
                            ImageHolder.getVideoPlayer(holder).setVisibility(View.GONE);
                            videoEnded = true;
                        }
                        if (ImageHolder.getPlayIcon(holder) != null)
                            ImageHolder.getPlayIcon(holder).setVisibility(View.GONE);
                        if (ImageHolder.getReplayLayout(holder) != null)
                            ImageHolder.getReplayLayout(holder).setVisibility(View.VISIBLE);
                    }
                });
                // The banner item string also serves as the player's poster, loaded with the same
                // arguments as the page cover below.
                if (!TextUtils.isEmpty(data))
                    ImgUtils.loadCoverByType(context, data, ImageHolder.getVideoPlayer(holder).posterImageView, 4, 1);        // 设置视频的封面
            }

            // The overlay is restored from the shared flag on every bind, because a rebound holder
            // may still show the other control.
            if (!videoEnded) {
                ImageHolder.getPlayIcon(holder).setVisibility(View.VISIBLE); // 显示播放按钮
                ImageHolder.getReplayLayout(holder).setVisibility(View.GONE);
            } else {
                ImageHolder.getReplayLayout(holder).setVisibility(View.VISIBLE); // 显示重播按钮
                ImageHolder.getPlayIcon(holder).setVisibility(View.GONE);
            }
            ImageHolder.getBgView(holder).setBackgroundColor(ContextCompat.getColor(context, R.color.color_transparent_40)); // 设置背景色
            // One listener is created and shared by play and replay; each view's tag carries its
            // holder, so the handler starts the player of whichever holder was clicked.
            if (listener == null) {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageHolder clicked = (ImageHolder) v.getTag();
                        ImageHolder.getVideoPlayer(clicked).setVisibility(View.VISIBLE);
                        ImageHolder.getVideoPlayer(clicked).startVideo();
                        // Marks setup as done, so later binds keep the current player setup
                        // instead of running setUp again.
                        videoInited = true;
                    }
                };
            }
            ImageHolder.getPlayIcon(holder).setTag(holder);
            ImageHolder.getReplayLayout(holder).setTag(holder);
            ImageHolder.getPlayIcon(holder).setOnClickListener(listener);
            ImageHolder.getReplayLayout(holder).setOnClickListener(listener);
        } else {
            // Hidden first so a reused holder never keeps it. Only the last page shows the VIP
            // layout with a darker background; with 4 items, only position 3 does.
            ImageHolder.getOpenVipLayout(holder).setVisibility(View.GONE);
            if (position == mDatas.size() - 1) {
                if (position == mDatas.size() - 1)
                    ImageHolder.getOpenVipLayout(holder).setVisibility(View.VISIBLE);
                ImageHolder.getBgView(holder).setBackgroundColor(ContextCompat.getColor(context, R.color.color_transparent_50)); // 设置背景色
            } else {
                ImageHolder.getBgView(holder).setBackgroundColor(ContextCompat.getColor(context, R.color.color_transparent_03)); // 设置背景色
            }
            // Every image page gets this listener, but onClick acts only on clicks from the
            // btnOpenVip id.
            ImageHolder.getOpenVipButton(holder).setOnClickListener(BannerTempImgAdapter.this);
        }
        // The cover and the background view are both stretched to fill their RelativeLayout parent
        // whenever a cover URL is present.
        if (!TextUtils.isEmpty(data)) {
            ImgUtils.loadCoverByType(context, data, ImageHolder.getCoverImage(holder), 4, 1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageHolder.getCoverImage(holder).setLayoutParams(params);
            ImageHolder.getBgView(holder).setLayoutParams(params);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && !TextUtils.isEmpty(this.imageUrl)) {
            return VIEW_TYPE_VIDEO;
        } else {
            return VIEW_TYPE_IMAGE;
        }
    }

    /**
     * Built on the first bind of the video page and reused by every later bind.
     */
    public View.OnClickListener listener;
    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_VIDEO) {
            // Inflated without a parent, so the match-parent layout params are set by hand just
            // below.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_temp_video_img, null);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_temp_img, null);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The ImageHolder constructor reads this tag to choose which views to look up, so it has
        // to be set before the holder is built.
        view.setTag(viewType);
        return new ImageHolder(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOpenVip) {
            if (detailsListener!=null)
                detailsListener.onTemplateUse();
        }
    }

    /**
     * Holds the views of one banner page. Fields that belong to the other page type stay null, so
     * the video getters return null on image holders and the VIP getters return null on video
     * holders.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public ImageView coverImage;
        public View bgView;

        public ImageView playIcon;
        public LinearLayout openVipLayout;
        public LinearLayout replayLayout;

        public JzvdStd videoPlayer;

        public Button openVipButton;
        public TextView usePromptText;


        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            coverImage = itemView.findViewById(R.id.ivCover);
            bgView = itemView.findViewById(R.id.viewBg);
            if ((int) itemView.getTag() == VIEW_TYPE_VIDEO) {
                playIcon = itemView.findViewById(R.id.ivPlay);
                replayLayout = itemView.findViewById(R.id.llReplay);
                videoPlayer = itemView.findViewById(R.id.jzVideo);
            } else {
                openVipLayout = itemView.findViewById(R.id.llOpenVip);
                openVipButton = itemView.findViewById(R.id.btnOpenVip);
                usePromptText = itemView.findViewById(R.id.tvUsePrompt);
            }
        }

        public static Button getOpenVipButton(ImageHolder holder) {
            return holder.openVipButton;
        }

        public static ImageView getCoverImage(ImageHolder holder) {
            return holder.coverImage;
        }

        public static ImageView getPlayIcon(ImageHolder holder) {
            return holder.playIcon;
        }

        public static JzvdStd getVideoPlayer(ImageHolder holder) {
            return holder.videoPlayer;
        }

        public static LinearLayout getOpenVipLayout(ImageHolder holder) {
            return holder.openVipLayout;
        }

        public static LinearLayout getReplayLayout(ImageHolder holder) {
            return holder.replayLayout;
        }

        public static View getBgView(ImageHolder holder) {
            return holder.bgView;
        }
    }
}
