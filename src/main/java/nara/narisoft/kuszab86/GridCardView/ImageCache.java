package nara.narisoft.kuszab86.GridCardView;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.google.appinventor.components.runtime.ComponentContainer;

// Keeps the cards' pictures in memory, keyed by String.valueOf(path.hashCode())
public class ImageCache {
    public boolean useStorage = false;
    public boolean fadeImage = false;
    public int cardWidthPx, scaledWidthPx;
    public String loadingPath;

    private final LruCache<String, Bitmap> memory;

    public ImageCache(final ComponentContainer container) {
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

    public void setLoadingImage(final String path) {
        this.loadingPath = path;
    }

    public void clearCache() {
        this.memory.evictAll();
    }

    public void removeCache(final String key) {
        this.memory.remove(key);
    }
}
