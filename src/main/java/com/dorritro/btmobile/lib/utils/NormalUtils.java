package com.dorritro.btmobile.lib.utils;

import android.content.Context;
import android.location.LocationManager;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 常用的一些工具方法。
 * Some common tool methods.
 */
public class NormalUtils {

    /**
     * 获取指定文件夹内所有文件名，递归
     * Gets all of the file names under the specify folder, recursively
     *
     * @param dir     需要遍历的文件夹 folder to be traversed
     * @param listOut 遍历到的文件名都存放在这 the file names are stored in here
     */
    public static void listFilesRecursive(String dir, ArrayList<String> listOut) {
        File currPath = new File(dir);

        // A missing path or a plain file adds nothing; a null from list() or listFiles() is
        // skipped.
        if (currPath.isDirectory()) {
            File[] filesInDir = currPath.listFiles();
            String[] files = currPath.list();
            if (null != files) {
                // Adds bare names, not paths, so the same name in two folders appears twice and
                // the caller cannot tell which folder it came from.
                listOut.addAll(Arrays.asList(files));
            }

            if (null != filesInDir) {
                for (File file : filesInDir) {
                    if (file.isDirectory()) {
                        listFilesRecursive(file.getAbsolutePath(), listOut);
                    }
                }
            }
        }
    }


    /**
     * Whether the location service (GPS or network) is switched on; Bluetooth scans need it.
     */
    public static boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
