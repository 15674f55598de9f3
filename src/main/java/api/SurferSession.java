package api;

/**
 * Connection settings handed to SurferApiClient; the client keeps none, so this holds nothing.
 */
public final class SurferSession {
}
