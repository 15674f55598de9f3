/*
 * Inflates the main screen layout and holds each of its views in a final field, looked up once in
 * the private constructor that inflate calls. Besides stock widgets it binds the app's CompassView
 * and an osmdroid MapView. googleMap is kept only as a plain View, so anything beyond View methods
 * needs a cast by the caller. Every field refers into the same tree under root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welmetia.arazinavigasyon.CompassView;
import com.welmetia.arazinavigasyon.R;

import org.osmdroid.views.MapView;

/**
 * View binding of MainActivity (res/layout/activity_main.xml): each field is the view with the
 * same id.
 */
public final class MainBinding {
    public final View root;
    public final TextView locationText;
    public final TextView targetText;
    public final View mainPanel;
    public final View sidePanel;
    public final View compassPanel;
    public final CompassView compassView;
    public final View googleMap;
    public final MapView mapView;
    public final Button menuButton;
    public final Button trackButton;
    public final Button drawAreaButton;
    public final Button resetViewButton;
    public final Button photoNotesButton;
    public final Button photoListButton;
    public final Button openKmzButton;
    public final Button infoButton;
    public final Button offlineMapsButton;
    public final Button contactButton;
    public final Button helpButton;
    public final Button compassButton;
    public final Button locationHelpButton;
    public final Button mapToolsButton;
    public final Button displayButton;
    public final Button savedLocationsButton;
    public final Button deleteLocationsButton;
    public final Button carButton;
    public final Button voiceAlertButton;
    public final Button compassDisplayButton;

    /**
     * Lookups run in declaration order against root. A view whose class differs from its field's
     * declared type, such as compassView or mapView, throws ClassCastException during
     * construction. An id missing from the layout leaves that field null.
     */
    private MainBinding(View root) {
        this.root = root;
        locationText = root.findViewById(R.id.locationText);
        targetText = root.findViewById(R.id.targetText);
        mainPanel = root.findViewById(R.id.mainPanel);
        sidePanel = root.findViewById(R.id.sidePanel);
        compassPanel = root.findViewById(R.id.compassPanel);
        compassView = root.findViewById(R.id.compassView);
        googleMap = root.findViewById(R.id.googleMap);
        mapView = root.findViewById(R.id.mapView);
        menuButton = root.findViewById(R.id.menuButton);
        trackButton = root.findViewById(R.id.trackButton);
        drawAreaButton = root.findViewById(R.id.drawAreaButton);
        resetViewButton = root.findViewById(R.id.resetViewButton);
        photoNotesButton = root.findViewById(R.id.photoNotesButton);
        photoListButton = root.findViewById(R.id.photoListButton);
        openKmzButton = root.findViewById(R.id.openKmzButton);
        infoButton = root.findViewById(R.id.infoButton);
        offlineMapsButton = root.findViewById(R.id.offlineMapsButton);
        contactButton = root.findViewById(R.id.contactButton);
        helpButton = root.findViewById(R.id.helpButton);
        compassButton = root.findViewById(R.id.compassButton);
        locationHelpButton = root.findViewById(R.id.locationHelpButton);
        mapToolsButton = root.findViewById(R.id.mapToolsButton);
        displayButton = root.findViewById(R.id.displayButton);
        savedLocationsButton = root.findViewById(R.id.savedLocationsButton);
        deleteLocationsButton = root.findViewById(R.id.deleteLocationsButton);
        carButton = root.findViewById(R.id.carButton);
        voiceAlertButton = root.findViewById(R.id.voiceAlertButton);
        compassDisplayButton = root.findViewById(R.id.compassDisplayButton);
    }

    /**
     * The view tree is built with no parent and attachToRoot false, so nothing is on screen until
     * the caller installs root. Since there is no parent, the root element's layout parameters are
     * not applied. Each call returns a new, independent tree.
     */
    public static MainBinding inflate(LayoutInflater inflater) {
        return new MainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }
}
