/*
 * Tests photo notes end to end through MainActivity's dialogs and photo picker, checking both what
 * AppSupport stores and which markers tagged "note" are drawn on FakeMap. Each test launches a
 * fresh activity in @Before. seed writes notes and their image files straight through AppSupport
 * and then redraws the overlays, so the edit, share, hide and delete tests skip the creation flow.
 * Images are solid-colour PNGs of a chosen size, so the tests can check how stored images are
 * scaled.
 */
package com.welmetia.arazinavigasyon;

import static com.welmetia.arazinavigasyon.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.appcompat.app.AlertDialog;
import api.PhotoNote;
import app.kmz.AppSupport;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.FakeMap;

/** Photo notes through MainActivity's dialogs, its photo picker and the stand-in map. */
@RunWith(RobolectricTestRunner.class)
public class PhotoNotesTest {
    MainActivity activity;
    /**
     * One FakeMap is shared with the launched activity so the tests can count the markers it
     * draws.
     */
    final FakeMap fake = new FakeMap();

    @Before
    public void start() throws Exception {
        resetFileProviderRoots();
        activity = launch(fake);
    }

    File image(String name, int width, int height) throws Exception {
        // A solid fill keeps the image content predictable; PNG is lossless, so the quality value
        // of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    PhotoNote note(String id) {
        // Returns null when no stored note has this id, which the delete test uses to confirm
        // removal.
        return AppSupport.loadNotes(activity).stream().filter(n -> n.id.equals(id)).findFirst().orElse(null);
    }

    void seed(String... titles) throws Exception {
        File dir = new File(activity.getFilesDir(), "notes");
        dir.mkdirs();
        List<PhotoNote> notes = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // The image keeps its PNG content under a .jpg name inside the notes folder, which is
            // where the app keeps note images.
            File jpg = new File(dir, titles[i] + ".jpg");
            image(titles[i] + ".png", 8, 8).renameTo(jpg);
            // Each title is passed for both string arguments, so a note's id equals its title;
            // latitudes step by 0.001, so n1 sits at 36.49 and n2 at 36.491, and the share text
            // shows n1's latitude as 36.490000.
            notes.add(new PhotoNote(36.49 + i * 0.001, 36.36, 1000L + i, titles[i], titles[i], jpg.getPath(), ""));
        }
        AppSupport.saveNotes(activity, notes);
        // Overlays are redrawn explicitly because the notes were saved without going through the
        // activity.
        activity.refreshOverlays();
    }

    // ---- tests

    @Test
    public void newNoteIsStoredAsScaledJpegAtTheDialogPositionAndDrawn() throws Exception {
        // The dialog fixes the note's position at 36.5, 36.4 before any photo is chosen.
        activity.showPhotoNoteDialog(36.5, 36.4, "Arazi Notu");
        List<EditText> fields = views(EditText.class);
        fields.get(0).setText("Kuyu");
        // Leading and trailing spaces are entered so the test can check that the stored text is
        // trimmed.
        fields.get(1).setText(" Eski kuyu ");
        ok();
        // The 2400×1200 PNG is stored as a 2200×1100 JPEG, which keeps the 2:1 aspect ratio.
        answer(activity, image("a.png", 2400, 1200));

        List<PhotoNote> notes = AppSupport.loadNotes(activity);
        assertEquals(1, notes.size());
        PhotoNote n = notes.get(0);
        assertEquals("Kuyu", n.title);
        assertEquals("Eski kuyu", n.noteText);
        assertEquals(36.5, n.latitude, 0);
        assertEquals(36.4, n.longitude, 0);
        File jpg = new File(n.imagePath);
        assertEquals(new File(activity.getFilesDir(), "notes"), jpg.getParentFile());
        assertTrue(jpg.getName().endsWith(".jpg"));
        // The notes folder holds only the new JPEG, with no copy of the picked source file.
        assertArrayEquals(new String[]{jpg.getName()}, jpg.getParentFile().list());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpg.getPath(), size);
        assertEquals(2200, size.outWidth);
        assertEquals(1100, size.outHeight);
        // The pending note position is cleared once the note is saved.
        assertNull(activity.noteLatitude);
        assertEquals(1, tagged(fake, "note").size());
    }

    @Test
    public void withoutFixOrStoredPositionNothingIsWritten() throws Exception {
        activity.binding.photoNotesButton.performClick();
        pick(0);
        assertEquals("Fotoğraflı not için GPS konumu gerekli", ShadowToast.getTextOfLatestToast());
        // Launching the picker directly means no position is stored, so the answer writes nothing
        // and the notes folder is never created.
        activity.photoPickerLauncher.launch(new PickVisualMediaRequest.Builder().build());
        answer(activity, image("b.png", 10, 10));
        assertEquals("Fotoğraflı not konumu bulunamadı", ShadowToast.getTextOfLatestToast());
        assertTrue(AppSupport.loadNotes(activity).isEmpty());
        assertFalse(new File(activity.getFilesDir(), "notes").exists());
    }

    @Test
    public void editShareHideAndDeleteChangeWhatIsStoredAndDrawn() throws Exception {
        seed("n1", "n2");
        assertEquals(2, tagged(fake, "note").size());

        activity.showPointActions(note("n1"));
        pick(0);
        List<EditText> fields = views(EditText.class);
        fields.get(0).setText("Yeni kuyu");
        fields.get(1).setText("derin");
        ok();
        assertEquals("Yeni kuyu", note("n1").title);
        assertEquals("derin", note("n1").noteText);
        // The marker is redrawn with the edited title, not merely updated in storage.
        assertTrue(tagged(fake, "note").stream().anyMatch(m -> "Yeni kuyu".equals(m.<MarkerOptions>opt().getTitle())));

        activity.sharePhotoNote(note("n1"));
        // The started activity is a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
        // The share text puts the note text, a newline and then the coordinates with six decimals,
        // so 36.49 becomes 36.490000.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("derin\n36.490000, 36.360000"));

        activity.showPointActions(note("n1"));
        pick(4);
        assertFalse(AppSupport.isNoteVisible(activity, "n1"));
        // A hidden note stays stored but its marker is no longer drawn.
        assertEquals(1, tagged(fake, "note").size());
        activity.binding.photoNotesButton.performClick();
        pick(2); // not all shown: show all
        assertEquals(2, tagged(fake, "note").size());

        activity.showPointActions(note("n1"));
        pick(2); // the note becomes the target
        assertEquals("n1", activity.target.id);
        File image = new File(note("n1").imagePath);
        activity.showPointActions(note("n1"));
        // Deleting asks for confirmation; it then removes the note and its image, and clears the
        // target because this note was the target.
        pick(3);
        ok();
        assertNull(note("n1"));
        assertFalse(image.exists());
        assertNull(activity.target);
        assertEquals(1, tagged(fake, "note").size());
    }

    @Test
    public void deleteSelectedRemovesJustTheCheckedNotes() throws Exception {
        seed("a", "b", "c");
        activity.binding.photoNotesButton.performClick();
        pick(3);
        AlertDialog dialog = dialog();
        List<CheckBox> boxes = views(CheckBox.class);
        // Confirming with nothing checked shows a message and leaves the dialog open.
        ok();
        assertEquals("Silinecek fotoğraflı notları seçin", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        boxes.get(0).setChecked(true); // select all, then uncheck "b"
        assertTrue(boxes.stream().allMatch(CheckBox::isChecked));
        // Each row's label starts with the note title followed by a newline, which is how the row
        // for b is found.
        boxes.stream().filter(b -> b.getText().toString().startsWith("b\n")).findFirst().get().setChecked(false);
        // Unchecking any single row also clears the first box, which selects all.
        assertFalse(boxes.get(0).isChecked());
        ok();
        assertEquals(List.of("b"), AppSupport.loadNotes(activity).stream().map(n -> n.id).collect(Collectors.toList()));
        assertArrayEquals(new String[]{"b.jpg"}, new File(activity.getFilesDir(), "notes").list());
        // The message counts the deleted notes: a and c make 2.
        assertEquals("2 fotoğraflı not silindi", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tagged(fake, "note").size());
    }
}
