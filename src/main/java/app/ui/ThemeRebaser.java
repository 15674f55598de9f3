/*
 * Static helper that calls rebase() on any Resources.Theme passed in.
 */
package app.ui;

import android.content.res.Resources;

public abstract class ThemeRebaser {

    public static void rebase(Resources.Theme theme) {
        theme.rebase();
    }
}
