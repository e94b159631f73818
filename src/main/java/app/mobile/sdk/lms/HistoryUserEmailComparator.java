package app.mobile.sdk.lms;

import android.text.TextUtils;

import com.dorritro.lms.sdk.bean.HistoryUserBean;

import java.util.Comparator;

/**
 * Treats users with the same email as equal.
 */
public final class HistoryUserEmailComparator implements Comparator<HistoryUserBean> {

    public static final HistoryUserEmailComparator INSTANCE = new HistoryUserEmailComparator();

    @Override
    public int compare(HistoryUserBean o1, HistoryUserBean o2) {
        // Equal emails, including two nulls, give 0; any other pair gives 1, never a negative
        // value.
        return TextUtils.equals(o1.email, o2.email) ? 0 : 1;
    }
}
