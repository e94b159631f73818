/*
 * Pairs an Android Uri with a path string; the two are set and read independently, and nothing
 * keeps them in step.
 */
package com.dorritro.btmobile.lib.bean.tools;

import android.net.Uri;

public class ScreenBean {
    private Uri fileUri;
    private String path;

    public Uri getFileUri() {
        return fileUri;
    }

    public String getPath() {
        return path;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
