/*
 * Immutable value holder for an account's customer name, credit count, active flag, device name
 * and number of completed analyses, with field-by-field equality, a matching hash and a readable
 * string form.
 */
package api;

import java.util.Objects;

public final class Account {
    public final String customerName;
    public final int credits;
    public final boolean active;
    public final String deviceName;
    public final int analysesCompleted;

    public Account(String customerName, int credits, boolean active, String deviceName, int analysesCompleted) {
        this.customerName = customerName;
        this.credits = credits;
        this.active = active;
        this.deviceName = deviceName;
        this.analysesCompleted = analysesCompleted;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Account)) {
            return false;
        }
        Account account = (Account) other;
        if (!Objects.equals(this.customerName, account.customerName)) {
            return false;
        }
        if (this.credits != account.credits) {
            return false;
        }
        if (this.active != account.active) {
            return false;
        }
        if (!Objects.equals(this.deviceName, account.deviceName)) {
            return false;
        }
        if (this.analysesCompleted != account.analysesCompleted) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields are combined in the same order as equals, as ((((name*31 + credits)*31 +
        // active)*31 + device)*31 + analyses); customerName and deviceName must be non-null here,
        // since their hashCode is called directly.
        return Integer.hashCode(this.analysesCompleted) + ((Boolean.hashCode(this.active) + (Integer.hashCode(this.credits) + this.customerName.hashCode() * 31) * 31) * 31 + this.deviceName.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        return "Account(customerName=" + this.customerName + ", credits=" + this.credits + ", active=" + this.active + ", deviceName=" + this.deviceName + ", analysesCompleted=" + this.analysesCompleted + ")";
    }
}
