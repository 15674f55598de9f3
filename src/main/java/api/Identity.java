/*
 * Holds a device identity as five strings: device id, device name, PEM public key, package name
 * and app signature hash, compared field by field.
 */
package api;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class Identity {

    public final String deviceId;

    public final String deviceName;

    public final String publicKeyPem;

    public final String packageName;

    public final String appSignatureSha256;

    /**
     * packageName is the only argument not null-checked. A null value is handled by
     * Intrinsics.areEqual in equals and by Objects.hashCode, where it adds 0.
     */
    public Identity(String deviceId, String deviceName, String publicKeyPem, String packageName, String appSignatureSha256) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(deviceName, "deviceName");
        Intrinsics.checkNotNullParameter(publicKeyPem, "publicKeyPem");
        Intrinsics.checkNotNullParameter(appSignatureSha256, "appSignatureSha256");
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.publicKeyPem = publicKeyPem;
        this.packageName = packageName;
        this.appSignatureSha256 = appSignatureSha256;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Identity)) {
            return false;
        }
        Identity other = (Identity) obj;
        if (!Intrinsics.areEqual(this.deviceId, other.deviceId)) {
            return false;
        }
        if (Intrinsics.areEqual(this.deviceName, other.deviceName) && Intrinsics.areEqual(this.publicKeyPem, other.publicKeyPem) && Intrinsics.areEqual(this.packageName, other.packageName)) {
            return Intrinsics.areEqual(this.appSignatureSha256, other.appSignatureSha256);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Chains the fields with the multiplier 31 in the order deviceId, deviceName,
        // publicKeyPem, packageName, appSignatureSha256. The last field is added without a final
        // multiply.
        int deviceIdHash = this.deviceId.hashCode() * 31;
        int deviceNameHash = (deviceIdHash + Objects.hashCode(this.deviceName)) * 31;
        int keyHash = (deviceNameHash + Objects.hashCode(this.publicKeyPem)) * 31;
        return this.appSignatureSha256.hashCode() + (keyHash + Objects.hashCode(this.packageName)) * 31;
    }

    @Override
    public final String toString() {
        // The output includes the full PEM key text and signature hash, so anything that logs an
        // Identity logs both.
        return new StringBuilder("Identity(deviceId=").append(this.deviceId).append(", deviceName=").append(this.deviceName)
                .append(", publicKeyPem=").append(this.publicKeyPem).append(", packageName=").append(this.packageName).append(", appSignatureSha256=")
                .append(this.appSignatureSha256).append(")").toString();
    }
}
