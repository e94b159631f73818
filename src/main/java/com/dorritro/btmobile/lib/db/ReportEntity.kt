/*
 * Room row for one test report in the BTMobile_report table, also passable between Android
 * components as a Parcelable. Room fills it through the no-arg constructor and property setters,
 * while Parcel transfer goes through writeToParcel and the Parcel constructor, which must walk the
 * same field sequence. The type field selects which group of battery, cranking or charging values
 * is meaningful; has_upload and test_report_id are rewritten by ReportDao.updateReport, and
 * create_time drives the newest-first ordering of the report queries.
 */
package com.dorritro.btmobile.lib.db

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * @Description 报告列表实体类
 */
@Entity(tableName = "BTMobile_report")
class ReportEntity : Parcelable {
    // 自增 id
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    //user_id 用户id
    var user_id: String = ""

    //type 测试类型 1-电池测试报告；2-起动系统测试报告；3-充电系统测试报告
    var type: Int = 0

    //battery_soh 电池健康度
    var battery_soh: Int = 0

    //battery_soc 电池当前电量
    var battery_soc: Int = 0

    //battery_cca 电池冷启动电流值(A)
    var battery_cca: Int = 0

    //battery_vol 电池电压(v)
    var battery_vol: Float = 0f

    //battery_resistance 电池内阻(mΩ)
    var battery_resistance: Float = 0f

    //battery_standard 电池标准
    var battery_standard: String = "CCA"

    //battery_capacity 电池容量
    var battery_capacity: String = "100"

    //battery_ratings 等级评级
    var battery_ratings: String = "100"

    //battery_type 电池类型
    var battery_type: Int = 1

    //battery_test_status 电池测试结果
    var battery_test_status: Int = 0

    //cranking_vol 启动电压(v)
    var cranking_vol: Float = 0f

    //cranking_time 启动时间
    var cranking_time: Int = 0

    //cranking_min_vol 发动机启动最小电压(v)
    var cranking_min_vol: Float = 0f

    //cranking_test_status 起动测试结果
    var cranking_test_status: Int = 0

    //charging_loaded_vol 负载电压(v)
    var charging_loaded_vol: Float = 0f

    //charging_noLoad_vol 空载电压(v)
    var charging_noLoad_vol: Float = 0f

    //charging_ripple 纹波(v)
    var charging_ripple: Float = 0f

    //charging_test_status 充电测试结果
    var charging_test_status: Int = 0

    //device_type 设备类型
    var device_type: Int = 1


    //test_report_id 测试报告id
    var test_report_id: String = ""

    //has_upload 是否上传
    var has_upload: Int = 0

    //create_time 创建时间
    var create_time: Long = 0

    /**
     * Empty constructor used by Room and by callers building a new report; id 0 lets autoGenerate
     * assign the key on insert.
     */
    constructor()

    /**
     * Reads fields in exactly the sequence writeToParcel writes them; Parcel values carry no
     * names, so reordering one side alone shifts every later value into the wrong field.
     */
    constructor(parcel: Parcel) {
        id = parcel.readLong()
        // readString may yield null; toString() on that nullable result stores the text "null"
        // rather than keeping the empty default.
        user_id = parcel.readString().toString()
        type = parcel.readInt()
        battery_soh = parcel.readInt()
        battery_soc = parcel.readInt()
        battery_cca = parcel.readInt()
        battery_vol = parcel.readFloat()
        battery_resistance = parcel.readFloat()
        // battery_type is read here, before battery_standard, matching the write order rather than
        // the declaration order of the properties.
        battery_type = parcel.readInt()
        battery_standard = parcel.readString().toString()
        battery_capacity = parcel.readString().toString()
        battery_ratings = parcel.readString().toString()
        battery_test_status = parcel.readInt()
        cranking_vol = parcel.readFloat()
        cranking_time = parcel.readInt()
        cranking_min_vol = parcel.readFloat()
        cranking_test_status = parcel.readInt()
        charging_loaded_vol = parcel.readFloat()
        charging_noLoad_vol = parcel.readFloat()
        charging_ripple = parcel.readFloat()
        charging_test_status = parcel.readInt()
        device_type = parcel.readInt()
        test_report_id = parcel.readString().toString()
        has_upload = parcel.readInt()
        create_time = parcel.readLong()
    }

    /**
     * Writes every persisted property, id included, so a report rebuilt from the Parcel keeps its
     * database key for later updates or deletes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(user_id)
        parcel.writeInt(type)
        parcel.writeInt(battery_soh)
        parcel.writeInt(battery_soc)
        parcel.writeInt(battery_cca)
        parcel.writeFloat(battery_vol)
        parcel.writeFloat(battery_resistance)
        parcel.writeInt(battery_type)
        parcel.writeString(battery_standard)
        parcel.writeString(battery_capacity)
        parcel.writeString(battery_ratings)
        parcel.writeInt(battery_test_status)
        parcel.writeFloat(cranking_vol)
        parcel.writeInt(cranking_time)
        parcel.writeFloat(cranking_min_vol)
        parcel.writeInt(cranking_test_status)
        parcel.writeFloat(charging_loaded_vol)
        parcel.writeFloat(charging_noLoad_vol)
        parcel.writeFloat(charging_ripple)
        parcel.writeInt(charging_test_status)
        parcel.writeInt(device_type)
        parcel.writeString(test_report_id)
        parcel.writeInt(has_upload)
        parcel.writeLong(create_time)
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Companion named CREATOR so Android finds the static CREATOR field it needs to rebuild
     * ReportEntity instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<ReportEntity> {
        override fun createFromParcel(parcel: Parcel) = ReportEntity(parcel)

        /**
         * Returns an array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<ReportEntity?> = arrayOfNulls(size)
    }

    /**
     * Lists every property for logging; string fields are quoted so empty values stay visible.
     */
    override fun toString(): String {
        return "ReportEntity(id=$id, user_id='$user_id', type=$type, battery_soh=$battery_soh, battery_soc=$battery_soc, battery_cca=$battery_cca, battery_vol=$battery_vol, battery_resistance=$battery_resistance, battery_type=$battery_type, battery_standard='$battery_standard', battery_capacity='$battery_capacity', battery_ratings='$battery_ratings', battery_test_status=$battery_test_status, cranking_vol=$cranking_vol, cranking_time=$cranking_time, cranking_min_vol=$cranking_min_vol, cranking_test_status=$cranking_test_status, charging_loaded_vol=$charging_loaded_vol, charging_noLoad_vol=$charging_noLoad_vol, charging_ripple=$charging_ripple, charging_test_status=$charging_test_status, device_type=$device_type, test_report_id='$test_report_id', has_upload=$has_upload, create_time=$create_time)"
    }


}
