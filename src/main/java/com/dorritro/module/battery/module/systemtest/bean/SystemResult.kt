/*
 * Holds the outcome of a battery, cranking and charging test in mutable fields and carries it
 * between Android components as a Parcelable. writeToParcel writes the fields in one fixed order,
 * and CREATOR.createFromParcel reads them back in that same order into a fresh default instance,
 * so a field added or moved on one side must be added or moved at the same position on the other.
 * The delegated properties are second names that read and write the same backing fields.
 */
package com.dorritro.module.battery.module.systemtest.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The no-argument constructor leaves every field at the defaults below, which createFromParcel
 * then overwrites one by one.
 */
class SystemResult() : Parcelable {

    var batterySOH = 0//电池SOH
    var batterySOC = 0//电池SOC
    var batteryCCA = 0//电池CCA
    var batteryVol = 0F//电池电压
    var batteryResistance = 0F//电池内阻
    var batteryTestFinish = false//电池测试是否完成
    var batteryStandard = "CCA"//测试标准
    var batteryType = 0//电池类型
    var batteryStatus = 0//电池状态

    var crankingVol = 0F//启动时电压
    var crankingTime = 0//启动用时
    var crankingMinVol = 0F//启动最小电压
    var crankingTestFinish = false//启动测试是否完成
    var crankingStatus = 0//启动状态

    var chargingLoadedVol = 0F//加载充电电压
    var chargingNoLoadVol = 0F//未加载充电电压
    var chargingRipple = 0F//充电波纹电压
    var chargingTestFinish = false//充电测试是否完成
    var chargingStatus = 0//充电状态

    // The battery result screen's names for the battery fields; status (CORE 0..5) and resultCode
    // (PRO/LITE 1..8) are both the battery status.
    var soh by this::batterySOH
    var soc by this::batterySOC
    var cca by this::batteryCCA
    var voltage by this::batteryVol
    var resistance by this::batteryResistance
    var standard by this::batteryStandard
    var checked by this::batteryTestFinish
    /**
     * status and resultCode both delegate to batteryStatus, so setting either one changes the
     * other and the value that gets parcelled.
     */
    var status by this::batteryStatus
    var resultCode by this::batteryStatus

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(batterySOH)
        parcel.writeInt(batterySOC)
        parcel.writeInt(batteryCCA)
        parcel.writeFloat(batteryVol)
        parcel.writeFloat(batteryResistance)
        // Booleans go out as a single byte, 1 or 0; reading treats any nonzero byte as true.
        parcel.writeByte(if (batteryTestFinish) 1.toByte() else 0.toByte())
        parcel.writeString(batteryStandard)
        parcel.writeInt(batteryType)
        parcel.writeInt(batteryStatus)

        parcel.writeFloat(crankingVol)
        parcel.writeInt(crankingTime)
        parcel.writeFloat(crankingMinVol)
        parcel.writeByte(if (crankingTestFinish) 1.toByte() else 0.toByte())
        parcel.writeInt(crankingStatus)

        parcel.writeFloat(chargingLoadedVol)
        parcel.writeFloat(chargingNoLoadVol)
        parcel.writeFloat(chargingRipple)
        parcel.writeByte(if (chargingTestFinish) 1.toByte() else 0.toByte())
        parcel.writeInt(chargingStatus)

    }


    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable uses
     * to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<SystemResult> {
        override fun createFromParcel(parcel: Parcel): SystemResult {
            return SystemResult().apply {
                batterySOH = parcel.readInt()
                batterySOC = parcel.readInt()
                batteryCCA = parcel.readInt()
                batteryVol = parcel.readFloat()
                batteryResistance = parcel.readFloat()
                batteryTestFinish = parcel.readByte() != 0.toByte()
                // readString() can return null; toString() turns that into the text "null" instead
                // of failing.
                batteryStandard = parcel.readString().toString()
                batteryType = parcel.readInt()
                batteryStatus = parcel.readInt()

                crankingVol = parcel.readFloat()
                crankingTime = parcel.readInt()
                crankingMinVol = parcel.readFloat()
                crankingTestFinish = parcel.readByte() != 0.toByte()
                crankingStatus = parcel.readInt()

                chargingLoadedVol = parcel.readFloat()
                chargingNoLoadVol = parcel.readFloat()
                chargingRipple = parcel.readFloat()
                chargingTestFinish = parcel.readByte() != 0.toByte()
                chargingStatus = parcel.readInt()
            }
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<SystemResult?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The text leaves out batteryType, crankingStatus and chargingStatus, so those values do not
     * show when this object is logged.
     */
    override fun toString(): String {
        return "SystemResult(batterySOH=$batterySOH, batterySOC=$batterySOC, batteryCCA=$batteryCCA, batteryVol=$batteryVol, batteryResistance=$batteryResistance, batteryTestFinish=$batteryTestFinish, batteryStandard='$batteryStandard', batteryStatus=$batteryStatus, crankingVol=$crankingVol, crankingTime=$crankingTime, crankingMinVol=$crankingMinVol, crankingTestFinish=$crankingTestFinish, chargingLoadedVol=$chargingLoadedVol, chargingNoLoadVol=$chargingNoLoadVol, chargingRipple=$chargingRipple, chargingTestFinish=$chargingTestFinish)"
    }
}
