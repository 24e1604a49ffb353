/*
 * Image panel with three actions (pick from the album, take a photo and delete), each forwarded to
 * the matching OnSheetListener callback. setStyles switches the texts between insert and replace
 * wording and shows the delete row only when the data says an image cell is being edited. The
 * layout is inflated into this view before initViews and setListeners run, because both depend on
 * its ids.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cc.norsavio.sheetlib.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetDefaultAddImgView extends SheetBaseView {
    public TextView selectPhotoText;
    public TextView cameraPhotoText;
    public LinearLayout delPhotoLayout;
    public TextView delPhotoText;

    public SheetDefaultAddImgView(Context context) {
        this(context, null);
    }

    public SheetDefaultAddImgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.sheet_default_add_img_view, this);
        initViews();
        setListeners();
    }

    private void initViews() {
        selectPhotoText = (TextView) findViewById(R.id.tvSelectPhoto);
        cameraPhotoText = (TextView) findViewById(R.id.tvCameraPhoto);
        delPhotoLayout = (LinearLayout) findViewById(R.id.llDelPhoto);
        delPhotoText = (TextView) findViewById(R.id.tvDelPhoto);
    }
    private void setListeners() {
        selectPhotoText.setOnClickListener(this);
        cameraPhotoText.setOnClickListener(this);
        delPhotoText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, every click is dropped.
        if (sheetListener == null) return;
        if (v.getId() == R.id.tvSelectPhoto) {
            sheetListener.onSelectPhotoClick();
        } else if (v.getId() == R.id.tvCameraPhoto) {
            sheetListener.onCameraPhotoClick();
        } else if (v.getId() == R.id.tvDelPhoto) {
            sheetListener.onDeletePhotoClick();
        }
    }

    @Override
    public void setStyles(JSONObject data) {
        // The delete row is hidden first, so null data, a missing flag or a JSON error all leave
        // it hidden. With null data, the two texts also keep their current wording.
        delPhotoLayout.setVisibility(View.GONE);
        if (data != null) {
            try {
                // For example, {"isSelectEditImg": true} gives the replace texts and a visible
                // delete row, while false or an absent key gives the insert texts.
                if (data.has("isSelectEditImg") && data.getBoolean("isSelectEditImg")) {
                    selectPhotoText.setText(getContext().getString(R.string.replace_album));
                    cameraPhotoText.setText(getContext().getString(R.string.replace_camera));
                    delPhotoLayout.setVisibility(View.VISIBLE);
                } else {
                    selectPhotoText.setText(getContext().getString(R.string.insert_album));
                    cameraPhotoText.setText(getContext().getString(R.string.insert_camera));
                }
            } catch (JSONException e) {

            }

        }
    }
}
