/*
 * Lists the three map display modes: satellite, offline and compass.
 */
package api;

public enum MapMode {
    SATELLITE,
    OFFLINE,
    COMPASS
}
