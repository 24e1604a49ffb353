/*
 * Drives the customer-service chat screen and the unread-message banner through a Host that opens
 * the "my" tab for a new user. openChat reaches the chat, and loaded reads the address its WebView
 * last loaded. chooseFile plays the page's file input by calling the WebView's chrome client with
 * the params built by input(type). It hands back a one-slot holder that the callback fills. The
 * tests then answer the picker screen or the outside file picker, and check what the page
 * received. Each test must call launch first, because it sets user and host.
 */
package cn.cytara.word.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import backend.OldVersionRoutes;

import cc.norsavio.customerlib.utils.CustomerMsgUtils;
import cc.norsavio.utilslib.utils.MD5Utils;

import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.CustomerOnlineActivity;
import cn.cytara.word.activity.MainActivity;

import com.google.gson.JsonObject;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

/** The customer-service chat page, sending a photo or a file from it, and the unread-message banner. */
public class CustomerServiceTest extends SupportTestBase {

    /**
     * Both are null until launch() runs, so every test starts with launch().
     */
    JsonObject user;
    Host host;

    /** From the "my" tab, the customer-service row. */
    CustomerOnlineActivity openChat() {
        tapMy(host, R.id.rlCustomer);
        assertEquals(CustomerOnlineActivity.class, front(host));
        host.run(1000);
        return (CustomerOnlineActivity) host.front();
    }

    void launch() {
        user = server.newUser("客服用户", 3);
        host = openMyTab(user);
    }

    /**
     * This reads the shadow's record of the last URL given to the chat WebView. It does not see
     * where the page navigates after that.
     */
    static String loaded(CustomerOnlineActivity chat) {
        return shadowOf(chat.webView).getLastLoadedUrl();
    }

    /** What the WebView passes when the page's file input of this type is tapped. */
    static WebChromeClient.FileChooserParams input(String type) {
        // Only getAcceptTypes and createIntent carry the type; the mode is a single-file open with
        // no capture.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type); }
        };
    }

    /** The page's file input: what it receives back is kept in picked. */
    Uri[][] chooseFile(CustomerOnlineActivity chat, String type) {
        // The slot starts as Uri.EMPTY, so a test can tell "callback never ran" (EMPTY) from "ran
        // with nothing" (null). The array lets the lambda write to it.
        Uri[][] picked = {{Uri.EMPTY}};
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        shadowOf(chat.webView).getWebChromeClient().onShowFileChooser(chat.webView, callback, input(type));
        return picked;
    }

    @Test
    public void chatPageOpensForTheUserWhenStaffIsOnlineElseTheWeChatPage() {
        launch();
        CustomerOnlineActivity chat = openChat();
        // With staffOnline left unset, the chat falls back to the WeChat page, passing a curl
        // parameter.
        assertTrue(loaded(chat), loaded(chat).startsWith("http://m.comm.example/m/customer-wx.html?curl="));
        chat.onBackClick();
        host.run(300);

        // Setting staffOnline on the backend route makes the next openChat load the server's own
        // customer page.
        OldVersionRoutes.of(server).staffOnline = true;
        chat = openChat();
        String url = loaded(chat);
        // The uid is the MD5 of the package name followed directly by the user's unionid, and the
        // name is URL-encoded.
        assertTrue(url, url.startsWith(server.baseUrl + "customer/page.html?name=" + Uri.encode("客服用户")
                + "&uid=" + MD5Utils.md5(app.getPackageName() + user.get("unionid").getAsString()) + "&avatarUrl="));
        // sourceUrl carries a JSON payload with the user's name and a "会员" entry valued "到期用户".
        String sourceUrl = Uri.parse(url).getQueryParameter("sourceUrl");
        assertTrue(sourceUrl, sourceUrl.contains("\"val\":\"客服用户\"") && sourceUrl.contains("{\"val\":\"到期用户\",\"key\":\"会员\"}"));
    }

    @Test
    public void chatPageSendsAPhotoFromTheAlbumAndAFileFromThePicker() throws Exception {
        launch();
        CustomerOnlineActivity chat = openChat();

        Uri[][] photo = chooseFile(chat, "image/*");
        // This chooses the album option from the menu that the image input opened.
        Taps.tap(host.front(), "从相册选择");
        takePickerRequest();
        LocalMedia media = new LocalMedia();
        media.setPath("content://media/external/images/media/7");
        // The page must get a file Uri of this sandbox path, not the content Uri set as the path.
        media.setSandboxPath(new File(app.getCacheDir(), "screen.png").getPath());
        chat.mediaResultListener.onResult(new ArrayList<>(Collections.singletonList(media)));
        assertArrayEquals(new Uri[]{Uri.fromFile(new File(app.getCacheDir(), "screen.png"))}, photo[0]);

        Uri[][] file = chooseFile(chat, "*/*");
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/12");
        Intent request = host.answerOutside(Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("application/*", request.getType());
        assertArrayEquals(new Uri[]{picked}, file[0]);
    }

    @Test
    public void closingTheMenuOrPickingNoFileGivesThePageNothing() {
        launch();
        CustomerOnlineActivity chat = openChat();
        Uri[][] photo = chooseFile(chat, "image/*");
        // Cancelling the menu still calls back, with null, so the page's input is released.
        tapText(host, "取消");
        assertNull(photo[0]);

        Uri[][] file = chooseFile(chat, "*/*");
        // A cancelled result with no data also gives null, and the chat screen stays in front.
        host.answerOutside(Activity.RESULT_CANCELED, null);
        assertNull(file[0]);
        assertEquals(CustomerOnlineActivity.class, front(host));
    }

    @Test
    public void unreadMessageShowsABannerAndTheCountUntilTheChatIsOpened() {
        launch();
        String uid = MD5Utils.md5(app.getPackageName() + user.get("unionid").getAsString());
        // The message WebView was already loaded at launch, using the same uid hash as the chat
        // page.
        assertEquals(server.baseUrl + "customer/msg.html?uid=" + uid, shadowOf(CustomerMsgUtils.msgWebView).getLastLoadedUrl());
        // The message page reports the vendor's unread messages on its console.
        shadowOf(CustomerMsgUtils.msgWebView).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "{\"unReadQiyukfMsg\":{\"type\":\"text\",\"total\":2,\"message\":\"您好，问题已处理\"}}", "", 1, ConsoleMessage.MessageLevel.LOG));
        host.run(300);
        MainActivity main = (MainActivity) host.front();
        // The count badge lives in the "my" fragment of the main screen.
        TextView count = main.myFragment.getView().findViewById(R.id.tvCustomerMsgNum);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
        assertEquals("您好，问题已处理", main.topMsgView.contentView.getText().toString());
        assertTrue(main.topMsgView.isShown());

        // Tapping the banner opens the chat; after coming back, the badge is hidden again.
        main.topMsgView.cardView.performClick();
        host.run(1000);
        assertEquals(CustomerOnlineActivity.class, front(host));
        ((CustomerOnlineActivity) host.front()).onBackClick();
        host.run(300);
        assertEquals(View.GONE, count.getVisibility());
    }
}
