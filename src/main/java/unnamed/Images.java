/*
 * Caches images by resource path in one static table. load creates an image only on the first
 * request for a path. On IOException it logs the failure and returns null. clearCache empties the
 * table so that later loads read the resources again.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads images by resource path and keeps each one until clearCache.
 */
public final class Images {
    private static Hashtable cache = new Hashtable();

    public static Image load(String path) {
        Image image = (Image) cache.get(path);
        if (image == null) {
            try {
                image = Image.createImage(path);
                // Only successful loads are stored, so a path that failed is tried again on every
                // later call.
                cache.put(path, image);
            } catch (IOException e) {
                Log.log("Images.load():" + path + " " + e.toString());
            }
        }
        return image;
    }

    public static void clearCache() {
        cache.clear();
    }

    public static void drawAnchored(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }
}
