/*
 * Registered with ImageDecoder as a header callback, so the target size is chosen from the real
 * dimensions before any pixels are decoded. TextCompat then applies its further settings to the
 * decoder.
 */
package api;

import android.graphics.ImageDecoder;

import app.text.TextCompat;

import kotlin.jvm.internal.Intrinsics;

import kotlin.math.MathKt;

/**
 * Decodes an image scaled down to fit within maxWidth x maxHeight.
 */
public final class ScaledImageDecoder implements ImageDecoder.OnHeaderDecodedListener {
    public final int maxWidth;
    public final int maxHeight;

    public ScaledImageDecoder(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override // android.graphics.ImageDecoder.OnHeaderDecodedListener
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        Intrinsics.checkNotNullParameter(imageDecoder, "decoder");
        Intrinsics.checkNotNullParameter(imageInfo, "info");
        Intrinsics.checkNotNullParameter(source, "<unused var>");
        int width = imageInfo.getSize().getWidth();
        // Zero or negative reported sizes are raised to 1, so the divisions below never divide by
        // zero.
        if (width < 1) {
            width = 1;
        }
        int height = imageInfo.getSize().getHeight();
        if (height < 1) {
            height = 1;
        }
        // Scale down to fit the bounds, never up
        float scale = Math.min(this.maxWidth / (float) width, Math.min(this.maxHeight / (float) height, 1.0f));
        int targetWidth = MathKt.roundToInt(width * scale);
        // Rounding can reach 0 for very thin images, so each side is kept at no less than 1 pixel.
        if (targetWidth < 1) {
            targetWidth = 1;
        }
        int targetHeight = MathKt.roundToInt(scale * height);
        if (targetHeight < 1) {
            targetHeight = 1;
        }
        imageDecoder.setTargetSize(targetWidth, targetHeight);
        TextCompat.configureDecoder(imageDecoder);
    }
}
