/*
 * Plain holder for what LmsService.uploadLogFile sends. Each value becomes the multipart field of
 * the same name, except filePath, which is opened as the uploaded "file" part. No field is
 * checked, so nulls are passed on as they are.
 */
package com.dorritro.lms.sdk.bean;

/**
 * 日志上传参数
 */
public class LogFileParamsBean {
    /**
     * Local path; uploadLogFile wraps it in a File, so it must point to a readable file.
     */
    private String filePath;
    /**
     * Sent as text in whatever format the caller sets.
     */
    private String logGenerationTime;
    private String submitUserName;
    private String sn;
    private String otherDescription;

    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getLogGenerationTime() { return logGenerationTime; }
    public void setLogGenerationTime(String logGenerationTime) { this.logGenerationTime = logGenerationTime; }
    public String getSubmitUserName() { return submitUserName; }
    public void setSubmitUserName(String submitUserName) { this.submitUserName = submitUserName; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public String getOtherDescription() { return otherDescription; }
    public void setOtherDescription(String otherDescription) { this.otherDescription = otherDescription; }
}
