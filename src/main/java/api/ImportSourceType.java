/*
 * Names the two kinds of import source: a KMZ file or an offline map.
 */
package api;

public enum ImportSourceType {
    KMZ,
    OFFLINE_MAP
}
