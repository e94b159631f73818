package app.sort.folder;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.Comparator;

/**
 * The type Media time comparator.
 */
public final class MediaTimeComparator implements Comparator<LocalMedia> {

    public static final MediaTimeComparator INSTANCE = new MediaTimeComparator();

    /**
     * Compare int.
     *
     * @param lhs the lhs
     * @param rhs the rhs
     * @return the int
     */
    @Override
    public int compare(LocalMedia lhs, LocalMedia rhs) {
        // Arguments are swapped, so newer media come first (descending).
        return Long.compare(rhs.getDateAddedTime(), lhs.getDateAddedTime());
    }
}
