/*
 * Fetches one card's picture on a shared pool of three threads and posts it to the main thread.
 * start answers from the memory cache when it can. Otherwise it shows the grid's loading picture
 * and queues run, which first makes sure the loading picture itself is loaded, then reads the
 * card's own picture from storage, a URL, a file or the assets, downsamples it, caches it and
 * shows it. The image's tag holds the path it waits for, so results for a card that has since been
 * rebound are dropped.
 */
package nara.narisoft.kuszab86.GridCardView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Loads one card's picture off the main thread, and sets it on the card's image if that image still waits for it
public class CardLoader implements Runnable {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

    private final GridCardView grid;
    private final ImageView image;
    private final String path, key;
    private final Handler main = new Handler(Looper.getMainLooper());

    public CardLoader(final GridCardView grid, final ImageView image, final String path) {
        this.grid = grid;
        this.image = image;
        this.path = path;
        // The same hash string names both the memory entry and the stored file, so both can be
        // found again from the path alone.
        this.key = String.valueOf(path.hashCode());
        image.setTag(path);
    }

    public void start() {
        final Bitmap bitmap = grid.imageCache.get(key);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
            return;
        }
        image.setImageBitmap(grid.imageCache.loading);
        POOL.execute(this);
    }

    @Override
    public void run() {
        // The lock lets only the first thread load loadingPath; later threads find it null and
        // reuse the bitmap already loaded.
        synchronized (grid.imageCache) {
            if (grid.imageCache.loadingPath != null) {
                grid.imageCache.loading = load(grid.imageCache.loadingPath);
                grid.imageCache.loadingPath = null;
            }
            show(grid.imageCache.loading, false);
        }
        // This load runs outside the lock, so up to three pictures are fetched at once.
        final Bitmap bitmap = load(path);
        if (bitmap != null) {
            grid.imageCache.put(key, bitmap);
        }
        show(bitmap, grid.imageCache.fadeImage);
    }

    private void show(final Bitmap bitmap, final boolean fade) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The tag check drops a result for an image that bind has since given another
                // path, or none.
                if (path.equals(image.getTag())) {
                    image.setImageBitmap(bitmap);
                    if (fade) {
                        image.setAlpha(0f);
                        image.animate().alpha(1f);
                    }
                }
            }
        });
    }

    // A URL, a file path in resolvePath's forms, or an asset name, read from storage first with useStorage;
    // decoded down to about the card's size
    private Bitmap load(final String path) {
        // A name with neither a leading slash nor a colon, such as a.png, gets a "//" prefix
        // before resolvePath.
        final String real = grid.resolvePath(path.startsWith("/") || path.contains(":") ? path : "//" + path);
        final File stored = grid.imageCache.file(String.valueOf(path.hashCode()));
        final boolean storage = grid.imageCache.useStorage;
        try (InputStream in = storage && stored.exists() ? new FileInputStream(stored)
            : real.startsWith("http://") || real.startsWith("https://") ? new URL(real).openStream()
            : real.startsWith("/") ? new FileInputStream(real) : grid.context.getAssets().open(real)) {
            // The bytes are gathered first so that the same data can be both written to storage
            // and decoded.
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            if (storage && !stored.exists()) {
                stored.getParentFile().mkdirs();
                try (OutputStream file = new FileOutputStream(stored)) {
                    out.writeTo(file);
                }
            }
            return decode(out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(final byte[] data) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        final int width = grid.imageCache.cardWidthPx, height = grid.imageCache.scaledWidthPx;
        options.inSampleSize = 1;
        // inSampleSize doubles while the picture, halved once more, still covers the target. For
        // example, a 640x480 picture for a 150 px wide, 100 px high image goes 1, 2, 4 and decodes
        // at 160x120. With a width of 0 the picture decodes at full size.
        while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width
            && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
