// Stand-in for the carrier one-tap sign-in SDK (com.rich.oauth), which no registry serves.
package com.rich.oauth.callback;

/**
 * Answers of RichAuth.login's authorisation page, given on the main thread.
 */
public interface TokenCallback {

    /** The login button was pressed; carrier is "CM", "CU" or "CT". */
    void onTokenSuccessResult(String token, String carrier);

    void onTokenFailureResult(String error);

    /** The page was left with back (the key or the nav bar's back image). */
    void onBackPressedListener();

    /** The page's "other way" text was pressed. */
    void onOtherLoginWayResult();
}
