/*
 * A centred XPopup dialog that inflates user_agree_view, bolds its title and routes taps on four
 * text views to an OnUserAgreeListener: protocol, privacy, agree and decline each call their own
 * listener method.
 */
package cn.cytara.word.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.cytara.word.R;
import cn.cytara.word.listener.OnUserAgreeListener;

import com.lxj.xpopup.core.CenterPopupView;

public class UserAgreeView extends CenterPopupView implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvProtocol;
    private TextView tvPrivacy;
    private TextView tvAgreement;
    private TextView tvAgreeNo;
    /**
     * May be set at any time; while it is null, onClick returns at once and every tap is ignored.
     */
    private OnUserAgreeListener onUserAgreeListener;

    public void setOnUserAgreeListener(OnUserAgreeListener onUserAgreeListener) {
        this.onUserAgreeListener = onUserAgreeListener;
    }

    public UserAgreeView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvTitle = findViewById(R.id.tvTitle);
        tvProtocol = findViewById(R.id.tvProtocol);
        tvPrivacy = findViewById(R.id.tvPrivacy);
        tvAgreement = findViewById(R.id.tvAgreement);
        tvAgreeNo = findViewById(R.id.tvAgreeNo);

        // setFakeBoldText thickens the glyphs through the Paint, so the title renders bold even
        // when its font has no bold face.
        tvTitle.getPaint().setFakeBoldText(true);
        tvProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvAgreeNo.setOnClickListener(this);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.user_agree_view;
    }

    @Override
    public void onClick(View view) {
        if (onUserAgreeListener == null) return;
        // Only the four views registered in onCreate reach here; any other id matches no case and
        // does nothing.
        switch (view.getId()){
            case R.id.tvProtocol:
                onUserAgreeListener.onProtocol();
                break;
            case R.id.tvPrivacy:
                onUserAgreeListener.onPrivacy();
                break;
            case R.id.tvAgreement:
                onUserAgreeListener.onAgree();
                break;
            case R.id.tvAgreeNo:
                onUserAgreeListener.onAgreeNo();
                break;
        }
    }
}
