package cn.cytara.word.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.RingtoneManager;

import cn.cytara.word.account.AccountTestBase;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.utils.DoubleUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the support tests share: a device as a phone has it, and the picker screen the test plays. */
public abstract class SupportTestBase extends AccountTestBase {

    /**
     * The device's default notification sound, which the message banner plays; and PictureSelector's
     * double-tap guard cleared, as in a new process (the sandbox keeps its last tap time between tests).
     */
    @Before
    public void device() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** The test plays the picker screen: it takes the app's request to open it. */
    public void takePickerRequest() {
        assertEquals(PictureSelectorSupporterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
