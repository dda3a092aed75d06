/*
 * Stand-in for the image compressor that the code calls as image.compress.lib: it scales the
 * picture down to at most 1280 px on its longer side and saves it in the given format.
 */
package image.compress.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {
    private final Bitmap.CompressFormat format;
    private final String destinationDirectoryPath;

    private ImageCompressor(Bitmap.CompressFormat format, String destinationDirectoryPath) {
        this.format = format;
        this.destinationDirectoryPath = destinationDirectoryPath;
    }

    public File compressToFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File out = new File(destinationDirectoryPath, (dot > 0 ? name.substring(0, dot) : name)
                + (format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp"));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(format, 80, stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    public static class CompressorBuilder {
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private String destinationDirectoryPath;

        public CompressorBuilder(Context context) {
            destinationDirectoryPath = context.getCacheDir().getPath();
        }

        public CompressorBuilder setCompressFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public CompressorBuilder setDestinationDirectoryPath(String path) {
            destinationDirectoryPath = path;
            return this;
        }

        public ImageCompressor build() {
            return new ImageCompressor(format, destinationDirectoryPath);
        }
    }
}
