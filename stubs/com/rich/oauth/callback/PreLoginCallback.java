// Stand-in for the carrier one-tap sign-in SDK (com.rich.oauth), which no registry serves.
package com.rich.oauth.callback;

/**
 * Answer of RichAuth.preLogin, given on the main thread.
 */
public interface PreLoginCallback {

    void onPreLoginSuccess();

    void onPreLoginFailure(String error);
}
