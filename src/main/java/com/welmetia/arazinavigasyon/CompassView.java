/*
 * Draws a compass dial that turns with the device: two rings, tick marks, eight direction labels,
 * a needle toward an optional target bearing, and heading and distance text. Each setter stores
 * its value and calls invalidate(), so every change leads to a redraw. onDraw recomputes all
 * geometry from the current view size on each pass. Every dial position is offset by the device
 * heading, so the direction the device faces sits at the top.
 */
package com.welmetia.arazinavigasyon;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.kmz.AppSupport;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

public final class CompassView extends View {
    /**
     * Stays in [0, 360) through the setter, provided inputs are at least -360.
     */
    public float deviceHeading;
    public final Paint needlePaint;
    public final Paint ringPaint;
    public final Paint accentTextPaint;
    public final Paint labelPaint;
    public Float targetBearing;
    public String targetDistanceText;

    public CompassView(Context context) {
        this(context, null, 2, null);
    }

    /**
     * Bit 2 of mask replaces attributeSet with null; the context-only constructor passes mask 2,
     * so it ends up with no attributes.
     */
    public CompassView(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet);
    }

    public CompassView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(-6642790);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3.0f);
        this.ringPaint = ringPaint;
        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(-1);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.labelPaint = labelPaint;
        Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setColor(-7623101);
        accentPaint.setTextAlign(Paint.Align.CENTER);
        accentPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.accentTextPaint = accentPaint;
        Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setColor(-1727428);
        needlePaint.setStyle(Paint.Style.FILL);
        this.needlePaint = needlePaint;
        // Placeholder text shown until a distance is set.
        this.targetDistanceText = "Hedef seçilmedi";
    }

    public final float getDeviceHeading() {
        return this.deviceHeading;
    }

    public final Float getTargetBearing() {
        return this.targetBearing;
    }

    public final String getTargetDistanceText() {
        return this.targetDistanceText;
    }

    public final void setDeviceHeading(float heading) {
        // Adding 360 before the remainder wraps negatives: -10 gives 350 and 370 gives 10. Java's
        // remainder keeps the dividend's sign, so inputs below -360 stay negative.
        this.deviceHeading = (heading + 360.0f) % 360.0f;
        invalidate();
    }

    public final void setTargetBearing(Float bearing) {
        this.targetBearing = bearing;
        invalidate();
    }

    public final void setTargetDistanceText(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.targetDistanceText = value;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        canvas.drawColor(-15723503);
        float centerX = ((float) getWidth()) / 2.0f;
        float viewCenterY = ((float) getHeight()) / 2.0f;
        // The dial sits 20 pixels below the view's centre, and its radius is 34% of the smaller
        // side; a 1000 by 800 view gives centre (500, 420) and radius 272.
        float centerY = viewCenterY + 20.0f;
        float radius = ((float) Math.min(getWidth(), getHeight())) * 0.34f;
        Paint ringPaint = this.ringPaint;
        ringPaint.setStrokeWidth(3.0f);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
        canvas.drawCircle(centerX, centerY, radius * 0.72f, ringPaint);
        Paint labelPaint = this.labelPaint;
        labelPaint.setTextSize(radius * 0.08f);
        // Tick marks every 15 degrees, longer ones every 45 degrees
        IntProgression range = new IntRange(0, 359);
        // The largest multiple of 15 not above 359 is 345, so the loop draws 24 ticks from 0 to
        // 345 and stops after the one equal to last.
        int last = IntProgression.Companion.fromClosedRange(0, range.getLast(), 15).getLast();
        if (last >= 0) {
            int angle = 0;
            while (true) {
                // Subtracting the heading turns the dial against the device, and the -90 moves 0°
                // from the right-hand x axis to the top because screen y grows downward. With
                // heading 90, the tick at 90 lands at -90°, straight up.
                double radians = Math.toRadians(angle - this.deviceHeading - 90.0f);
                float outerX = ((float) Math.cos(radians)) * radius + centerX;
                float outerY = ((float) Math.sin(radians)) * radius + centerY;
                // Ticks on multiples of 45 start at 88% of the radius and the rest at 94%; all of
                // them end on the outer ring.
                float tickStart = (angle % 45 == 0 ? 0.88f : 0.94f) * radius;
                canvas.drawLine(((float) Math.cos(radians)) * tickStart + centerX, ((float) Math.sin(radians)) * tickStart + centerY, outerX, outerY, ringPaint);
                if (angle == last) {
                    break;
                }
                angle += 15;
            }
        }
        Pair[] marks = new Pair[]{new Pair(Float.valueOf(0.0f), "K"), new Pair(Float.valueOf(45.0f), "KD"), new Pair(Float.valueOf(90.0f), "D"), new Pair(Float.valueOf(135.0f), "GD"), new Pair(Float.valueOf(180.0f), "G"), new Pair(Float.valueOf(225.0f), "GB"), new Pair(Float.valueOf(270.0f), "B"), new Pair(Float.valueOf(315.0f), "KB")};
        Iterator iterator = CollectionsKt.listOf(marks).iterator();
        while (iterator.hasNext()) {
            Pair mark = (Pair) iterator.next();
            float markBearing = ((Number) mark.getFirst()).floatValue();
            String label = (String) mark.getSecond();
            double labelRadians = Math.toRadians(markBearing - this.deviceHeading - 90.0f);
            float labelRadius = 0.8f * radius;
            float labelX = ((float) Math.cos(labelRadians)) * labelRadius + centerX;
            float labelY = ((float) Math.sin(labelRadians)) * labelRadius + centerY;
            // Lowering the baseline by a third of the text size roughly centres the glyphs on the
            // computed point.
            float baselineY = labelPaint.getTextSize() / 3.0f + labelY;
            canvas.drawText(label, labelX, baselineY, Intrinsics.areEqual(label, "K") ? this.accentTextPaint : labelPaint);
        }
        Float target = this.targetBearing;
        if (target != null) {
            float bearing = target.floatValue();
            // Adding 540 and then rotating by 180 less maps bearing minus heading into [-180,
            // 180): bearing 30 with heading 350 gives 220, so the canvas turns 40° clockwise.
            float rotation = ((bearing - this.deviceHeading) + 540.0f) % 360.0f;
            // save and restore limit the rotation to the needle, so the text drawn afterwards
            // stays upright.
            canvas.save();
            canvas.rotate(rotation - 180.0f, centerX, centerY);
            Path path = new Path();
            // The needle is drawn pointing straight up, with its tip at 78% of the radius, a notch
            // at 54% and wings at 46%. Its half-width is the label text size, still 8% of the
            // radius here, so that size must not change before this point.
            path.moveTo(centerX, centerY - (0.78f * radius));
            float wingY = centerY - (0.46f * radius);
            path.lineTo(centerX - labelPaint.getTextSize(), wingY);
            path.lineTo(centerX, centerY - (0.54f * radius));
            path.lineTo(centerX + labelPaint.getTextSize(), wingY);
            path.close();
            canvas.drawPath(path, this.needlePaint);
            canvas.restore();
        }
        labelPaint.setTextSize(radius * 0.2f);
        // The heading appears as a zero-padded whole number in the US locale: 7.4 gives 007°,
        // while 359.6 rounds to 360°.
        canvas.drawText(String.format(Locale.US, "%03.0f°", Arrays.copyOf(new Object[]{Float.valueOf(this.deviceHeading)}, 1)), centerX, centerY + (radius * 0.12f), labelPaint);
        this.accentTextPaint.setTextSize(radius * 0.09f);
        canvas.drawText(AppSupport.bearingToCompass(this.deviceHeading), centerX, centerY + (radius * 0.25f), this.accentTextPaint);
        labelPaint.setTextSize(radius * 0.09f);
        // The distance text sits below the outer ring, at 128% of the radius from the centre.
        canvas.drawText(this.targetDistanceText, centerX, centerY + (radius * 1.28f), labelPaint);
    }
}
