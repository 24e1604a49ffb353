/*
 * Opens the customer service screen over a signed-in user and checks which page its web view
 * loads, depending on whether the server reports staff online. It also acts as the page's file
 * input: the test calls the web view's chrome client, follows the document list the app starts for
 * it, and hands that list's result back by hand so the file chosen reaches the page's callback. A
 * final test posts an unread-message event to home and follows its card into customer service.
 */
package cn.cytara.word.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.HomeActivity;

import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.telririx.doclib.activity.CustomerOnlineActivity;
import com.telririx.doclib.activity.DocListsActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.event.UnreadEventMsg;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Customer service (the web service when staffed, else the app's QQ number) and sending
 * a document from the device to it through the page's file chooser.
 */
public class CustomerOnlineTest extends OldVersionTestBase {

    WebView web(Activity screen) {
        return screen.findViewById(R.id.webCustomer);
    }

    /** The page asks for a file of any kind, as a file input does; what it gets back is kept. */
    Uri[][] chooseFile(Activity customer) {
        // A lambda cannot assign a local variable, so the chosen URIs go into a one-slot array
        // that the caller reads after the result is handed back.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        // The parameters say what a plain file input would: open one file of any type, with no
        // capture.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
        // The app's chrome client handles the request. Rather than a system picker, it starts the
        // app's own document list.
        shadowOf(web(customer)).getWebChromeClient().onShowFileChooser(web(customer), callback, params);
        return chosen;
    }

    @Test
    public void withoutStaffTheAppsQqServiceOpensAndADocumentIsSentFromTheDevice() throws Exception {
        signIn("老用户", 400);
        long id = docOnDevice("合同", 10, 1, "甲方乙方");
        Docs doc = DaoManager.getInstance(app).getDoc(id);
        // The document record alone is not enough to send; the file must exist at the path the app
        // reads, under the signed-in user's folder.
        String path = doc.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/合同.txt";
        FileUtils.writeFile(path, "甲方乙方", false);
        open(intent(HomeActivity.class));
        Activity customer = open(intent(CustomerOnlineActivity.class).putExtra("source", "首页"));
        // Waits up to 30 steps of 100 ms for the web view to load the service page, and stops as
        // soon as the URL appears.
        for (int i = 0; i < 30 && !shadowOf(web(customer)).getLastLoadedUrl().contains("customerQQ"); i++) {
            host.run(100);
        }
        // staffOnline is left unset here, so the app falls back to the page that carries the
        // customerQQ value.
        assertEquals("http://m.common.appmaker.example/pages/customerQQ/customerQQ?qq=" + old.customerQQ, shadowOf(web(customer)).getLastLoadedUrl());

        Uri[][] chosen = chooseFile(customer);
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(DocListsActivity.class.getName(), asked.getComponent().getClassName());
        host.start(asked);
        host.run(600);
        Activity docs = host.front();
        Taps.tap(docs, "合同");
        // Tapping a saved document finishes the list with that document as its result.
        assertTrue(docs.isFinishing());
        // Android would deliver the result to the starter. Here it is handed to the customer
        // screen with the intent the chooser started.
        shadowOf(customer).receiveResult(asked, Activity.RESULT_OK, shadowOf(docs).getResultIntent());
        // The page's callback receives the file URI of the document's path.
        assertEquals(Uri.fromFile(new java.io.File(path)), chosen[0][0]);
    }

    @Test
    public void whenStaffedTheWebServiceOpensWithTheUser() throws Exception {
        signIn("老用户", 400);
        // The server now reports staff online, so the app loads the web service page instead.
        old.staffOnline = true;
        Activity customer = open(intent(CustomerOnlineActivity.class));
        for (int i = 0; i < 30 && !shadowOf(web(customer)).getLastLoadedUrl().contains("customer.html"); i++) {
            host.run(100);
        }
        String url = shadowOf(web(customer)).getLastLoadedUrl();
        assertTrue(url.startsWith("http://m.comm.appmaker.example/m/customer.html?name="));
        // The service page identifies the user by a fixed prefix followed by the unionid.
        assertTrue(url.contains("uid=docseven_" + user.get("unionid").getAsString()));
    }

    @Test
    public void aDocumentNeverSavedCannotBeSent() throws Exception {
        signIn("老用户", 400);
        // The document has a record but no file was written, so tapping it shows a toast and the
        // list stays open.
        docOnDevice("草稿", 10, 1, "未保存");
        open(intent(HomeActivity.class));
        Activity customer = open(intent(CustomerOnlineActivity.class));
        chooseFile(customer);
        host.start(shadowOf(app).getNextStartedActivity());
        host.run(600);
        Taps.tap(host.front(), "草稿");
        assertEquals("当前文档未保存或不存在！", ShadowToast.getTextOfLatestToast());
        assertNotNull(host.front());
    }

    @Test
    public void anUnreadMessageShowsTheCardWhichOpensCustomerService() throws Exception {
        signIn("老用户", 400);
        // ShadowMediaPlayer needs media info for a data source before it can play it. This gives
        // the default notification sound a 1000 ms length so the unread message's sound can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity home = open(intent(HomeActivity.class));
        // What the home's message monitor posts when the page reports an unread message.
        EventBus.getDefault().post(new Gson().fromJson("{\"type\":\"text\",\"total\":1,\"message\":\"您好\"}", UnreadEventMsg.class));
        host.run(600);
        Taps.tap(home, "您好");
        host.run(600);
        // The card's tap starts the customer service screen.
        assertEquals(CustomerOnlineActivity.class.getName(), lastStarted());
    }
}
