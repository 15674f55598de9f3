/*
 * Immutable snapshot of a job's state: status text, percent, message, optional error, optional
 * credit count and queue position, with value equality, hashing and a string form.
 */
package api;

import java.util.Objects;

public final class JobStatus {
    public final String status;
    public final int percent;
    public final String message;
    public final String error;
    /**
     * Boxed so that it can be null; equals and hashCode both handle the null case explicitly.
     */
    public final Integer credits;
    public final int queuePosition;

    public JobStatus(String status, int percent, String message, String error, Integer credits, int queuePosition) {
        this.status = status;
        this.percent = percent;
        this.message = message;
        this.error = error;
        this.credits = credits;
        this.queuePosition = queuePosition;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof JobStatus)) {
            return false;
        }
        JobStatus jobStatus = (JobStatus) other;
        // All six fields must match; the string fields and credits use Objects.equals, so null
        // equals null.
        if (!Objects.equals(this.status, jobStatus.status)) {
            return false;
        }
        if (this.percent != jobStatus.percent) {
            return false;
        }
        if (!Objects.equals(this.message, jobStatus.message)) {
            return false;
        }
        if (!Objects.equals(this.error, jobStatus.error)) {
            return false;
        }
        if (!Objects.equals(this.credits, jobStatus.credits)) {
            return false;
        }
        if (this.queuePosition != jobStatus.queuePosition) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int errorHash;
        int creditsHash = 0;
        // status and message are hashed directly and must be non-null; error and credits may be
        // null and then add 0.
        int hash = ((Integer.hashCode(this.percent) + this.status.hashCode() * 31) * 31 + this.message.hashCode()) * 31;
        if (this.error == null) {
            errorHash = 0;
        } else {
            errorHash = this.error.hashCode();
        }
        hash = (errorHash + hash) * 31;
        if (this.credits != null) {
            creditsHash = this.credits.hashCode();
        }

        // The final hash follows field order: ((((status*31 + percent)*31 + message)*31 +
        // error)*31 + credits)*31 + queuePosition.
        return Integer.hashCode(this.queuePosition) + (hash + creditsHash) * 31;
    }

    @Override
    public final String toString() {
        return "JobStatus(status=" + this.status + ", percent=" + this.percent + ", message=" + this.message + ", error=" + this.error + ", credits=" + this.credits + ", queuePosition=" + this.queuePosition + ")";
    }
}
