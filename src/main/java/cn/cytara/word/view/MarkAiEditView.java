/*
 * A bottom popup for generating a presentation with AI, where the user picks a language tag, types
 * a theme and can have an attached document shown. Its state is selectedLanguage plus the text and
 * visibility of the bound views. initPopupContent binds the views, resets that state and wires the
 * clicks, in that order. The upload and generate taps pass selectedLanguage to the listener.
 * Generate also passes the theme text and goes ahead only if a document row is visible or the
 * theme is non-empty. updateDocInfo is public and shows a document name with an icon chosen from
 * its extension, or hides the row.
 */
package cn.cytara.word.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.view.ClearEditText;

import cn.cytara.word.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class MarkAiEditView extends BottomPopupView implements View.OnClickListener {

    public TextView brainTag;
    public TextView zhTag;
    public TextView enTag;
    public ClearEditText themeEditText;
    public LinearLayout uploadDocLayout;
    public ImageView uploadDocIcon;
    public TextView uploadDocName;
    public ImageView uploadDocClearIcon;
    public ImageView aiUploadIcon;
    public ImageView aiGenerateIcon;

    /**
     * Read by updateLanguageTags. A value of 2 highlights English, 1 highlights Chinese, and
     * anything else, for example 5, highlights the Brain tag.
     */
    public int selectedLanguage = 0;   //单选：0 Brain，1中文，2英文
    public OnMarkAiEditListener listener;

    public MarkAiEditView(@NonNull Context context) {
        super(context);
    }

    /**
     * This runs on every initPopupContent(), so each binding clears the language, theme and document. The name's
     * max width is the XPopupUtils.getScreenWidth value less 240dp, e.g. 1080 - 720 = 360px at density 3.0.
     */
    private void resetState() {
        selectedLanguage = 0;
        updateLanguageTags();
        themeEditText.setText("");
        updateDocInfo("", false);
        uploadDocName.setMaxWidth(XPopupUtils.getScreenWidth(getContext()) - (int) DisplayUtils.dp2px(getContext(), 240));
    }

    private void bindViews() {
        brainTag = findViewById(R.id.tvLanguageBrain);
        zhTag = findViewById(R.id.tvLanguageZh);
        enTag = findViewById(R.id.tvLanguageEn);
        themeEditText = findViewById(R.id.etThemeContent);
        uploadDocLayout = findViewById(R.id.llUploadDoc);
        uploadDocIcon = findViewById(R.id.ivUploadDocIcon);
        uploadDocName = findViewById(R.id.tvUploadDocName);
        uploadDocClearIcon = findViewById(R.id.ivUploadDocClear);
        aiUploadIcon = findViewById(R.id.ivAiUpload);
        aiGenerateIcon = findViewById(R.id.ivAiGenerate);
    }

    private void setClickListeners() {
        brainTag.setOnClickListener(this);
        zhTag.setOnClickListener(this);
        enTag.setOnClickListener(this);
        aiUploadIcon.setOnClickListener(this);
        aiGenerateIcon.setOnClickListener(this);
        uploadDocClearIcon.setOnClickListener(this);
    }

    @Override
    public void initPopupContent() {
        super.initPopupContent();
        bindViews();
        // resetState must follow bindViews. Its updateDocInfo call returns early while
        // uploadDocLayout is null, and its other steps would throw on null fields.
        resetState();
        setClickListeners();
    }

    /**
     * uploadDocLayout stays null until initPopupContent() binds the views, so before that this does nothing.
     * Unlike resetState, it leaves the name's max width alone.
     */
    public void resetStateIfAttached() {
        if (null == uploadDocLayout) {
            return;
        }

        selectedLanguage = 0;
        updateLanguageTags();
        themeEditText.setText("");
        updateDocInfo("", false);
    }

    /**
     * Every tag is first set to the unselected border, grey text and normal weight, and then only
     * the chosen one gets the selected style. This keeps exactly one tag highlighted whatever was
     * shown before.
     */
    public final void updateLanguageTags() {
        brainTag.setBackgroundResource(R.drawable.language_tag_border);
        zhTag.setBackgroundResource(R.drawable.language_tag_border);
        enTag.setBackgroundResource(R.drawable.language_tag_border);

        brainTag.setTextColor(ContextCompat.getColor(getContext(), cc.norsavio.lib.R.color.color555));
        zhTag.setTextColor(ContextCompat.getColor(getContext(), cc.norsavio.lib.R.color.color555));
        enTag.setTextColor(ContextCompat.getColor(getContext(), cc.norsavio.lib.R.color.color555));

        brainTag.getPaint().setFakeBoldText(false);
        zhTag.getPaint().setFakeBoldText(false);
        enTag.getPaint().setFakeBoldText(false);

        TextView selectedTextView = brainTag;
        if (selectedLanguage == 2) {
            selectedTextView = enTag;
        } else if (selectedLanguage == 1) {
            selectedTextView = zhTag;
        }
        selectedTextView.setBackgroundResource(R.drawable.language_selected_tag_border);
        selectedTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_blue));
        selectedTextView.getPaint().setFakeBoldText(true);
    }

    /**
     * An empty or null name hides the document row and restores the theme prompt. Otherwise the
     * row is shown with the name, and the theme hint changes to ask for extra description.
     * isSimulate is unboxed, so it must be non-null when name is non-empty. The extension test
     * ignores case, so "Notes.Docx" gets the DOCX icon and "a.markdown" gets the unknown icon.
     */
    public void updateDocInfo(String name, Boolean isSimulate) {
        if (null == uploadDocLayout) {
            return;
        }

        if (!TextUtils.isEmpty(name)) {
            uploadDocLayout.setVisibility(View.VISIBLE);
            uploadDocName.setText(name);

            // isSimulate takes precedence over the extension, so "report.pdf" with true still
            // shows the text icon.
            if (isSimulate) {
                uploadDocIcon.setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_txt);
            } else if (name.toUpperCase().endsWith(".DOC") || name.toUpperCase().endsWith(".DOCX")) {
                uploadDocIcon.setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_docx);
            } else if (name.toUpperCase().endsWith(".PDF")) {
                uploadDocIcon.setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_pdf);
            } else if (name.toUpperCase().endsWith(".MD")) {
                uploadDocIcon.setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_markdown);
            } else if (name.toUpperCase().endsWith(".TXT")) {
                uploadDocIcon.setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_txt);
            } else {
                uploadDocIcon.setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_unknown);
            }
            themeEditText.setHint("输入更多描述内容");
        } else {
            uploadDocLayout.setVisibility(View.GONE);
            themeEditText.setHint("输入主题，生成PPT");
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.mark_ai_edit_view;
    }

    @Override
    public void onClick(View v) {
        // Language taps change only the highlight. The value reaches the listener on the next
        // upload or generate tap.
        if (v.getId() == R.id.tvLanguageBrain) {
            selectedLanguage = 0;
            updateLanguageTags();
        } else if (v.getId() == R.id.tvLanguageZh) {
            selectedLanguage = 1;
            updateLanguageTags();
        } else if (v.getId() == R.id.tvLanguageEn) {
            selectedLanguage = 2;
            updateLanguageTags();
        } else if (v.getId() == R.id.ivAiUpload) {
            if (null != listener) {
                listener.onAiUpload(selectedLanguage);
            }
        } else if (v.getId() == R.id.ivAiGenerate) {
            // Generate is blocked only when the document row is hidden and the theme is empty.
            // With a document shown, an empty theme passes through as "".
            if (uploadDocLayout.getVisibility() == View.GONE && TextUtils.isEmpty(themeEditText.getText())) {
                ToastUtils.showText(getContext(), "请输入主题");
                return;
            }
            if (null != listener) {
                listener.onGenerate(selectedLanguage, themeEditText.getText().toString());
            }
        } else if (v.getId() == R.id.ivUploadDocClear) {
            // The row is hidden locally before the listener is told, so it is gone even when no
            // listener is set.
            updateDocInfo("", false);
            if (null != listener) {
                listener.onUploadDocClear();
            }
        }
    }

    public void setOnMarkAiEditListener(OnMarkAiEditListener listener) {
        this.listener = listener;
    }

    /**
     * language is the selectedLanguage value at tap time: 0 Brain, 1 Chinese, 2 English.
     */
    public interface OnMarkAiEditListener {

        void onGenerate(int language, String theme);

        void onAiUpload(int language);

        void onUploadDocClear();
    }
}
