package api;

import java.util.Objects;

/**
 * Value class. error and credits may be null and hash as 0. status and message are hashed
 * directly, so they must be non-null.
 */
public final class JobStatus {
    public final String status;
    public final int percent;
    public final String message;
    public final String error;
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
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JobStatus)) {
            return false;
        }
        JobStatus jobStatus = (JobStatus) obj;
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
        // credits is a boxed Integer, so it is compared by value with Objects.equals. == would
        // compare references and can fail for equal values.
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
        int i;
        int i2 = 0;
        // Folds status, percent, message, error, credits, queuePosition in that order with
        // multiplier 31, the same fields equals checks.
        int i3 = ((Integer.hashCode(this.percent) + this.status.hashCode() * 31) * 31 + this.message.hashCode()) * 31;
        if (this.error == null) {
            i = 0;
        } else {
            i = this.error.hashCode();
        }
        i3 = (i + i3) * 31;
        if (this.credits != null) {
            i2 = this.credits.hashCode();
        }

        return Integer.hashCode(this.queuePosition) + (i3 + i2) * 31;
    }

    @Override
    public final String toString() {
        return "JobStatus(status=" + this.status + ", percent=" + this.percent + ", message=" + this.message + ", error=" + this.error + ", credits=" + this.credits + ", queuePosition=" + this.queuePosition + ")";
    }
}
