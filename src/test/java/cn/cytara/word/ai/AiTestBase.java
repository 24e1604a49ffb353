package cn.cytara.word.ai;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import backend.LlmRoutes;

import cc.norsavio.filelib.utils.ParseUtils;
import cc.norsavio.slideextlib.bean.GenerateDataBean;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.activity.OutlineGenerateActivity;
import cn.cytara.word.activity.PresentationAiActivity;

import com.google.gson.JsonObject;

import org.junit.After;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps the AI outline tests share: the AI screen from the home screen's create popup, and the outline screen. */
public abstract class AiTestBase extends AppTestBase {
    JsonObject user;
    Host host;

    @After
    public void forgetParsePage() {
        // the parse page is kept in a static field; each test's app makes its own
        ParseUtils.webView = null;
    }

    LlmRoutes llm() {
        return LlmRoutes.of(server);
    }

    /** A returning user starts the app and opens the AI screen from the create popup. */
    PresentationAiActivity openAiScreen() {
        user = server.newUser("大纲用户", 3);
        return openAiScreenAs(user);
    }

    PresentationAiActivity openAiScreenAs(JsonObject user) {
        this.user = user;
        Host.trackPausedRecords(app);
        host = launchAs(user);
        Host.online();
        Activity main = host.front();
        main.findViewById(R.id.fabCreate).performClick();
        main.getWindow().getDecorView().findViewById(R.id.llAiGenerate).performClick();
        host.run(500);
        return (PresentationAiActivity) host.front();
    }

    /** Pastes a text in the AI screen's upload popup and submits it. */
    void pasteText(PresentationAiActivity ai, String text) {
        ai.ivAiUpload.performClick();
        host.run(500);
        ai.exportView.contentInput.setText(text);
        ai.exportView.submitButton.performClick();
        host.run(300);
    }

    /** Runs the app until done holds, at most 10 s of app time. */
    void until(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            host.run(100);
        }
    }

    /** The outline screen in front once its outline is complete. */
    OutlineGenerateActivity generated() {
        until(() -> host.front() instanceof OutlineGenerateActivity && ((OutlineGenerateActivity) host.front()).generateFinished);
        host.run(300);
        return (OutlineGenerateActivity) host.front();
    }

    static List<String> marks(OutlineGenerateActivity outline) {
        List<String> marks = new ArrayList<>();
        for (GenerateDataBean data : outline.generateDataList) {
            marks.add(data.getMark());
        }
        return marks;
    }

    String unionid() {
        return user.get("unionid").getAsString();
    }

    static void assertStarted(Host host, Class<?> cls) {
        assertEquals(cls.getName(), host.started.get(host.started.size() - 1).getComponent().getClassName());
    }
}
