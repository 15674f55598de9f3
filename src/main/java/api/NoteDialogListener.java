/*
 * Dialog button handler that records a photo note's title, description and position on the main
 * activity and then opens the system photo picker. The values are stored before the launch, so
 * code that handles the picked image can read them from the activity.
 */
package api;

import android.content.DialogInterface;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;

import com.welmetia.arazinavigasyon.MainActivity;

import kotlin.text.StringsKt;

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
    public final void onClick(DialogInterface dialog, int which) {
        // The title is trimmed, and an empty or whitespace-only entry becomes the default title
        // Arazi Notu.
        String title = StringsKt.trim(this.titleInput.getText().toString()).toString();
        if (StringsKt.isBlank(title)) {
            title = "Arazi Notu";
        }
        MainActivity mainActivity = this.activity;
        mainActivity.noteTitle = title;
        // The trimmed description is stored in noteDescription. An empty string is kept as is, not
        // replaced.
        mainActivity.noteDescription = StringsKt.trim(this.descriptionInput.getText().toString()).toString();
        // The coordinates are stored as non-null boxed values; the photo branch of MainMapListener
        // uses them in preference to the current location.
        mainActivity.noteLatitude = Double.valueOf(this.latitude);
        mainActivity.noteLongitude = Double.valueOf(this.longitude);
        PickVisualMedia.ImageOnly selectedMediaType = PickVisualMedia.ImageOnly.INSTANCE;
        PickVisualMedia.ImageAndVideo defaultMediaType = PickVisualMedia.ImageAndVideo.INSTANCE;
        if (Build.VERSION.SDK_INT >= 33 || (Build.VERSION.SDK_INT >= 30 && SdkExtensions.getExtensionVersion(30) >= 2)) {
            MediaStore.getPickImagesMaxLimit();
        }
        PickVisualMedia.DefaultTab.PhotosTab requestOption = PickVisualMedia.DefaultTab.PhotosTab.INSTANCE;
        if (Build.VERSION.SDK_INT >= 33 || (Build.VERSION.SDK_INT >= 30 && SdkExtensions.getExtensionVersion(30) >= 2)) {
            MediaStore.getPickImagesMaxLimit();
        }
        PickVisualMediaRequest.Builder request = new PickVisualMediaRequest.Builder();
        request.setMediaType(defaultMediaType);
        if (Build.VERSION.SDK_INT >= 33 || (Build.VERSION.SDK_INT >= 30 && SdkExtensions.getExtensionVersion(30) >= 2)) {
            MediaStore.getPickImagesMaxLimit();
        }
        // The builder first got image-and-video as its media type; this later setMediaType call
        // replaces it, so the built request asks for images only.
        request.setMediaType(selectedMediaType);
        // The picker opens on its photos tab, and the built request is passed to the activity's
        // photoPickerLauncher.
        request.setDefaultTab(requestOption);
        mainActivity.photoPickerLauncher.launch(request.build());
    }
}
