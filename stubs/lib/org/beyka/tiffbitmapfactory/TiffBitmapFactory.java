// Stand-in for the TIFF decoder library (org.beyka.tiffbitmapfactory), which no registry serves:
// it decodes with the JDK's TIFF reader (javax.imageio) into an android Bitmap.
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public final class TiffBitmapFactory {
    private TiffBitmapFactory() {
    }

    public static final class Options {
        // Only the size is read into outWidth/outHeight; decodeFile then returns null.
        public boolean inJustDecodeBounds;
        // Every inSampleSize-th pixel of each row and column is kept (values below 1 count as 1).
        public int inSampleSize = 1;
        // Memory budget of the real decoder; not used here.
        public long inAvailableMemory;
        public int outWidth;
        public int outHeight;
    }

    // Decodes the first image of a TIFF file; null when the file holds no readable image.
    public static Bitmap decodeFile(File file, Options options) {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(in, true, true);
                options.outWidth = reader.getWidth(0);
                options.outHeight = reader.getHeight(0);
                if (options.inJustDecodeBounds) {
                    return null;
                }
                int sample = Math.max(1, options.inSampleSize);
                ImageReadParam param = reader.getDefaultReadParam();
                param.setSourceSubsampling(sample, sample, 0, 0);
                BufferedImage image = reader.read(0, param);
                int width = image.getWidth();
                int height = image.getHeight();
                int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
                options.outWidth = width;
                options.outHeight = height;
                return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
            } finally {
                reader.dispose();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
