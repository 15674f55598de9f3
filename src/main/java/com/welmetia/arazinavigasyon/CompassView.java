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

/**
 * Dial is drawn rotated by the device heading so that heading sits at the top.
 */
public final class CompassView extends View {
    public float deviceHeading;
    public final Paint needlePaint;
    public final Paint ringPaint;
    public final Paint accentTextPaint;
    public final Paint textPaint2;
    public Float targetBearing;
    public String targetDistanceText;

    public CompassView(Context context) {
        this(context, null, 2, null);
    }

    public CompassView(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of mask means the attribute set was not supplied and is passed as null.
        this(context, (mask & 2) != 0 ? null : attributeSet);
    }

    public CompassView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Paint paint = new Paint(1);
        paint.setColor(-6642790);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);
        this.ringPaint = paint;
        Paint paint2 = new Paint(1);
        paint2.setColor(-1);
        paint2.setTextAlign(Paint.Align.CENTER);
        paint2.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint2 = paint2;
        Paint paint3 = new Paint(1);
        paint3.setColor(-7623101);
        paint3.setTextAlign(Paint.Align.CENTER);
        paint3.setTypeface(Typeface.DEFAULT_BOLD);
        this.accentTextPaint = paint3;
        Paint paint4 = new Paint(1);
        paint4.setColor(-1727428);
        paint4.setStyle(Paint.Style.FILL);
        this.needlePaint = paint4;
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
        // Wraps into [0, 360) for inputs above -360, e.g. -90 gives 270 and 725 gives 5; Java %
        // keeps the sign, so -400 gives -40.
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
        float width = ((float) getWidth()) / 2.0f;
        float height = ((float) getHeight()) / 2.0f;
        // The dial centre sits 20 px below the view centre, leaving room for the text drawn
        // beneath it.
        float centerY = height + 20.0f;
        float min = ((float) Math.min(getWidth(), getHeight())) * 0.34f;
        Paint paint = this.ringPaint;
        paint.setStrokeWidth(3.0f);
        canvas.drawCircle(width, centerY, min, paint);
        canvas.drawCircle(width, centerY, min * 0.72f, paint);
        Paint paint2 = this.textPaint2;
        paint2.setTextSize(min * 0.08f);
        // Tick marks every 15 degrees, longer ones every 45 degrees
        IntProgression range = new IntRange(0, 359);
        int last = IntProgression.Companion.fromClosedRange(0, range.getLast(), 15).getLast();
        if (last >= 0) {
            int angle = 0;
            while (true) {
                // Canvas angle 0 points right and y grows downward. Subtracting 90 puts bearing 0
                // at the top, increasing bearings run clockwise, and subtracting the heading turns
                // the dial against the device.
                double radians = Math.toRadians(angle - this.deviceHeading - 90.0f);
                float outerX = ((float) Math.cos(radians)) * min + width;
                float outerY = ((float) Math.sin(radians)) * min + centerY;
                // Ticks on multiples of 45 start further in, so they draw longer.
                float tickStart = (angle % 45 == 0 ? 0.88f : 0.94f) * min;
                canvas.drawLine(((float) Math.cos(radians)) * tickStart + width, ((float) Math.sin(radians)) * tickStart + centerY, outerX, outerY, paint);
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
            float floatValue = ((Number) mark.getFirst()).floatValue();
            String label = (String) mark.getSecond();
            double radians2 = Math.toRadians(floatValue - this.deviceHeading - 90.0f);
            float labelRadius = 0.8f * min;
            float labelX = ((float) Math.cos(radians2)) * labelRadius + width;
            float labelY = ((float) Math.sin(radians2)) * labelRadius + centerY;
            // Shifting the baseline down by a third of the text size roughly centres the label on
            // its point.
            float baselineY = paint2.getTextSize() / 3.0f + labelY;
            canvas.drawText(label, labelX, baselineY, Intrinsics.areEqual(label, "K") ? this.accentTextPaint : paint2);
        }
        Float target = this.targetBearing;
        if (target != null) {
            float floatValue2 = target.floatValue();
            // Adding 540 keeps the operand positive. After the -180 below, the net turn is the
            // relative bearing in [-180, 180). For example, target 10 with heading 350 gives 200,
            // a rotation of 20. Target 350 with heading 10 gives 160, a rotation of -20.
            float rotation = ((floatValue2 - this.deviceHeading) + 540.0f) % 360.0f;
            // The rotation is undone by restore() so the centre and distance text stay upright.
            canvas.save();
            canvas.rotate(rotation - 180.0f, width, centerY);
            Path path = new Path();
            path.moveTo(width, centerY - (0.78f * min));
            float wingY = centerY - (0.46f * min);
            // The needle's half-width reuses the label text size (0.08 of the radius), so it must
            // be drawn before the size changes below.
            path.lineTo(width - paint2.getTextSize(), wingY);
            path.lineTo(width, centerY - (0.54f * min));
            path.lineTo(width + paint2.getTextSize(), wingY);
            path.close();
            canvas.drawPath(path, this.needlePaint);
            canvas.restore();
        }
        paint2.setTextSize(min * 0.2f);
        // Zero-padded to three digits, e.g. 7.4 prints "007°". Locale.US fixes the digit
        // characters.
        canvas.drawText(String.format(Locale.US, "%03.0f°", Arrays.copyOf(new Object[]{Float.valueOf(this.deviceHeading)}, 1)), width, centerY + (min * 0.12f), paint2);
        this.accentTextPaint.setTextSize(min * 0.09f);
        canvas.drawText(AppSupport.bearingToCompass(this.deviceHeading), width, centerY + (min * 0.25f), this.accentTextPaint);
        paint2.setTextSize(min * 0.09f);
        canvas.drawText(this.targetDistanceText, width, centerY + (min * 1.28f), paint2);
    }
}
