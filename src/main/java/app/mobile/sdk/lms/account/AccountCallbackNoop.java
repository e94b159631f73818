/*
 * Stateless shared account manager callback whose run method is empty, so it never reads the
 * future's result and never sees its errors.
 */
package app.mobile.sdk.lms.account;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

/**
 * Account manager callback that ignores the result.
 */
public final class AccountCallbackNoop implements AccountManagerCallback<Bundle> {

    public static final AccountCallbackNoop INSTANCE = new AccountCallbackNoop();

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
    }
}
