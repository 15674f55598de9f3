package com.welmetia.arazinavigasyon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import api.GoogleMarkerAction;
import api.MapReadyCallback;
import api.PhotoNote;
import app.kmz.AppSupport;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.FakeMap;

/** J10, J11: photo notes through MainActivity's dialogs, its photo picker and the stand-in map. */
@RunWith(RobolectricTestRunner.class)
public class PhotoNotesTest {
    MainActivity activity;
    final FakeMap fake = new FakeMap();

    @Before
    public void start() throws Exception {
        resetFileProviderRoots();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new MapReadyCallback(activity, 0).onMapReady(fake.map);
    }

    // ---- helpers shared with KmzTest

    // FileProvider caches its roots statically, while Robolectric gives each test a new data dir.
    static void resetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static AlertDialog latest() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void item(int i) {
        latest().getListView().performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    static void button(int which) {
        latest().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(views(((ViewGroup) v).getChildAt(i), type));
        return found;
    }

    // Answers the picker the activity launched last with the file.
    static void pick(Activity a, File f) {
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).clearNextStartedActivities();
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        ShadowLooper.idleMainLooper();
    }

    static List<FakeMap.Rec> tagged(FakeMap fake, String type) {
        return fake.markers().stream().filter(m -> m.tag() instanceof GoogleMarkerAction && ((GoogleMarkerAction) m.tag()).type.equals(type))
                .collect(Collectors.toList());
    }

    File image(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    PhotoNote note(String id) {
        return AppSupport.loadNotes(activity).stream().filter(n -> n.id.equals(id)).findFirst().orElse(null);
    }

    void seed(String... titles) throws Exception {
        File dir = new File(activity.getFilesDir(), "notes");
        dir.mkdirs();
        List<PhotoNote> notes = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            File jpg = new File(dir, titles[i] + ".jpg");
            image(titles[i] + ".png", 8, 8).renameTo(jpg);
            notes.add(new PhotoNote(36.49 + i * 0.001, 36.36, 1000L + i, titles[i], titles[i], jpg.getPath(), ""));
        }
        AppSupport.saveNotes(activity, notes);
        activity.refreshOverlays();
    }

    // ---- tests

    @Test
    public void newNoteIsStoredAsScaledJpegAtTheDialogPositionAndDrawn() throws Exception {
        activity.showPhotoNoteDialog(36.5, 36.4, "Arazi Notu");
        List<EditText> fields = views(latest().getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("Kuyu");
        fields.get(1).setText(" Eski kuyu ");
        button(DialogInterface.BUTTON_POSITIVE);
        pick(activity, image("a.png", 2400, 1200));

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
        assertArrayEquals(new String[]{jpg.getName()}, jpg.getParentFile().list());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpg.getPath(), size);
        assertEquals(2200, size.outWidth);
        assertEquals(1100, size.outHeight);
        assertNull(activity.lastLatitude);
        assertEquals(1, tagged(fake, "note").size());
    }

    @Test
    public void withoutFixOrStoredPositionNothingIsWritten() throws Exception {
        activity.binding.photoNotesButton.performClick();
        item(0);
        assertEquals("Fotoğraflı not için GPS konumu gerekli", ShadowToast.getTextOfLatestToast());
        activity.photoPickerLauncher.launch(new PickVisualMediaRequest.Builder().build());
        pick(activity, image("b.png", 10, 10));
        assertEquals("Fotoğraflı not konumu bulunamadı", ShadowToast.getTextOfLatestToast());
        assertTrue(AppSupport.loadNotes(activity).isEmpty());
        assertFalse(new File(activity.getFilesDir(), "notes").exists());
    }

    @Test
    public void editShareHideAndDeleteChangeWhatIsStoredAndDrawn() throws Exception {
        seed("n1", "n2");
        assertEquals(2, tagged(fake, "note").size());

        activity.showPointActions(note("n1"));
        item(0);
        List<EditText> fields = views(latest().getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("Yeni kuyu");
        fields.get(1).setText("derin");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Yeni kuyu", note("n1").title);
        assertEquals("derin", note("n1").noteText);
        assertTrue(tagged(fake, "note").stream().anyMatch(m -> "Yeni kuyu".equals(m.<MarkerOptions>opt().getTitle())));

        activity.sharePhotoNote(note("n1"));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("derin\n36.490000, 36.360000"));

        activity.showPointActions(note("n1"));
        item(4);
        assertFalse(AppSupport.isNoteVisible(activity, "n1"));
        assertEquals(1, tagged(fake, "note").size());
        activity.binding.photoNotesButton.performClick();
        item(2); // not all shown: show all
        assertEquals(2, tagged(fake, "note").size());

        activity.showPointActions(note("n1"));
        item(2); // the note becomes the target
        assertEquals("n1", activity.target.id);
        File image = new File(note("n1").imagePath);
        activity.showPointActions(note("n1"));
        item(3);
        button(DialogInterface.BUTTON_POSITIVE);
        assertNull(note("n1"));
        assertFalse(image.exists());
        assertNull(activity.target);
        assertEquals(1, tagged(fake, "note").size());
    }

    @Test
    public void deleteSelectedRemovesJustTheCheckedNotes() throws Exception {
        seed("a", "b", "c");
        activity.binding.photoNotesButton.performClick();
        item(3);
        AlertDialog dialog = latest();
        List<CheckBox> boxes = views(dialog.getWindow().getDecorView(), CheckBox.class);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Silinecek fotoğraflı notları seçin", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        boxes.get(0).setChecked(true); // select all, then uncheck "b"
        assertTrue(boxes.stream().allMatch(CheckBox::isChecked));
        boxes.stream().filter(b -> b.getText().toString().startsWith("b\n")).findFirst().get().setChecked(false);
        assertFalse(boxes.get(0).isChecked());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("b"), AppSupport.loadNotes(activity).stream().map(n -> n.id).collect(Collectors.toList()));
        assertArrayEquals(new String[]{"b.jpg"}, new File(activity.getFilesDir(), "notes").list());
        assertEquals("2 fotoğraflı not silindi", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tagged(fake, "note").size());
    }
}
