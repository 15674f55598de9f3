package api;

import android.content.DialogInterface;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.EditText;

import com.welmetia.arazinavigasyon.MainActivity;

import kotlin.text.StringsKt;

/**
 * Handler for the note dialog's confirm button. It stores the title, description and position on
 * the activity, then launches the photo picker, so those fields must be set before the launch at
 * the end.
 */
public final class NoteDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText titleInput;
    public final EditText descriptionInput;
    public final double latitude;
    public final double longitude;

    public NoteDialogListener(MainActivity activity, EditText titleInput, EditText descriptionInput, double latitude, double longitude) {
        this.activity = activity;
        this.titleInput = titleInput;
        this.descriptionInput = descriptionInput;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        int i2 = MainActivity.REQUEST_CODE;
        // A title that is empty or only whitespace falls back to the fixed default "Arazi Notu".
        String obj = StringsKt.trim(this.titleInput.getText().toString()).toString();
        if (StringsKt.isBlank(obj)) {
            obj = "Arazi Notu";
        }
        MainActivity mainActivity = this.activity;
        mainActivity.noteTitle = obj;
        // The trimmed description is stored in activeMapId. An empty string is kept as is, not
        // replaced.
        mainActivity.activeMapId = StringsKt.trim(this.descriptionInput.getText().toString()).toString();
        // The photo-note result handler reads these coordinates and clears them after saving or
        // failing, so each dialog supplies a fresh position.
        mainActivity.lastLatitude = Double.valueOf(this.latitude);
        mainActivity.lastLongitude = Double.valueOf(this.longitude);
        c.e_2 selectedMediaType = c.e_2.a;
        c.d_2 defaultMediaType = c.d_2.a;
        if (Build.VERSION.SDK_INT >= 33 || (Build.VERSION.SDK_INT >= 30 && L.e_2.a() >= 2)) {
            MediaStore.getPickImagesMaxLimit();
        }
        c.c_2 requestOption = c.c_2.a;
        if (Build.VERSION.SDK_INT >= 33 || (Build.VERSION.SDK_INT >= 30 && L.e_2.a() >= 2)) {
            MediaStore.getPickImagesMaxLimit();
        }
        b.l_2 request = new b.l_2();
        request.a = defaultMediaType;
        if (Build.VERSION.SDK_INT >= 33 || (Build.VERSION.SDK_INT >= 30 && L.e_2.a() >= 2)) {
            MediaStore.getPickImagesMaxLimit();
        }
        request.a = selectedMediaType;
        request.b = requestOption;
        mainActivity.photoPickerLauncher.a(request);
    }
}
