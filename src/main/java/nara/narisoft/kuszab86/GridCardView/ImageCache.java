/*
 * Holds the grid's pictures in an LRU memory cache and names their files, for CardLoader, in a
 * GridCardView folder on external storage. It also carries the loading picture and the sizes and
 * flags that the loaders and CardItem read.
 */
package nara.narisoft.kuszab86.GridCardView;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import com.google.appinventor.components.runtime.ComponentContainer;

import java.io.File;

// Keeps the cards' pictures in memory, and with useStorage in a folder on external storage, keyed by String.valueOf(path.hashCode())
public class ImageCache {
    public boolean useStorage = false;
    public boolean fadeImage = false;
    public int cardWidthPx, scaledWidthPx;
    public String loadingPath;
    public Bitmap loading;

    private final LruCache<String, Bitmap> memory;
    private final File folder = new File(Environment.getExternalStorageDirectory(), "GridCardView");

    public ImageCache(final ComponentContainer container) {
        // The limit is in bytes, an eighth of the heap the runtime may use, because sizeOf counts
        // each bitmap's byte count; past that limit, the least recently used pictures are evicted.
        this.memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(final String key, final Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public Bitmap get(final String key) {
        return this.memory.get(key);
    }

    public void put(final String key, final Bitmap bitmap) {
        this.memory.put(key, bitmap);
    }

    public File file(final String key) {
        return new File(this.folder, key);
    }

    // The placeholder that every card's image shows until its own picture arrives, loaded once
    public void setLoadingImage(final String path) {
        // Clearing loading makes the next CardLoader run load the new path.
        this.loadingPath = path;
        this.loading = null;
    }

    public void clearCache() {
        this.memory.evictAll();
        final File[] files = this.folder.listFiles();
        // listFiles gives null when the folder does not exist, and the loop's test covers that
        // case.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    public void removeCache(final String key) {
        this.memory.remove(key);
        file(key).delete();
    }
}
