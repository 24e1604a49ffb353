/*
 * Checks the old home screen. Its bottom tabs must change the title, and its search and create
 * buttons must start the right screens. It also checks the first-run agreement dialog and the
 * prompts shown when no user is signed in or the storage permission is missing. Tabs and menu
 * entries are found by their shown text through Taps, and the title is read from tvTitle.
 */
package cn.cytara.word.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.CreateDocActivity;
import cn.cytara.word.activity.CreateTableActivity;
import cn.cytara.word.activity.HomeActivity;
import cn.cytara.word.activity.LoginActivity;
import cn.cytara.word.activity.SearchActivity;
import cn.cytara.word.fragment.DocFragment;
import cn.cytara.word.fragment.FolderFragment;

import org.junit.Test;

/** The old home with its tabs and create menu. */
public class HomeTest extends OldVersionTestBase {

    /** The home's own create button (the document tab has one with the same id). */
    void tapCreate(Activity home) {
        ((ViewGroup) home.findViewById(R.id.rlCcontainer).getParent()).getChildAt(1).performClick();
    }

    /**
     * Reads the home's title text; each tab sets it, and the 我的 tab sets it to the signed-in
     * user's nickname.
     */
    String title(Activity home) {
        return ((TextView) home.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void tabsSwitchAndTheCreateMenuOpensTheCreateScreens() throws Exception {
        signIn("老用户", 400);
        // Both storage permissions are granted so the create menu starts its screens; without them
        // it asks for the permission, as the last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity home = open(intent(HomeActivity.class));

        Taps.tap(home, "文件夹");
        assertEquals("文件夹", title(home));
        Taps.tap(home, "我的");
        assertEquals("老用户", title(home));
        Taps.tap(home, "文档");
        // ivRight is the home's right title button, which starts SearchActivity for a signed-in
        // user.
        home.findViewById(R.id.ivRight).performClick();
        host.run(300);
        assertEquals(SearchActivity.class.getName(), lastStarted());
        // Finishing the started screen and running the looper brings the home back to the front
        // before the next tap.
        host.front().finish();
        host.run(300);

        // The create button opens a menu whose entries are then tapped by text.
        tapCreate(home);
        Taps.tap(home, "新建文档");
        host.run(300);
        assertEquals(CreateDocActivity.class.getName(), lastStarted());
        host.front().finish();
        host.run(300);

        tapCreate(home);
        Taps.tap(home, "新建表格");
        host.run(300);
        assertEquals(CreateTableActivity.class.getName(), lastStarted());
    }

    /** A view of the tab (a main-program fragment) that the old home shows. */
    View inTab(Activity home, Class<? extends Fragment> tab, int id) {
        // Walks the fragments held by the home's support fragment manager and returns the view
        // with this id from the first fragment of the given class; fails the test when no such
        // fragment is attached.
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.requireView().findViewById(id);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    @Test
    public void theTabsOwnAvatarAndCreateButtonsLeaveTheOldHomeAsItIs() throws Exception {
        signIn("老用户", 400);
        Activity home = open(intent(HomeActivity.class));
        // The tab fragments' own create and avatar buttons are clicked directly; the home must
        // stay in front on the 文件夹 tab, and no screen may start.
        inTab(home, DocFragment.class, R.id.fabCreate).performClick();
        inTab(home, DocFragment.class, R.id.ivAvatar).performClick();
        Taps.tap(home, "文件夹");
        host.run(300);
        inTab(home, FolderFragment.class, R.id.ivAvatar).performClick();
        host.run(300);
        assertEquals(home, host.front());
        assertEquals("文件夹", title(home));
        // lastStarted returns null only when no intent was recorded during the test.
        assertNull(lastStarted());
    }

    @Test
    public void onAFirstRunAgreeingClosesTheAgreement() throws Exception {
        // Storing agreement as false (the base sets it true) makes the home show the agreement
        // dialog; tapping 同意 must close it and store true.
        app.getSharedPreferences("XLSX", Context.MODE_PRIVATE).edit().putBoolean("agreement", false).commit();
        Activity home = open(intent(HomeActivity.class));
        Taps.tap(home, "同意");
        host.run(600);
        assertNull(Taps.find(home, "用户协议与隐私政策"));
        assertTrue(app.getSharedPreferences("XLSX", Context.MODE_PRIVATE).getBoolean("agreement", false));
    }

    @Test
    public void searchAsksASignedOutUserToSignIn() throws Exception {
        // signIn is not called, so no userInfo is stored and search shows the sign-in prompt,
        // whose 去登录 button starts LoginActivity.
        Activity home = open(intent(HomeActivity.class));
        home.findViewById(R.id.ivRight).performClick();
        host.run(300);
        assertNotNull(Taps.find(home, "您未登录，请先进行登录"));
        Taps.tap(home, "去登录");
        host.run(300);
        assertEquals(LoginActivity.class.getName(), lastStarted());
    }

    @Test
    public void withoutTheStoragePermissionTheCreateMenuAsksForIt() throws Exception {
        signIn("老用户", 400);
        Activity home = open(intent(HomeActivity.class));
        tapCreate(home);
        Taps.tap(home, "新建文档");
        host.run(300);
        // Without the granted storage permissions, the create entry shows a 存储权限 prompt and starts
        // nothing.
        assertNotNull(Taps.find(home, "存储权限"));
        assertNull(lastStarted());
    }
}
