/*
 * Holds one shared set of device readings, derives values from them and sends Bluetooth LE
 * commands. Callers take the instance from getInstance, fill its public fields (ADC readings, rate
 * divisors, baseValue, batteryVoltage), then call the compute methods, which read those fields
 * directly and so see zeros if called first. Command methods pass a BluetoothLeService straight to
 * writeCharacteristic or readCharacteristic; the static helpers work only on their arguments.
 */
package com.dorritro.btmobile.lib.ble;

import android.util.Log;

import com.elvishew.xlog.XLog;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Cmd {

    public static Cmd cmd = null;
    public static int counter = 0;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public int state = 0;

    public float computeFrequency() {
        // Integer division: any baseValue below 5 gives 0 here, so the method returns 0 instead of
        // dividing by zero. E.g. baseValue 437.9 → 437 / 5 = 87 → 87 × 5 = 435 → 3000 / 435 ≈
        // 6.90.
        if ((int) baseValue / 5 == 0) {
            return 0;
        }
        // base value rounded down to a multiple of 5
        return 3000.0F / ((int) baseValue / 5 * 5);
    }


    /**
     * Squares current/base, scales to a percentage and caps at 100: current 6, base 10 → 0.36 →
     * 36. Base 0 with a nonzero current gives Infinity, capped to 100; 0/0 gives NaN, which the
     * int cast turns into 0.
     */
    public int ratioPercent(float current, float base) {
        double tmp = 100 * Math.pow(current / base, 2);
        tmp = tmp > 100 ? 100 : tmp;
        tmp = tmp < 0 ? 0 : tmp;
        int intPercent = (int) tmp;
        Log.i("", "" + intPercent);
        return intPercent;
    }

    /**
     * Base is a float, so the division stays fractional even with an int current: 3 and 4.0f give
     * 0.5625 → 56, not 0.
     */
    public int intRatioPercent(int current, float base) {
        double tmp = 100 * Math.pow(current / base, 2);
        tmp = tmp > 100 ? 100 : tmp;
        tmp = tmp < 0 ? 0 : tmp;
        int intPercent = (int) tmp;
        Log.i("", "" + intPercent);
        return intPercent;
    }

    public synchronized float computeVoltage() {
        // Divided in double, so a voltageRate of 0 yields Infinity rather than an exception;
        // voltage 512 with voltageRate 3000 gives 3300 × 512 / 1024 / 3000 × 3000 = 1650.
        float voltage = (float) (3300 * adcMain.voltage / 1024.0 / rate.voltageRate * 3000);
        Log.v("cmd", "-------------------------");
        Log.v("cmd", "" + adcMain.voltage + " vrate=" + rate.voltageRate);
        Log.v("cmd", "" + voltage);
        Log.v("data", "" + voltage);
        Log.v("cmd", "-------------------------");
        return voltage;
    }

    public int getBatteryPercent() {
        // batteryVoltage is divided by 1000, so 12000 maps to 0 and 12600 to 100, e.g. 12300 → 0.3
        // / 0.6 → 50; the cast truncates before the clamps.
        int percent = (int) ((batteryVoltage / 1000.0f - 12.0f) / 0.6 * 100);
        if (percent > 100) percent = 100;
        if (percent < 0) percent = 0;
        return percent;
    }


    public float calculateRate() {
        // ADCA is the gap between the two readings and ADCB the mean of their peaks; e.g. readings
        // 600 and 400, peaks 300 and 500, sampleRate 1650 → 400 / 200 × 100 × 1.65 × 1000 / 1650 =
        // 200. Equal readings make ADCA 0, giving Infinity or NaN rather than an error.
        float ADCA = Math.abs(adcFirst.reading - adcSecond.reading);
        float ADCB = (float) ((adcFirst.peak + adcSecond.peak) / 2.0);
        float Rate = (float) (ADCB / ADCA * 100 * 1.65 * 1000.0 / rate.sampleRate);

        Log.v("cmd", "" + adcFirst.reading + "" + adcSecond.reading + "" + adcFirst.sampleOffset);
        Log.v("cmd", "" + adcFirst.peak + "" + adcSecond.peak + "" + adcFirst.sampleOffset);
        Log.v("cmd", "" + ADCA + "" + ADCB);
        Log.v("cmd", "" + Rate);
        Log.v("data", "" + Rate);
        XLog.d("" + adcMain.reading + "" + adcMain.sampleOffset + ", adc_a.three: " + adcMain.peak + "" + adcFirst.reading + "" + adcFirst.sampleOffset + "" + adcFirst.peak + "" + adcSecond.reading + "" + adcSecond.sampleOffset + "" + adcSecond.peak);
        XLog.d("" + ADCA + "" + ADCB + ", rate.srate: " + rate.sampleRate);
        return Rate;
    }

    public float scaleByStandard(float rate, String strStandard) {
        // Multiplies baseValue by rate, first dividing by a per-standard factor for EN, DIN, IEC,
        // CA and MCA; e.g. EN with baseValue 540 and rate 0.9 → 540 / 1.08 × 0.9 = 450. Matching
        // is case-sensitive, any other string returns 0, and a null string throws
        // NullPointerException.
        float Rate = 0;
        switch (strStandard) {
            case "EN":
                Rate = baseValue / (float) 1.08 * rate;
                break;
            case "SAE":
            case "BCI":
            case "GB":
            case "CCA":
                Rate = baseValue * rate;
                break;
            case "DIN":
                Rate = baseValue / (float) 1.78 * rate;
                break;
            case "IEC":
                Rate = baseValue / (float) 1.58 * rate;
                break;
            case "JIS":
                Rate = baseValue * rate;
                break;
            case "CA":
                Rate = baseValue / (float) 0.80 * rate;
                break;
            case "MCA":
                Rate = baseValue / (float) 0.77 * rate;
                break;
        }
        return Rate;
    }

    public String lastMessage = "";

    /* ---------------------------------- Cmd单例相关代码 ------------------------------------ */
    public static Cmd getInstance() {
        // Created on the first call and reused after, so every caller reads and writes the same
        // fields.
        if (null == cmd) {
            cmd = new Cmd();
        }
        return cmd;
    }

    public boolean ready = false;
    public List<Float> samples = new ArrayList<>();
    public float baseValue;
    public float batteryVoltage;
    public float internalResistance;
    ///////////////////////////////Class / Struct ///////////////////////////////////////////////
    public class ADC {
        public int reading = 0;
        public int sampleOffset = 0;
        public int peak = 0;
        public int voltage = 0;

    }

    public class Product {
        public BigInteger primaryId = new BigInteger("1234");
        public BigInteger secondaryId = new BigInteger("1234");
        public BigInteger thirdId = new BigInteger("1234");
        public BigInteger fourthId = new BigInteger("1234");
        public BigInteger fifthId = new BigInteger("1234");
    }

    public class Config {
        public int gain = 0;
        public int offset = 0;
        public int span = 0;
    }

    public class Rate {
        public long sampleRate = 0;
        public long voltageRate = 0;
    }

    public class Sampler {
        public int sumFlag = 0;
    }

    /////////////////////////////////Variables///////////////////////////////////////////////////
    public ADC adcMain = new ADC();
    /**
     * ADC and the other nested classes are inner classes, so each instance belongs to its Cmd;
     * adcFirst and adcSecond are the pair calculateRate compares, and adcMain supplies the voltage
     * for computeVoltage.
     */
    public ADC adcFirst = new ADC();
    public ADC adcSecond = new ADC();
    public Config config = new Config();
    public Rate rate = new Rate();
    public Product product = new Product();
    public Sampler sampler = new Sampler();

    /////////////////////////////// Command API //////////////////////////////////////////////////
    public void turnRedLightOn(BluetoothLeService ble) {
        ble.writeCharacteristic("", new byte[]{});
        Log.v("light", "Red On");
    }

    public void sendTestVoltage(BluetoothLeService ble) {
        ble.writeCharacteristic("", new byte[]{});
        Log.v("cmd", "Send test Vol");
    }

    public void requestTestVoltage(BluetoothLeService ble) {
        ble.writeCharacteristic("", new byte[]{});
        Log.v("cmd", "Send test Vol");
    }

    public void runBatteryTest(BluetoothLeService ble) {
        ble.writeCharacteristic("", new byte[]{});
        Log.v("cmd", "Battery test!");
    }

    /** 启动测试指令
     * @param ble
     * @param command
     */
    public void sendCrankingTest(BluetoothLeService ble,int command) {
        // The int command is narrowed to one byte, keeping only its low 8 bits, so 258 is sent as
        // 0x02 after the two fixed leading bytes.
        ble.writeCharacteristic("", new byte[]{0x01,0x03,(byte) command});
        Log.v("crankingCmd", "启动测试指令"+command);
    }


    public void readBatCurrent(BluetoothLeService ble) {
        ble.readCharacteristic("");
        Log.v("cmd", "Read BatCurrent");
    }

    public void readRate(BluetoothLeService ble) {
        ble.readCharacteristic("");
        Log.v("cmd", "Read Rate");
    }

    public void requestInfo(BluetoothLeService ble) {
        ble.readCharacteristic("");
        Log.v("cmd", "");
    }

    public void requestStatus(BluetoothLeService ble) {
        ble.readCharacteristic("");
        Log.v("cmd", "");
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Reads the bytes as an unsigned little-endian integer. */
    public static int bytesToInt(byte[] bytes) {
        // Walks from the last byte to the first, so the last byte ends up most significant: {0x34,
        // 0x12} → 0x12 × 256 + 0x34 = 4660. An empty array gives 0; past four bytes the high bytes
        // overflow out of the int, and with four bytes a last byte of 0x80 or more gives a
        // negative value.
        int value = 0;
        for (int i = 0; i < bytes.length; i++) {
            int b = (bytes[bytes.length - i - 1] & 0xff);
            value = value * 256 + b;
            Log.v("cmd", "byte" + b);
        }
        Log.v("cmd", bytes + ":int:" + value);
        return value;
    }

    public static boolean isRangeValid(List<Float> list) {
        // Sorts a copy so the caller's list keeps its order; returns true only when the largest
        // and smallest values still differ after scaling by 1/1000, so an empty list, one element
        // or all-equal values give false, e.g. [2, 2] → false, [1, 3] → true.
        List<Float> sorted = new ArrayList<Float>(list);
        Collections.sort(sorted);
        Log.e("CmdUtils", "" + sorted.toString());
        if (sorted.size() > 0)
            if (sorted.get(sorted.size() - 1) / 1000.0F - sorted.get(0) / 1000.0F > 0) {
                Log.e("CmdUtils", "");
                return true;
            }
        Log.e("CmdUtils", "");
        return false;
    }

}
