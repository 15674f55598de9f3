/*
 * Decides whether the start of a text reads right-to-left from the first strong directional
 * character among its first count chars. When no character decides, or there is no policy object,
 * it falls back to a stored flag.
 */
package app.text;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class TextDirectionChecker {
    public final Object behavior;
    public final boolean fallback;

    public TextDirectionChecker(ViewBehavior viewBehavior, boolean fallback) {
        this.behavior = viewBehavior;
        this.fallback = fallback;
    }

    public TextDirectionChecker(BottomSheetBehavior bottomSheetBehavior, boolean fallback) {
        this.behavior = bottomSheetBehavior;
        this.fallback = fallback;
    }

    public boolean getFallback() {
        return this.fallback;
    }

    public boolean isRtlText(CharSequence text, int count) {
        // count must lie between 0 and text.length(); for example, "abc" accepts 0 to 3. A null
        // string or an out-of-range count throws.
        if (text == null || count < 0 || text.length() - count < 0) {
            throw new IllegalArgumentException();
        }
        // A missing policy object returns the fallback before any character is read.
        ViewBehavior directionPolicy = (ViewBehavior) this.behavior;
        if (directionPolicy == null) {
            return getFallback();
        }
        // 2: not decided yet, 1: left-to-right, 0: right-to-left
        int direction = 2;
        // The loop stops at the first character that sets a direction; in "12ab" the digits leave
        // it undecided and 'a' makes it left-to-right.
        for (int i = 0; i < count && direction == 2; i++) {
            byte directionality = Character.getDirectionality(text.charAt(i));
            androidx.core.text.TextDirectionHeuristicCompat defaultChecker = androidx.core.text.TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR;
            // Codes are java.lang.Character directionality constants: 0 left-to-right (falling
            // through to direction 1), 1 and 2 right-to-left, 14 and 15 left-to-right embedding or
            // override, 16 and 17 right-to-left embedding or override; all others leave it
            // undecided.
            if (directionality != 0) {
                if (directionality == 1 || directionality == 2) {
                    direction = 0;
                    continue;
                }
                switch (directionality) {
                    case 14:
                    case 15:
                        break;
                    case 16:
                    case 17:
                        direction = 0;
                        continue;
                    default:
                        direction = 2;
                        continue;
                }
            }
            direction = 1;
        }
        // Right-to-left gives true, left-to-right gives false, and undecided, including count 0,
        // gives the fallback.
        if (direction != 0) {
            return direction != 1 ? getFallback() : false;
        }
        return true;
    }
}
