/*
 * Builds the value lists for a two-level picker, where the first level is a label key such as CCA,
 * JIS or GB and the second is that key's list of values. buildOptionMap assembles every list from
 * fixed numeric ranges or from JISData, and both getListData and getData rebuild that map on each
 * call. getData turns a first-level position and second-level index into a PickerData holding the
 * key, the value to store and the text to show, which differ only for JIS and GB.
 */
package com.dorritro.btmobile.ui.widget.picker.data;

import android.text.TextUtils;

import com.dorritro.btmobile.ui.bean.JISBean;
import com.dorritro.btmobile.ui.bean.JISData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建选择器选项数据的辅助类
 */
public class OptionsWindowHelper {
    public static List<String> items;
    public static List<List<String>> groups;

    /**
     * 构建 100 到 1400（步长 5）的数据源 -> DIN, IEC
     */
    public static List<String> buildShortRange() {
        // Values 100, 105, ..., 1400: (1400 - 100) / 5 + 1 = 261 entries.
        List<String> items = new ArrayList<>();
        int count = 5;
        for (int i = 100; i <= 1400; i+=count) {
            items.add(String.valueOf(i));
        }
        return items;
    }

    /**
     * 构建 100 到 2000（步长 5）的数据源  ->  CCA, BCI, CA, MCA, EN, SAE
     */
    public static List<String> buildLongRange() {
        // Values 100, 105, ..., 2000: (2000 - 100) / 5 + 1 = 381 entries, so index 80 is 100 + 80
        // * 5 = 500.
        List<String> groups = new ArrayList<>();
        int temp = 100;
        int count = 5;
        for (int i = temp; i <= 2000; i+=count) {
            groups.add(String.valueOf(i));
        }
        return groups;
    }

    /**
     * 定义数据源
     *
     * @return HashMap<String, List<String>>
     */
    public static HashMap<String, List<String>> buildOptionMap() {
        // LinkedHashMap keeps insertion order, so iteration yields CCA, BCI, CA, MCA, JIS, DIN,
        // IEC, EN, SAE, GB, matching positions 0 to 9 in getData.
        HashMap<String, List<String>> resultMap = new LinkedHashMap<>();
        //CCA 范围
        resultMap.put("CCA", OptionsWindowHelper.buildLongRange());
        //BCI 范围
        resultMap.put("BCI", OptionsWindowHelper.buildLongRange());
        //CA 范围
        resultMap.put("CA", OptionsWindowHelper.buildLongRange());
        //MCA 范围
        resultMap.put("MCA", OptionsWindowHelper.buildLongRange());
        //JIS 范围
        List<String> rightJIS = new ArrayList<>();
        // Display values follow JISData order, so index step here lines up with JIS.get(step) in
        // getData.
        JISData data = new JISData();
        List<JISBean> JIS = data.getJIS();
        for (JISBean jisBean : JIS) {
            rightJIS.add(jisBean.getJis());
        }
        resultMap.put("JIS", rightJIS);
        //DIN 范围
        resultMap.put("DIN", OptionsWindowHelper.buildShortRange());
        //IEC 范围
        resultMap.put("IEC", OptionsWindowHelper.buildShortRange());
        //EN 范围
        resultMap.put("EN", OptionsWindowHelper.buildLongRange());
        //SAE 范围
        resultMap.put("SAE", OptionsWindowHelper.buildLongRange());
        //GB 范围
        List<String> tempList = new ArrayList<>();
        // GB holds (200 - 30) / 5 + 1 = 35 entries from "30Ah" to "200Ah"; index 10 is 30 + 10 * 5
        // = 80, giving "80Ah".
        int temp = 30;

        int count = 5;
        int tempListCount = (200 - 30) / count + 1;
        for (int i = 0; i < tempListCount; i++) {
            tempList.add(String.valueOf(temp) + "Ah");
            temp+=count;
        }
        resultMap.put("GB", tempList);
        return resultMap;
    }

    /**
     * 根据前面滚动的key获取对应的数据源
     */
    public static List<String> getListData(String key) {
        // An unknown or null key matches no entry and yields an empty list; a match returns the
        // freshly built list itself.
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : buildOptionMap().entrySet()) {
            if (TextUtils.equals(key, entry.getKey())) {
                result = entry.getValue();
                break;
            }
        }
        return result;
    }

    /**
     * 根据选择器切换，创建一个对应的PickerData
     *
     * @param position 选中的标签
     * @param step     第二级数据源索引
     */
    public static PickerData getData(int position, int step) {
        // step must lie within the chosen key's list or the get call throws
        // IndexOutOfBoundsException; a position outside 0 to 9 returns a PickerData with nothing
        // set.
        PickerData result = new PickerData();
        HashMap<String, List<String>> optionMap = OptionsWindowHelper.buildOptionMap();
        switch (position) {
            case 0://CCA页
                result.setFirstItem("CCA");
                result.setSecondItem(optionMap.get("CCA").get(step));
                result.setSecondShow(optionMap.get("CCA").get(step));
                break;
            case 1://BCI页
                result.setFirstItem("BCI");
                result.setSecondItem(optionMap.get("BCI").get(step));
                result.setSecondShow(optionMap.get("BCI").get(step));
                break;
            case 2://CA页
                result.setFirstItem("CA");
                result.setSecondItem(optionMap.get("CA").get(step));
                result.setSecondShow(optionMap.get("CA").get(step));
                break;
            case 3://MCA页
                result.setFirstItem("MCA");
                result.setSecondItem(optionMap.get("MCA").get(step));
                result.setSecondShow(optionMap.get("MCA").get(step));
                break;
            case 4://JIS页
                JISData data = new JISData();
                List<JISBean> JIS = data.getJIS();
                result.setFirstItem("JIS");
                // JIS stores the bean's CCA value but shows its JIS label, both read at the same
                // index step.
                result.setSecondItem(JIS.get(step).getCca());
                result.setSecondShow(optionMap.get("JIS").get(step));
                break;
            case 5://DIN页
                result.setFirstItem("DIN");
                result.setSecondItem(optionMap.get("DIN").get(step));
                result.setSecondShow(optionMap.get("DIN").get(step));
                break;
            case 6://IEC页
                result.setFirstItem("IEC");
                result.setSecondItem(optionMap.get("IEC").get(step));
                result.setSecondShow(optionMap.get("IEC").get(step));
                break;
            case 7://EN页
                result.setFirstItem("EN");
                result.setSecondItem(optionMap.get("EN").get(step));
                result.setSecondShow(optionMap.get("EN").get(step));
                break;
            case 8://SAE页
                result.setFirstItem("SAE");
                result.setSecondItem(optionMap.get("SAE").get(step));
                result.setSecondShow(optionMap.get("SAE").get(step));
                break;
            case 9://GB页
                result.setFirstItem("GB");
                // The stored value drops the unit while the shown text keeps it, e.g. step 10
                // stores "80" and shows "80Ah".
                result.setSecondItem(optionMap.get("GB").get(step).replace("Ah",""));
                result.setSecondShow(optionMap.get("GB").get(step));
                break;
        }
        return result;
    }
}
