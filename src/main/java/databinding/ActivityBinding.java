/*
 * Inflates the SurferDat screen layout once and keeps a direct reference to each of its views, so
 * the activity can use them without repeated lookups. The only way to get an instance is inflate,
 * which builds the whole view tree and resolves every field in the private constructor. The fields
 * never change afterwards.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmetia.arazinavigasyon.R;

/**
 * View binding of SurferDatActivity (res/layout/activity_surfer_dat.xml): each field is the view
 * with the same id.
 */
public final class ActivityBinding {
    public final View root;
    public final TextView creditText;
    public final TextView statusText;
    public final EditText latInput;
    public final EditText lonInput;
    public final Button saveCenterButton;
    public final Button useCenterButton;
    public final Button showCenterButton;
    public final Button savedCenterButton;
    public final LinearLayout centerList;
    public final EditText headingInput;
    public final Button doorModeButton;
    public final Button scanButton;
    public final Button datSaveButton;
    public final Button datShareButton;
    public final Button analyzeButton;
    public final ProgressBar analysisProgress;
    public final TextView analysisStatusText;
    public final Button licenseButton;

    /**
     * Each findViewById is generic, so a view whose class differs from the field's type throws
     * ClassCastException here. An id absent from the layout leaves its field null, with no error.
     */
    private ActivityBinding(View root) {
        this.root = root;
        creditText = root.findViewById(R.id.creditText);
        statusText = root.findViewById(R.id.statusText);
        latInput = root.findViewById(R.id.latInput);
        lonInput = root.findViewById(R.id.lonInput);
        saveCenterButton = root.findViewById(R.id.saveCenterButton);
        useCenterButton = root.findViewById(R.id.useCenterButton);
        showCenterButton = root.findViewById(R.id.showCenterButton);
        savedCenterButton = root.findViewById(R.id.savedCenterButton);
        centerList = root.findViewById(R.id.centerList);
        headingInput = root.findViewById(R.id.headingInput);
        doorModeButton = root.findViewById(R.id.doorModeButton);
        scanButton = root.findViewById(R.id.scanButton);
        datSaveButton = root.findViewById(R.id.datSaveButton);
        datShareButton = root.findViewById(R.id.datShareButton);
        analyzeButton = root.findViewById(R.id.analyzeButton);
        analysisProgress = root.findViewById(R.id.analysisProgress);
        analysisStatusText = root.findViewById(R.id.analysisStatusText);
        licenseButton = root.findViewById(R.id.licenseButton);
    }

    /**
     * The tree is inflated without a parent and is not attached, so nothing shows until a caller
     * installs root, for example with setContentView. With no parent, the root element's layout
     * parameters are not resolved against anything.
     */
    public static ActivityBinding inflate(LayoutInflater inflater) {
        return new ActivityBinding(inflater.inflate(R.layout.activity_surfer_dat, null, false));
    }
}
