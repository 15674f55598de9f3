/*
 * An immutable value: all four fields are final and set once by the constructor, which checks none
 * of its arguments.
 */
package api;

/**
 * A started server analysis: job id, credits left after the charge, whether a credit was charged
 * and the job's place in the queue (0 when it runs at once).
 */
public final class AnalysisJob {
    /**
     * Used as given; no format or emptiness rule is applied here.
     */
    public final String id;
    public final int remainingCredits;
    public final boolean charged;
    public final int queuePosition;

    public AnalysisJob(String id, int remainingCredits, boolean charged, int queuePosition) {
        this.id = id;
        this.remainingCredits = remainingCredits;
        this.charged = charged;
        this.queuePosition = queuePosition;
    }
}
