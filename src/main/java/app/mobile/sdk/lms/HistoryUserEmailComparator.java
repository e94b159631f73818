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
        // Equal emails, including two nulls, give 0; others are ordered (null first), so a TreeSet
        // finds an equal email wherever it sits.
        if (TextUtils.equals(o1.email, o2.email)) {
            return 0;
        }
        return o1.email == null ? -1 : o2.email == null ? 1 : o1.email.compareTo(o2.email);
    }
}
