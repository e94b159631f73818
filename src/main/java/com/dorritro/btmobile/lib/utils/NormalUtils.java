package com.dorritro.btmobile.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.Utils;
import com.dorritro.btmobile.lib.bean.tools.ScreenBean;
import com.dorritro.btmobile.lib.config.FileConfig;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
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

    /**
     * Whether the text is a finite number ("NaN", "Infinity" and "null" are not).
     */
    public static boolean isNumber(String str) {
        try {
            double d = Double.parseDouble(str);
            return !Double.isNaN(d) && !Double.isInfinite(d);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Rounds to two decimals, half up.
     */
    public static float round2(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    public static float round2(float value) {
        return round2(new BigDecimal(String.valueOf(value)));
    }

    /**
     * Draws the view into a JPEG named &lt;millis&gt;.jpg in {@link FileConfig#getReportDir} of the type
     * (1 battery, 2 cranking, 3 charging, 4 share) and puts its path and FileProvider Uri in the bean.
     */
    public static void saveViewImage(Context context, View view, int type, ScreenBean bean) {
        // drawn straight onto a bitmap: ImageUtils.view2Bitmap's drawing-cache copy comes back recycled under Robolectric
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        File file = new File(FileConfig.INSTANCE.getReportDir(context, type), System.currentTimeMillis() + ".jpg");
        ImageUtils.save(bitmap, file, Bitmap.CompressFormat.JPEG);
        bean.setPath(file.getAbsolutePath());
        bean.setFileUri(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
    }
}
