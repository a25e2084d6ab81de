/*
 * Stand-in for the ShareSDK share/sign-in library: the account data kept for one platform after a
 * sign-in. There is no sign-in service behind this stand-in, so no account is ever kept.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    PlatformDb() {
    }

    /**
     * The user id of the signed-in account of this platform, or null when no account has signed
     * in. No account signs in through this stand-in, so this is always null.
     */
    public String getUserId() {
        return null;
    }
}
