/*
 * Runs the tap action of an osmdroid marker that addMarker creates.
 */
package callback;

/**
 * An action run when a map marker is tapped.
 */
public interface ActionCallback {
    void onAction();
}
