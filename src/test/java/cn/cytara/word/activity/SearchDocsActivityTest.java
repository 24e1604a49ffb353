/*
 * Checks the document search page for cloud and local documents, including its keyword history and
 * its refusal of an empty keyword. openSearch seeds three cloud documents and one local one,
 * launches the app signed in, optionally switches to the 本地 tab, and opens the search page. search
 * types a keyword and fires the keyboard's search action, after which the tests read the results
 * page's lists or the toast.
 */
package cn.cytara.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import backend.DocRoutes;

import cc.norsavio.dblib.dao.DaoManager;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

/** Search my documents, cloud and local, with the search history. */
public class SearchDocsActivityTest extends AppTestBase {

    Host openSearch(boolean local) {
        JsonObject user = server.newUser("搜索用户", 3);
        DocRoutes docs = DocRoutes.of(server);
        docs.create(user, "key-week", "周报", 1, 1);
        docs.create(user, "key-month", "月报", 1, 1);
        // 预算表 has no 报 in its name, so no search here matches it.
        docs.create(user, "key-budget", "预算表", 4, 1);
        DaoManager.getInstance(app).switchCurrentUser(""); // nobody signed in on this device yet
        // Added before launch, this local document is the only one the local search can find.
        DaoManager.getInstance(app).addLocalDocId("key-local", "本地周报", 2, 1L);
        Host host = launchAs(user);
        if (local) {
            Taps.tap(host.front(), "本地");
        }
        host.front().findViewById(R.id.ivSearch).performClick();
        host.run(500);
        return host;
    }

    static void search(Host host, String keyword) {
        EditText field = host.front().findViewById(R.id.etSearch);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the soft keyboard's search key
        // One second lets the results page open and load.
        host.run(1000);
    }

    @Test
    public void cloudSearchListsMatchingDocsAndKeepsTheKeyword() {
        Host host = openSearch(false);
        SearchDocsActivity searchPage = (SearchDocsActivity) host.front();
        search(host, "报");

        SearchDocsListsActivity results = (SearchDocsListsActivity) host.front();
        // Only the cloud names containing 报 are listed, 月报 before 周报; the local 本地周报 is not in
        // cloudDocs.
        assertEquals("[月报, 周报]", results.cloudDocs.stream().map(d -> d.getName()).collect(Collectors.toList()).toString());
        // The keyword is kept as the first entry of the type-1 search history.
        assertEquals("报", DaoManager.getInstance(app).trimSearchesByType(1).get(0).getKeyWord());
        // The search page underneath now shows 报 among its past keywords.
        assertNotNull(Taps.find(searchPage, "报"));
    }

    @Test
    public void localSearchReadsTheLocalDocs() {
        Host host = openSearch(true);
        search(host, "周报");

        SearchDocsListsActivity results = (SearchDocsListsActivity) host.front();
        // The cloud 周报 also matches the keyword but stays out of localDocs.
        assertEquals(1, results.localDocs.size());
        assertEquals("本地周报", results.localDocs.get(0).getName());
    }

    @Test
    public void emptyKeywordIsRefused() {
        Host host = openSearch(false);
        search(host, "");

        assertEquals("搜索关键字不能为空！", ShadowToast.getTextOfLatestToast());
        // No results page opens; the search page stays in front.
        assertEquals(SearchDocsActivity.class, host.front().getClass());
    }
}
