/*
 * Immutable wrapper that only holds a reference to an LmsService and has no behaviour of its own.
 */
package app.mobile.sdk.lms;

import com.dorritro.lms.sdk.LmsService;

public final class LmsServiceOwner {

    public final LmsService lmsService;

    public LmsServiceOwner(LmsService lmsService) {
        this.lmsService = lmsService;
    }
}
