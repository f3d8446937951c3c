/*
 * Counts references to loaded images, one entry per kind and image id, all kept in the shared
 * GameView.imageCache vector. acquire creates an entry with a count of 1 or adds 1 to it, and
 * release takes 1 away but frees nothing. cleanup then clears the image slot of each entry whose
 * count has reached zero and drops that entry, so images are freed only after both calls.
 */
package game;

public class ImageCache {
    /**
     * kind selects the image array that imageId indexes in cleanup.
     */
    int kind = -1;
    int refCount = 0;
    int imageId = -1;

    static void cleanup() {
        int removed = 0;
        // Sized to the whole cache, enough even if every entry is removed.
        ImageCache[] toRemove = new ImageCache[GameView.imageCache.size()];

        int removeCount = 0;
        for (int idx = 0; idx < GameView.imageCache.size(); idx++) {
            ImageCache entry = (ImageCache) GameView.imageCache.elementAt(idx);
            if (entry.imageId >= 0 && entry.refCount <= 0) {
                // Kinds 1 and 7 share the button arrays and kinds 3 and 8 share actor images; an
                // entry of any other kind is still removed, but no array is cleared.
                switch (entry.kind) {
                    case 0:
                        UiManager.uiImages[entry.imageId] = null;
                        break;
                    case 1:
                    case 7:
                        UiManager.buttonImages[entry.imageId][0] = null;
                        UiManager.buttonImages[entry.imageId][1] = null;
                        break;
                    case 2:
                        UiManager.itemImages[entry.imageId][0] = null;
                        UiManager.itemImages[entry.imageId][1] = null;
                        break;
                    case 3:
                    case 8:
                        GameView.actorImages[entry.imageId] = null;
                        break;
                    case 4:
                        UiManager.buttonRectImages[entry.imageId] = null;
                        break;
                    case 5:
                        UiManager.buttonClipImages[entry.imageId] = null;
                        break;
                    case 6:
                        UiManager.zoomButtonImages[entry.imageId] = null;
                        break;
                }
                toRemove[removeCount] = entry;
                removeCount++;
            }
        }

        // Removal waits until the scan is done, so deleting from the vector does not shift the
        // indexes the loop walks.
        while (removed < removeCount) {
            GameView.imageCache.removeElement(toRemove[removed]);
            removed++;
        }

        System.gc();
    }

    /**
     * Negative ids are ignored; the first acquire of a pair creates its entry with a count of 1.
     */
    static void acquire(int kind, int imageId) {
        if (imageId >= 0) {
            ImageCache entry = find(kind, imageId);
            if (entry == null) {
                entry = new ImageCache();
                entry.kind = kind;
                entry.imageId = imageId;
                entry.refCount = 1;
                GameView.imageCache.addElement(entry);
            } else {
                entry.refCount++;
            }
        }
    }

    /**
     * Linear search that returns the first entry matching both kind and id, or null.
     */
    static ImageCache find(int kind, int imageId) {
        for (int idx = 0; idx < GameView.imageCache.size(); idx++) {
            ImageCache entry = (ImageCache) GameView.imageCache.elementAt(idx);
            if (kind == entry.kind && imageId == entry.imageId) {
                return entry;
            }
        }
        return null;
    }

    static void release(int kind, int imageId) {
        if (imageId >= 0) {
            ImageCache entry = find(kind, imageId);
            // Counts stop at 0; an entry at 0 stays cached until cleanup removes it.
            if (entry != null && entry.refCount > 0) {
                entry.refCount--;
                // The names array covers kinds 0 through 8 for the log line.
                String[] names = {"Icon", "Button", "Item", "Actor ", "Button_Rect", "ButtonClip", "ZoomButton", "ButtonPoint", "Actor "};
                System.out.println("Release : " + names[entry.kind] + "  ImageID = " + entry.imageId + "  AutoCount = " + entry.refCount);
            }
        }
    }
}
