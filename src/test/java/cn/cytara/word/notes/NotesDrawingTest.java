/*
 * Tests notes created from pictures. A handwriting note starts from the home menu's item 2 in
 * DoodleActivity: a stroke is sent as touch events and then the done action is chosen. A camera
 * note starts from item 3, and DeviceCamera stands in for the camera app: install registers it,
 * awaitCapture runs the app until the capture request, and shoot writes the photo and returns the
 * result. Either path should end in EditorActivity with a new note holding exactly one image.
 * leaveWithPicture then writes the page html and leaves, after which the server chapter and the
 * device records are checked.
 */
package cn.cytara.word.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cc.norsavio.utilslib.utils.AssetsUtils;

import cn.cytara.word.Host;
import cn.cytara.word.R;

import com.google.gson.JsonObject;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;

import org.junit.Test;
import org.privevio.activity.DoodleActivity;
import org.privevio.activity.EditorActivity;
import org.privevio.activity.HomeActivity;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.Note;
import org.privevio.lib.dao.NoteImages;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * A handwriting note, drawn on the Doodle view, and a note from a camera photo
 * (the test plays the device's camera app). Each becomes a new note whose image is the picture,
 * kept when the user leaves the editor and created on the server with it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesDrawingTest extends NotesTestBase {

    /**
     * The item is chosen by position 2 together with its label, the same way the camera test uses
     * position 3.
     */
    DoodleActivity handwriting(Host host) {
        ((HomeActivity) host.front()).onRFACItemLabelClick(2, new RFACLabelItem().setLabel("手写"));
        return front(host, DoodleActivity.class);
    }

    /** The new note the editor opened with, and the image file it holds. */
    Bitmap noteImage(EditorActivity editor) {
        // The note is found through the editor's "noteId" extra. It must hold exactly one image,
        // whose local file is decoded for pixel checks.
        Note note = DaoManager.getInstance(app).findNote(editor.getIntent().getLongExtra("noteId", 0));
        assertEquals(1, note.getNoteImages().size());
        return BitmapFactory.decodeFile(note.getNoteImages().get(0).getLocalImage().getImgUrl());
    }

    /**
     * The user leaves the editor holding the new note's picture. Robolectric runs no script, so
     * the page's html is the markup editor.html's insertImage writes (its quoted parts joined with
     * the picture's url and key); returns the picture's key.
     */
    String leaveWithPicture(Host host, EditorActivity editor) {
        // The image's local path and key are read from the device record before the html is built,
        // because the markup embeds both.
        NoteImages picture = DaoManager.getInstance(app).findNote(editor.getIntent().getLongExtra("noteId", 0)).getNoteImages().get(0);
        // The regex uses (?s) so that . spans lines, and keeps only the argument expression given
        // to cmd('insertHTML', ...) inside insertImage. If the asset's text differs from this
        // signature, no replacement happens and the whole file is parsed.
        String markup = AssetsUtils.readAssetText(app, "editor.html")
                .replaceAll("(?s).*insertImage: function \\(url, name, uid\\) \\{ cmd\\('insertHTML', (.*?)\\); \\}.*", "$1");
        StringBuilder html = new StringBuilder();
        // The expression is split on " + ". Quoted parts lose their quotes, the identifier url
        // becomes the local image path, and any other identifier becomes the key. For example, 'A'
        // + url + 'B' + uid gives A, then the path, then B, then the key.
        for (String part : markup.split(" \\+ ")) {
            html.append(part.startsWith("'") ? part.substring(1, part.length() - 1) : part.equals("url") ? picture.getLocalImage().getImgUrl() : picture.getKey());
        }
        write(host, editor, html.toString());
        return picture.getKey();
    }

    @Test
    public void strokesDrawnBecomeTheImageOfANewNote() {
        Host host = startNotes(server.notes.newUser("笔记用户", 0));
        DoodleActivity doodle = handwriting(host);
        // The drawing view is the first child of rlContainer.
        View canvas = ((ViewGroup) doodle.findViewById(R.id.rlContainer)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The stroke runs along y = 100 from x = 100 to x = 200. The pixel at (150, 100) is on it
        // and should carry the pen colour, while (150, 150) is off it and should be the white
        // background.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 100, 0));
        doodle.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        host.run(2000);

        EditorActivity editor = (EditorActivity) host.front();
        Bitmap drawing = noteImage(editor);
        assertEquals(Color.parseColor("#282828"), drawing.getPixel(150, 100));
        assertEquals(Color.WHITE, drawing.getPixel(150, 150));
        String key = leaveWithPicture(host, editor);
        // Only one note is created, so the first chapter on the server is that note.
        JsonObject chapter = server.notes.chapters.values().iterator().next();
        // The server image URL is built from the notes server base, img/ and the picture's key
        // plus the suffix shown, which ties the upload to the key read from the device.
        assertEquals(server.notes.baseUrl + "img/" + key + "?imageView2/1/w/150/h/150", chapter.get("imgUrl").getAsString());
        // The device note's syncId equals the server chapter id.
        assertEquals(chapter.get("id").getAsLong(), DaoManager.getInstance(app).findNote(editor.getIntent().getLongExtra("noteId", 0)).getSyncId());
    }

    @Test
    public void anEmptyDrawingIsNotSaved() {
        Host host = startNotes(server.notes.newUser("笔记用户", 0));
        DoodleActivity doodle = handwriting(host);
        // Done is chosen with no stroke drawn. The app should show the toast and stay on
        // DoodleActivity rather than finishing.
        doodle.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        host.run(500);
        assertEquals("手写内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(doodle.isFinishing());
        assertTrue(host.front() instanceof DoodleActivity);
    }

    @Test
    public void aCameraPhotoBecomesTheImageOfANewNote() throws Exception {
        // The camera must be installed before the notes start so that the capture request
        // resolves.
        DeviceCamera.install(app);
        Host host = startNotes(server.notes.newUser("笔记用户", 0));
        HomeActivity home = (HomeActivity) host.front();
        home.onRFACItemLabelClick(3, new RFACLabelItem().setLabel("拍照"));
        // A 400×300 all-blue picture makes both size and colour easy to check after the round
        // trip.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Intent request = DeviceCamera.awaitCapture(host);
        // The screen in front when the capture request appears is the one that asked, so that is
        // where the result is delivered.
        Activity picker = host.front();
        DeviceCamera.shoot(picker, request, photo);
        host.run(1000);
        handBack(host, picker, home);
        host.run(2000);

        EditorActivity editor = (EditorActivity) host.front();
        Bitmap image = noteImage(editor);
        // The width of 400 shows the photo was kept at its size. The colour check uses bounds
        // instead of exact equality because the JPEG written at quality 90 is lossy.
        assertEquals(400, image.getWidth());
        int middle = image.getPixel(200, 150);
        assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 50);
        String key = leaveWithPicture(host, editor);
        // After leaving, the image record can be found on the device by its key.
        assertNotNull(DaoManager.getInstance(app).findNoteImage(key));
    }
}
