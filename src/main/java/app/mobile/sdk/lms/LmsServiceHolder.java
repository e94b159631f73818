/*
 * Immutable wrapper that only holds a reference to an LmsService and has no behaviour of its own.
 */
package app.mobile.sdk.lms;

import com.dorritro.lms.sdk.LmsService;

public final class LmsServiceHolder {

    public final LmsService lmsService;

    public LmsServiceHolder(LmsService lmsService) {
        this.lmsService = lmsService;
    }
}
