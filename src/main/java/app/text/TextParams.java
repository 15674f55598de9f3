/*
 * Holds text layout settings, namely a paint, a direction heuristic, a break strategy and a
 * hyphenation frequency, taken either from separate values or from a platform
 * PrecomputedText.Params. equals compares the paint attribute by attribute rather than by
 * identity. Two distinct TextPaint objects with matching size, scale, skew, spacing, feature
 * settings, flags, elegant height, locales and typeface therefore count as equal, and hashCode
 * mixes the same attributes. toString prints these values in braces.
 */
package app.text;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextParams {
    /**
     * The paint is stored by reference, not copied, so later changes to it also change equals and
     * hashCode.
     */
    public final TextPaint paint;

    public final TextDirectionHeuristic textDirection;

    public final int breakStrategy;

    public final int hyphenationFrequency;

    public TextParams(
            TextPaint paint,
            TextDirectionHeuristic textDirection,
            int breakStrategy,
            int hyphenationFrequency) {
        // On API 29+ the platform builder is run with the same values
        if (Build.VERSION.SDK_INT >= 29) {
            TextCompat.buildParams(
                    TextCompat.createParamsBuilder(paint)
                            .setBreakStrategy(breakStrategy)
                            .setHyphenationFrequency(hyphenationFrequency)
                            .setTextDirection(textDirection));
        }
        this.paint = paint;
        this.textDirection = textDirection;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    /**
     * Reads all four values from the platform params, which exist only from API 28.
     */
    public TextParams(PrecomputedText.Params params) {
        this.paint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TextParams)) {
            return false;
        }

        TextParams other = (TextParams) o;
        // Checks run from the two integers through paint metrics, strings, flags and locales to
        // the typeface, and the first mismatch returns false.
        if (breakStrategy != other.breakStrategy
                || hyphenationFrequency != other.hyphenationFrequency) {
            return false;
        }
        // Float fields are compared with !=, so any difference, however small, makes the params
        // unequal.
        if (paint.getTextSize() != other.paint.getTextSize()
                || paint.getTextScaleX() != other.paint.getTextScaleX()
                || paint.getTextSkewX() != other.paint.getTextSkewX()) {
            return false;
        }
        if (paint.getLetterSpacing() != other.paint.getLetterSpacing()
                || !TextUtils.equals(
                        paint.getFontFeatureSettings(), other.paint.getFontFeatureSettings())) {
            return false;
        }
        if (paint.getFlags() != other.paint.getFlags()) {
            return false;
        }
        if (paint.isElegantTextHeight() != other.paint.isElegantTextHeight()) {
            return false;
        }
        if (!paint.getTextLocales().equals(other.paint.getTextLocales())) {
            return false;
        }
        // Typefaces match when both are null or when equals says so.
        if (paint.getTypeface() == null) {
            if (other.paint.getTypeface() != null) {
                return false;
            }
        } else if (!paint.getTypeface().equals(other.paint.getTypeface())) {
            return false;
        }
        // The direction heuristic is compared by identity, so only the same instance matches.
        return textDirection == other.textDirection;
    }

    @Override
    public int hashCode() {
        // Every value hashed here is also compared in equals, so equal params get equal hashes;
        // feature settings count in equals but not in the hash.
        return Objects.hash(
                paint.getTextSize(),
                paint.getTextScaleX(),
                paint.getTextSkewX(),
                paint.getLetterSpacing(),
                paint.getFlags(),
                paint.getTextLocales(),
                paint.getTypeface(),
                paint.isElegantTextHeight(),
                textDirection,
                breakStrategy,
                hyphenationFrequency);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("textSize=").append(paint.getTextSize());
        sb.append(", textScaleX=").append(paint.getTextScaleX());
        sb.append(", textSkewX=").append(paint.getTextSkewX());
        sb.append(", letterSpacing=").append(paint.getLetterSpacing());
        sb.append(", elegantTextHeight=").append(paint.isElegantTextHeight());
        sb.append(", textLocale=").append(paint.getTextLocales());
        sb.append(", typeface=").append(paint.getTypeface());
        // Font variation settings are printed but play no part in equals or hashCode.
        sb.append(", variationSettings=").append(paint.getFontVariationSettings());
        sb.append(", textDir=").append(textDirection);
        sb.append(", breakStrategy=").append(breakStrategy);
        sb.append(", hyphenationFrequency=").append(hyphenationFrequency);
        sb.append("}");
        return sb.toString();
    }
}
