/*
 * Exposes one read-only string from an upload reply. Nothing in the class sets it, so it stays
 * null until filled from outside.
 */
package com.dorritro.module.user.setting.bean;

/**
 * The reply data of a file upload: the id the server gives the stored file.
 */
public class UpdateFileBean {
    private String fileSecret;

    public String getFileSecret() {
        return fileSecret;
    }
}
