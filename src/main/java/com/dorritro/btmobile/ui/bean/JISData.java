/*
 * Maps JIS battery model codes to their CCA figures in two forms: getCCa answers one lookup as a
 * float, and getJIS builds the whole table as a list of JISBean pairs with both parts held as
 * strings. The two methods hold separate copies of the pairs, so nothing links them at run time,
 * and a model added to one is unknown to the other until it is added there too. No state is kept:
 * getCCa is static, and getJIS builds a new list on every call.
 */
package com.dorritro.btmobile.ui.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * JIS 电瓶型号与 CCA 对照
 */
public class JISData {

    /**
     * Looks up a model code by exact, case-sensitive text match and returns its CCA as a float, or
     * 0 when the code is not listed. For example, getCCa("55D23") enters the 55D23 case, sets 320
     * and breaks, so it returns 320.0f. By contrast, "55d23" or " 55D23" with a leading space
     * matches no case and returns 0. No listed model has a zero figure, so a 0 result always means
     * the code was not found.
     */
    public static float getCCa(String standard) {
        // Starts at 0, so any code that reaches the default branch returns 0 rather than failing.
        float ccaStandard = 0;
        // A switch on a String compares with equals, so a null argument throws
        // NullPointerException here instead of returning 0. Java also rejects duplicate case
        // labels at compile time, so each model code can appear only once below.
        switch (standard) {
            // Each case only assigns and breaks. Several models share a figure, such as 26A17,
            // 26A19 and 26B17, which all give 185; this is allowed because only the labels must be
            // distinct.
            case "26A17":
                ccaStandard = 185;
                break;
            case "26A19":
                ccaStandard = 185;
                break;
            case "26B17":
                ccaStandard = 185;
                break;
            case "28B17":
                ccaStandard = 195;
                break;
            case "28B19":
                ccaStandard = 190;
                break;
            case "30A19":
                ccaStandard = 210;
                break;
            case "32C24":
                ccaStandard = 195;
                break;
            case "34A19":
                ccaStandard = 245;
                break;
            case "34B17":
                ccaStandard = 240;
                break;
            case "34B19":
                ccaStandard = 240;
                break;
            case "36B20":
                ccaStandard = 260;
                break;
            case "38B19":
                ccaStandard = 265;
                break;
            case "38B20":
                ccaStandard = 265;
                break;
            case "40B19":
                ccaStandard = 270;
                break;
            case "42B19":
                ccaStandard = 290;
                break;
            case "44B19":
                ccaStandard = 310;
                break;
            case "44B20":
                ccaStandard = 300;
                break;
            case "46B24":
                ccaStandard = 295;
                break;
            case "48D26":
                ccaStandard = 250;
                break;
            case "50B24":
                ccaStandard = 325;
                break;
            case "50D20":
                ccaStandard = 310;
                break;
            case "NS40Z":
                ccaStandard = 280;
                break;
            case "NS50Z":
                ccaStandard = 300;
                break;
            case "NS60Z":
                ccaStandard = 325;
                break;
            case "NS70Z":
                ccaStandard = 450;
                break;
            case "55D23":
                ccaStandard = 320;
                break;
            case "55D26":
                ccaStandard = 290;
                break;
            case "55B24":
                ccaStandard = 370;
                break;
            case "60B24":
                ccaStandard = 390;
                break;
            case "65D23":
                ccaStandard = 370;
                break;
            case "65D26":
                ccaStandard = 370;
                break;
            case "65B24":
                ccaStandard = 425;
                break;
            case "65D31":
                ccaStandard = 340;
                break;
            case "N100Z":
                ccaStandard = 560;
                break;
            case "N120Z":
                ccaStandard = 640;
                break;
            case "N150Z":
                ccaStandard = 755;
                break;
            case "N200Z":
                ccaStandard = 950;
                break;
            // Codes such as 55415 are all digits but are still matched as text, so a caller
            // holding a number must turn it into exactly this string, with no leading zeros added
            // or dropped.
            case "55415":
                ccaStandard = 440;
                break;
            case "55530":
                ccaStandard = 370;
                break;
            case "55566":
                ccaStandard = 450;
                break;
            case "70D23":
                ccaStandard = 420;
                break;
            case "75D23":
                ccaStandard = 465;
                break;
            case "75D26":
                ccaStandard = 450;
                break;
            case "75D31":
                ccaStandard = 380;
                break;
            case "80D26":
                ccaStandard = 490;
                break;
            case "56093":
                ccaStandard = 480;
                break;
            case "56318":
                ccaStandard = 500;
                break;
            case "80D23":
                ccaStandard = 500;
                break;
            case "58500":
                ccaStandard = 500;
                break;
            case "85D23":
                ccaStandard = 530;
                break;
            case "85D26":
                ccaStandard = 525;
                break;
            case "90D26":
                ccaStandard = 560;
                break;
            case "56618":
                ccaStandard = 550;
                break;
            case "56620":
                ccaStandard = 550;
                break;
            case "95D31":
                ccaStandard = 565;
                break;
            // The trailing L is part of the key: 95E41L matches this case, but 95E41 without it
            // matches none and returns 0.
            case "95E41L":
                ccaStandard = 475;
                break;
            case "100E41L":
                ccaStandard = 505;
                break;
            case "115E41L":
                ccaStandard = 610;
                break;
            case "120E41L":
                ccaStandard = 635;
                break;
            case "105D31":
                ccaStandard = 655;
                break;
            case "78550":
                ccaStandard = 550;
                break;
            case "115D31":
                ccaStandard = 740;
                break;
            case "57069":
                ccaStandard = 640;
                break;
            case "110D26":
                ccaStandard = 670;
                break;
            case "58815":
                ccaStandard = 660;
                break;
            case "54801":
                ccaStandard = 360;
                break;
            // This key has six characters where most have five; matching does not depend on length
            // or pattern, only on the whole string being equal.
            case "600080":
                ccaStandard = 760;
                break;
            case "105E41L":
                ccaStandard = 540;
                break;
            case "110E41L":
                ccaStandard = 575;
                break;
            case "115F51":
                ccaStandard = 575;
                break;
            case "130E41L":
                ccaStandard = 680;
                break;
            case "130F51":
                ccaStandard = 680;
                break;
            case "145F51":
                ccaStandard = 735;
                break;
            case "145G51":
                ccaStandard = 685;
                break;
            case "150F51":
                ccaStandard = 765;
                break;
            case "155G51":
                ccaStandard = 720;
                break;
            case "165G51":
                ccaStandard = 710;
                break;
            case "170F51":
                ccaStandard = 925;
                break;
            case "180G51":
                ccaStandard = 860;
                break;
            case "195G51":
                ccaStandard = 930;
                break;
            case "210H52":
                ccaStandard = 910;
                break;
            case "245H52":
                ccaStandard = 1170;
                break;
            case "225H52":
                ccaStandard = 995;
                break;
            case "190H52":
                ccaStandard = 765;
                break;

            // Any code not listed above falls through to here and leaves ccaStandard at its
            // initial 0.
            default:
                break;
        }
        // The figures are whole numbers stored in a float, so 245H52 returns 1170.0f; whole
        // numbers this small are represented exactly in a float.
        return ccaStandard;
    }

    /**
     * Returns every model and its CCA as JISBean objects, with the CCA written as decimal text,
     * such as "1170" for 245H52, so callers that need arithmetic must parse it. Unlike getCCa,
     * this is an instance method, so a JISData object is needed to call it.
     */
    public List<JISBean> getJIS() {
        // A new ArrayList is built on each call, so a caller may sort, filter or add to the
        // returned list without changing what the next caller receives.
        ArrayList<JISBean> jisDataList = new ArrayList<>();

        // Entries are added in ascending String order, not by size or figure. Strings compare
        // character by character with digits before letters, which is why 245H52 sits before 26A17
        // and 600080 before 60B24. A new entry placed out of this order still works, but the list
        // would no longer come back sorted.
        jisDataList.add(new JISBean("100E41L", "505"));
        jisDataList.add(new JISBean("105D31", "655"));
        jisDataList.add(new JISBean("105E41L", "540"));
        jisDataList.add(new JISBean("110D26", "670"));
        jisDataList.add(new JISBean("110E41L", "575"));
        jisDataList.add(new JISBean("115D31", "740"));
        jisDataList.add(new JISBean("115E41L", "610"));
        jisDataList.add(new JISBean("115F51", "575"));
        jisDataList.add(new JISBean("120E41L", "635"));
        jisDataList.add(new JISBean("130E41L", "680"));
        jisDataList.add(new JISBean("130F51", "680"));
        jisDataList.add(new JISBean("145F51", "735"));
        jisDataList.add(new JISBean("145G51", "685"));
        jisDataList.add(new JISBean("150F51", "765"));
        jisDataList.add(new JISBean("155G51", "720"));
        jisDataList.add(new JISBean("165G51", "710"));
        jisDataList.add(new JISBean("170F51", "925"));
        jisDataList.add(new JISBean("180G51", "860"));
        jisDataList.add(new JISBean("190H52", "765"));
        jisDataList.add(new JISBean("195G51", "930"));
        jisDataList.add(new JISBean("210H52", "910"));
        jisDataList.add(new JISBean("225H52", "995"));
        jisDataList.add(new JISBean("245H52", "1170"));
        jisDataList.add(new JISBean("26A17", "185"));
        jisDataList.add(new JISBean("26A19", "185"));
        jisDataList.add(new JISBean("26B17", "185"));
        jisDataList.add(new JISBean("28B17", "195"));
        jisDataList.add(new JISBean("28B19", "190"));
        jisDataList.add(new JISBean("30A19", "210"));
        jisDataList.add(new JISBean("32C24", "195"));
        jisDataList.add(new JISBean("34A19", "245"));
        jisDataList.add(new JISBean("34B17", "240"));
        jisDataList.add(new JISBean("34B19", "240"));
        jisDataList.add(new JISBean("36B20", "260"));
        jisDataList.add(new JISBean("38B19", "265"));
        jisDataList.add(new JISBean("38B20", "265"));
        jisDataList.add(new JISBean("40B19", "270"));
        jisDataList.add(new JISBean("42B19", "290"));
        jisDataList.add(new JISBean("44B19", "310"));
        jisDataList.add(new JISBean("44B20", "300"));
        jisDataList.add(new JISBean("46B24", "295"));
        jisDataList.add(new JISBean("48D26", "250"));
        jisDataList.add(new JISBean("50B24", "325"));
        jisDataList.add(new JISBean("50D20", "310"));
        jisDataList.add(new JISBean("54801", "360"));
        jisDataList.add(new JISBean("55415", "440"));
        jisDataList.add(new JISBean("55530", "370"));
        jisDataList.add(new JISBean("55566", "450"));
        jisDataList.add(new JISBean("55B24", "370"));
        jisDataList.add(new JISBean("55D23", "320"));
        jisDataList.add(new JISBean("55D26", "290"));
        jisDataList.add(new JISBean("56093", "480"));
        jisDataList.add(new JISBean("56318", "500"));
        jisDataList.add(new JISBean("56618", "550"));
        jisDataList.add(new JISBean("56620", "550"));
        jisDataList.add(new JISBean("57069", "640"));
        jisDataList.add(new JISBean("58500", "500"));
        jisDataList.add(new JISBean("58815", "660"));
        jisDataList.add(new JISBean("600080", "760"));
        jisDataList.add(new JISBean("60B24", "390"));
        jisDataList.add(new JISBean("65B24", "425"));
        jisDataList.add(new JISBean("65D23", "370"));
        jisDataList.add(new JISBean("65D26", "370"));
        jisDataList.add(new JISBean("65D31", "340"));
        jisDataList.add(new JISBean("70D23", "420"));
        jisDataList.add(new JISBean("75D23", "465"));
        jisDataList.add(new JISBean("75D26", "450"));
        jisDataList.add(new JISBean("75D31", "380"));
        jisDataList.add(new JISBean("78550", "550"));
        jisDataList.add(new JISBean("80D23", "500"));
        jisDataList.add(new JISBean("80D26", "490"));
        jisDataList.add(new JISBean("85D23", "530"));
        jisDataList.add(new JISBean("85D26", "525"));
        jisDataList.add(new JISBean("90D26", "560"));
        jisDataList.add(new JISBean("95D31", "565"));
        jisDataList.add(new JISBean("95E41L", "475"));
        jisDataList.add(new JISBean("N100Z", "560"));
        jisDataList.add(new JISBean("N120Z", "640"));
        jisDataList.add(new JISBean("N150Z", "755"));
        jisDataList.add(new JISBean("N200Z", "950"));
        jisDataList.add(new JISBean("NS40Z", "280"));
        jisDataList.add(new JISBean("NS50Z", "300"));
        jisDataList.add(new JISBean("NS60Z", "325"));
        jisDataList.add(new JISBean("NS70Z", "450"));
        // The list holds 84 entries, the same count as the cases in getCCa. No de-duplication is
        // done, so a model added twice would appear twice.
        return jisDataList;
    }
}
