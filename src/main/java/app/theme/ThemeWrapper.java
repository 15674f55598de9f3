package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeWrapper {
    public static final int[] THEME_ATTRS = {android.R.attr.theme, 2130904208};
    public static final int[] THEME_OVERLAY_ATTRS = {2130903838};

    // Wraps the context with the overlay theme from the attributes, unless it already carries that theme.
    public static Context wrap(
        Context context,
        AttributeSet attrs,
        int defStyleAttr,
        int defStyleRes
    ) {
        // Only the overlay attribute is read here; android:theme is resolved separately below,
        // after the wrapper exists.
        TypedArray overlayAttrs = context.obtainStyledAttributes(
            attrs,
            THEME_OVERLAY_ATTRS,
            defStyleAttr,
            defStyleRes
        );
        int themeResId = overlayAttrs.getResourceId(0, 0);
        // The TypedArray is recycled as soon as the id is read, so neither return path holds on to
        // it.
        overlayAttrs.recycle();

        boolean wrapped = context instanceof ContextThemeWrapper
            && ((ContextThemeWrapper) context).getThemeResId() == themeResId;
        // A resource id of 0 means no overlay is set. Returning the same context when it is a
        // ContextThemeWrapper whose theme id already equals this id keeps nested calls from stacking identical wrappers.
        if (themeResId == 0 || wrapped) {
            return context;
        }

        ContextThemeWrapper overlayContext = new ContextThemeWrapper(context, themeResId);
        TypedArray baselineAttrs = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int resolvedThemeResId = baselineAttrs.getResourceId(0, 0);
        int attributeThemeResId = baselineAttrs.getResourceId(1, 0);
        baselineAttrs.recycle();
        // android:theme (index 0) wins; the second attribute is only used when the first resolves
        // to 0.
        if (resolvedThemeResId == 0) {
            resolvedThemeResId = attributeThemeResId;
        }
        if (resolvedThemeResId != 0) {
            // Applied with force so these values override what the overlay set.
            overlayContext.getTheme().applyStyle(resolvedThemeResId, true);
        }
        return overlayContext;
    }
}
