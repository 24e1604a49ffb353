/*
 * Checks the old search screen opened from a folder list. A key word matches documents by title or
 * by content, starts SearchDocActivity with the results and is kept in the store's search records.
 * An empty key word only shows a toast. search drives the screen and returns it for the checks.
 */
package cn.cytara.word.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.FolderDocActivity;
import cn.cytara.word.activity.SearchActivity;
import cn.cytara.word.activity.SearchDocActivity;

import com.telririx.doclib.dao.DaoManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Search the documents on the device by title or content, keeping the key words searched. */
public class SearchDocTest extends OldVersionTestBase {

    /** From a folder's list, the search button, then a key word typed and searched. */
    Activity search(String keyWord) {
        Activity folder = open(intent(FolderDocActivity.class).putExtra("folderId", 1L));
        shadowOf(folder).clickMenuItem(R.id.action_search);
        host.run(600);
        Activity searchScreen = host.front();
        // The folder list's search item must open SearchActivity before the key word is typed.
        assertEquals(SearchActivity.class, searchScreen.getClass());
        EditText field = Taps.field(searchScreen);
        field.setText(keyWord);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run(600);
        return searchScreen;
    }

    @Test
    public void searchFindsDocumentsByTitleOrContentAndKeepsTheKeyWord() throws Exception {
        signIn("老用户", 400);
        // 会议 appears in this title and in the next document's content but nowhere in 周报, so only
        // the first two are listed.
        docOnDevice("会议纪要", 10, 1, "第一季度计划");
        docOnDevice("预算", 10, 1, "会议室费用");
        docOnDevice("周报", 10, 1, "其他");

        search("会议");
        assertEquals(SearchDocActivity.class.getName(), lastStarted());
        assertNotNull(Taps.find(host.front(), "会议纪要"));
        assertNotNull(Taps.find(host.front(), "预算"));
        assertNull(Taps.find(host.front(), "周报"));
        // The key word is kept as the first entry returned by getSearchRecord(0).
        assertEquals("会议", DaoManager.getInstance(app).getSearchRecord(0).get(0).getKeyWord());
    }

    @Test
    public void anEmptyKeyWordIsRefused() throws Exception {
        signIn("老用户", 400);
        search("");
        assertEquals("搜索关键字不能为空！", ShadowToast.getTextOfLatestToast());
        // No results screen is started, so SearchActivity stays the last screen started.
        assertEquals(SearchActivity.class.getName(), lastStarted());
    }
}
