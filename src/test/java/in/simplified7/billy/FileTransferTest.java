/*
 * Exercises file import and export in OfflineActivity through the WebView's chrome client and the
 * ExportBridge registered as "BillyFiles". Import runs through onShowFileChooser, a picker request
 * with code 10, and the result fed back to the page's callback. Export runs begin, chunk and
 * finish on the bridge, then a save request with code 11, and on success a copy to the chosen Uri
 * that ends in a dialog offering to open it. checkActivities(true) makes started activities fail,
 * covering the no-picker and no-viewer cases.
 */
package in.simplified7.billy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebChromeClient;

import app.offline.ExportBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    private final OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class).setup().get();
    private final WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
    /**
     * The bridge is fetched from the WebView by its JavaScript name, so the tests drive the object
     * the page would call.
     */
    private final ExportBridge files = (ExportBridge) shadowOf(activity.webView).getJavascriptInterface("BillyFiles");
    /**
     * Each chooser callback appends what it receives; a null entry means the page was told nothing
     * was picked.
     */
    private final List<Uri[]> picked = new ArrayList<>();

    private static WebChromeClient.FileChooserParams accepting(String... types) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    private IntentForResult nextRequest(int code) {
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(code, request.requestCode);
        return request;
    }

    /** Stages an export as the page does and returns the save picker's request. */
    private IntentForResult export(String name, byte[] bytes) {
        assertTrue(files.begin(name, "application/json"));
        assertTrue(files.chunk(Base64.encodeToString(bytes, Base64.NO_WRAP)));
        files.finish();
        return nextRequest(11);
    }

    /**
     * Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round,
     * because the copy finishes on another thread and only its follow-up is posted back.
     */
    private void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void importHandsThePickedFileToThePage() {
        chrome.onShowFileChooser(activity.webView, picked::add, accepting("application/json"));
        Intent json = nextRequest(10).intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, json.getAction());
        // A JSON accept type also lets text/plain through the picker.
        assertArrayEquals(new String[] {"application/json", "text/plain"}, json.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        // A second chooser releases the first.
        chrome.onShowFileChooser(activity.webView, picked::add, accepting("image/*", ""));
        // Opening a second chooser gave the first callback null, so the page is never left waiting
        // on two.
        assertArrayEquals(new Uri[][] {null}, picked.toArray());
        IntentForResult media = nextRequest(10);
        assertArrayEquals(new String[] {"application/pdf", "image/png", "image/jpeg", "image/webp"},
                media.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Uri file = Uri.parse("content://documents/receipt.pdf");
        // A result with data reaches the second callback as a one-element Uri array.
        shadowOf(activity).receiveResult(media.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, picked.get(1));
    }

    @Test
    public void importCancelledOrWithoutPickerGivesNull() {
        chrome.onShowFileChooser(activity.webView, picked::add, accepting("application/json"));
        shadowOf(activity).receiveResult(nextRequest(10).intent, Activity.RESULT_CANCELED, null);
        // From here no activity resolves, so the next chooser cannot start a picker.
        shadowOf(activity.getApplication()).checkActivities(true);
        chrome.onShowFileChooser(activity.webView, picked::add, accepting("application/json"));
        // The cancelled picker and the missing one each hand null to their callback, and no
        // callback is kept.
        assertArrayEquals(new Uri[][] {null, null}, picked.toArray());
        assertNull(activity.filePathCallback);
        assertEquals("No file picker available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportSavesTheFileAndOffersToOpenIt() throws InterruptedException {
        byte[] bytes = "[{\"item\":\"Tea\",\"amount\":3}]".getBytes(StandardCharsets.UTF_8);
        assertTrue(files.begin("my list.json", "application/json"));
        // The bytes go in two chunks split at byte 12; 12 is a multiple of 3, so the first part
        // encodes to 16 Base64 characters with no padding and the halves decode back to the whole.
        assertTrue(files.chunk(Base64.encodeToString(bytes, 0, 12, Base64.NO_WRAP)));
        assertTrue(files.chunk(Base64.encodeToString(bytes, 12, bytes.length - 12, Base64.NO_WRAP)));
        // Captured before finish, since the activity clears pendingFile once the export ends.
        File staged = activity.pendingFile;
        files.finish();
        Intent save = nextRequest(11).intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        assertEquals("application/json", save.getType());
        // The space in the name becomes an underscore in the suggested title.
        assertEquals("my_list.json", save.getStringExtra(Intent.EXTRA_TITLE));

        Uri target = Uri.parse("content://documents/my_list.json");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Writes to this Uri land in the buffer, which is later compared with the input.
        shadowOf(activity.getContentResolver()).registerOutputStream(target, saved);
        shadowOf(activity).receiveResult(save, Activity.RESULT_OK, new Intent().setData(target));
        // Once the dialog exists both steps have run: the copy, then the UI step that aborts the
        // bridge and shows the dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertArrayEquals(bytes, saved.toByteArray());
        assertFalse(staged.exists());
        assertNull(activity.pendingFile);
        assertEquals("Saved my_list.json.", shadowOf(dialog).getMessage().toString());

        // Open sends a VIEW intent for the saved Uri, with its type and a read grant so the viewer
        // may read it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(target, open.getData());
        assertEquals("application/json", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With no viewer to resolve, Open shows a toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Install a PDF or image viewer to open this file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportStagingRules() {
        assertFalse(files.begin("list.html", "text/html"));
        // Slashes and spaces become underscores and the name is cut to 100 characters, so "a_b_"
        // plus 96 x's remains and the .pdf ending is lost.
        assertTrue(files.begin("a b/" + "x".repeat(120) + ".pdf", "application/pdf"));
        assertEquals("a_b_" + "x".repeat(96), activity.pendingFileName);
        // One export at a time.
        File staged = activity.pendingFile;
        assertFalse(files.begin("other.pdf", "application/pdf"));
        // A 45004-character chunk is refused while 45000 is accepted, and the refusal leaves the
        // staged export in place.
        assertFalse(files.chunk("A".repeat(45004)));
        assertTrue(files.chunk("A".repeat(45000)));
        assertTrue(staged.exists());
        // abort may be repeated; the second call has nothing staged to drop.
        files.abort();
        files.abort();
        assertFalse(staged.exists());
        assertNull(activity.pendingFile);
        assertFalse(files.chunk("AAAA"));

        assertTrue(files.begin("list.json", "application/json"));
        // Undecodable Base64 ends the export and drops the staged file.
        assertFalse(files.chunk("not base64!"));
        assertNull(activity.pendingFile);

        assertTrue(files.begin("list.json", "application/json"));
        // This sits 3 bytes under 120 MiB. "AAAA" decodes to 3 bytes and reaches exactly 120 MiB,
        // which is allowed; the next 3 would pass it, so that chunk fails and the export is
        // dropped.
        files.bytesWritten = 120L * 1024 * 1024 - 3;
        assertTrue(files.chunk("AAAA"));
        assertFalse(files.chunk("AAAA"));
        assertNull(activity.pendingFile);
    }

    @Test
    public void exportThatIsNotSavedDropsTheStagedFile() throws InterruptedException {
        byte[] bytes = {1, 2, 3};
        IntentForResult cancelled = export("list.json", bytes);
        File staged = activity.pendingFile;
        // Cancelling the save picker deletes the staged file.
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        assertFalse(staged.exists());
        assertNull(activity.pendingFile);

        Uri target = Uri.parse("content://documents/broken.json");
        // Every write to this Uri throws, so the copy lands in its failure path.
        shadowOf(activity.getContentResolver()).registerOutputStream(target, new OutputStream() {
            @Override public void write(int b) throws IOException { throw new IOException("disk full"); }
        });
        IntentForResult failing = export("broken.json", bytes);
        staged = activity.pendingFile;
        shadowOf(activity).receiveResult(failing.intent, Activity.RESULT_OK, new Intent().setData(target));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not save broken.json.", ShadowToast.getTextOfLatestToast());
        assertFalse(staged.exists());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no picker, finish aborts the export and tells the user instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(files.begin("list.json", "application/json"));
        files.finish();
        assertEquals("No file picker available.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.pendingFile);
    }
}
