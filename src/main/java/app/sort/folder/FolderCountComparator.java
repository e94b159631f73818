package app.sort.folder;

import com.luck.picture.lib.entity.LocalMediaFolder;

import java.util.Comparator;

/**
 * The type Folder count comparator.
 */
public final class FolderCountComparator implements Comparator<LocalMediaFolder> {

    /**
     * Holds no state, so this one shared instance can be used for every sort.
     */
    public static final FolderCountComparator INSTANCE = new FolderCountComparator();

    /**
     * Compare int.
     *
     * @param folder1 the folder 1
     * @param folder2 the folder 2
     * @return the int
     */
    @Override
    public int compare(LocalMediaFolder folder1, LocalMediaFolder folder2) {
        int result = 0;
        if (folder1.getData() != null && folder2.getData() != null) {
            // Arguments are swapped, so larger folder counts sort first; if either folder has no data, the
            // pair compares as 0.
            result = Integer.compare(folder2.getFolderTotalNum(), folder1.getFolderTotalNum());
        }
        return result;
    }
}
