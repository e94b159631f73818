/*
 * Models a paged list response: an outer wrapper with a code and message, a Data page giving the
 * current page, the total and a list of Records, and the fields of each record. Records also
 * carries client-side state (a selection flag, a detail-loaded flag, a step value and unzip
 * progress, index and file name) that its setters update. All three classes are Serializable, and
 * the nested ones are static, so a whole response or a single record can be serialized without an
 * enclosing instance.
 */
package com.dorritro.btmobile.lib.bean.request;

import java.io.Serializable;
import java.util.List;

/**
 * Outer envelope: code and msg describe the result, and data holds the page, which stays null
 * until setData is called.
 */
public class VehicleSoftBean implements Serializable {

    private int code;
    private Data data;
    private String msg;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Data does not override toString, so a non-null data prints as the default class name and
        // hash code rather than its contents; msg is wrapped in single quotes, and a null msg
        // prints as 'null'.
        final StringBuilder sb = new StringBuilder("VehicleSoftBean{");
        sb.append("code=").append(code);
        sb.append(", data=").append(data);
        sb.append(", msg='").append(msg).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * One page of results: current and total are ints here, while each Records keeps its own long
     * current and total that are set separately and not kept in step with these.
     */
    public static class Data implements Serializable{

        private int current;
        private List<Records> records;
        private int total;

        public int getCurrent() {
            return current;
        }

        /**
         * Returns the stored list itself, so changes a caller makes to it are seen by every other
         * holder of this Data; it is null until setRecords is called.
         */
        public List<Records> getRecords() {
            return records;
        }

        public int getTotal() {
            return total;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public void setRecords(List<Records> records) {
            this.records = records;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

    /**
     * One item of the page: the fields from current through total are plain values, and isCheck,
     * isLoadDetail, step and the unzip fields below hold per-item selection and unpacking state.
     */
    public static class Records implements Serializable {

        private long current;
        private String downloadLanguage;
        private String effectiveTime;
        private int maxUpdateVersionSoftId;
        private String maxVersion;
        private int maxVersionSoftId;
        private String productModel;
        private String publishTime;
        private String queryTime;
        /**
         * Held as a long, so sizes beyond the int range fit; it reads 0 until set.
         */
        private long size;
        private String sku;
        private String smallSeries;
        private int smallSeriesId;
        private String sn;
        private String softCode;
        private String softName;
        private long total;
        private boolean isCheck;//选择状态
        private boolean isLoadDetail;
        /**
         * Starts at -1 rather than 0, so a record whose step has never been set can be told apart
         * from one set to step 0.
         */
        private int step =-1;
        private int unzipProgress;///解压进度

        private String unzipName;///解压当前对象的文件名称

        public String getUnzipName() {
            return unzipName;
        }

        public void setUnzipName(String unzipName) {
            this.unzipName = unzipName;
        }

        public int getUnzipProgress() {
            return unzipProgress;
        }

        public void setUnzipProgress(int unzipProgress) {
            this.unzipProgress = unzipProgress;
        }

        /**
         * An ordinary instance field despite sitting between accessors; it defaults to 0, so index
         * 0 and never-set read the same.
         */
        private int unzipIndex;///解压下标

        public int getUnzipIndex() {
            return unzipIndex;
        }

        public void setUnzipIndex(int unzipIndex) {
            this.unzipIndex = unzipIndex;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }



        public boolean isCheck() {
            return isCheck;
        }

        /**
         * The field is named isCheck, so the getter keeps that name while the setter drops the
         * prefix as setCheck; isLoadDetail follows the same pattern.
         */
        public void setCheck(boolean check) {
            isCheck = check;
        }

        public boolean isLoadDetail() {
            return isLoadDetail;
        }

        public void setLoadDetail(boolean loadDetail) {
            isLoadDetail = loadDetail;
        }


        public long getCurrent() {
            return current;
        }

        public String getDownloadLanguage() {
            return downloadLanguage;
        }

        public String getEffectiveTime() {
            return effectiveTime;
        }

        public int getMaxUpdateVersionSoftId() {
            return maxUpdateVersionSoftId;
        }

        public String getMaxVersion() {
            return maxVersion;
        }

        public int getMaxVersionSoftId() {
            return maxVersionSoftId;
        }

        public String getProductModel() {
            return productModel;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public String getQueryTime() {
            return queryTime;
        }

        public long getSize() {
            return size;
        }

        public String getSku() {
            return sku;
        }

        public String getSmallSeries() {
            return smallSeries;
        }

        public int getSmallSeriesId() {
            return smallSeriesId;
        }

        public String getSn() {
            return sn;
        }

        public String getSoftCode() {
            return softCode;
        }

        public String getSoftName() {
            return softName;
        }

        public long getTotal() {
            return total;
        }

        public void setCurrent(long current) {
            this.current = current;
        }

        public void setDownloadLanguage(String downloadLanguage) {
            this.downloadLanguage = downloadLanguage;
        }

        public void setEffectiveTime(String effectiveTime) {
            this.effectiveTime = effectiveTime;
        }

        public void setMaxUpdateVersionSoftId(int maxUpdateVersionSoftId) {
            this.maxUpdateVersionSoftId = maxUpdateVersionSoftId;
        }

        public void setMaxVersion(String maxVersion) {
            this.maxVersion = maxVersion;
        }

        public void setMaxVersionSoftId(int maxVersionSoftId) {
            this.maxVersionSoftId = maxVersionSoftId;
        }

        public void setProductModel(String productModel) {
            this.productModel = productModel;
        }

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }

        public void setQueryTime(String queryTime) {
            this.queryTime = queryTime;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public void setSmallSeries(String smallSeries) {
            this.smallSeries = smallSeries;
        }

        public void setSmallSeriesId(int smallSeriesId) {
            this.smallSeriesId = smallSeriesId;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public void setSoftCode(String softCode) {
            this.softCode = softCode;
        }

        public void setSoftName(String softName) {
            this.softName = softName;
        }

        public void setTotal(long total) {
            this.total = total;
        }
    }
}
