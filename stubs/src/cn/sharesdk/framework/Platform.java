/*
 * Stand-in for the ShareSDK share/sign-in library: one share/sign-in platform (QQ, SinaWeibo ...)
 * known by its name, with the account data kept for it (PlatformDb).
 */
package cn.sharesdk.framework;

public class Platform {

    /** Action code of a user information request, as reported to PlatformActionListener. */
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb();
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * The listener that receives the outcome of this platform's actions; null drops them.
     */
    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for the user information of account (null: the account signed in on this platform).
     * There is no sign-in service behind this stand-in, so no account is signed in and no user
     * information can be had: the request is refused at once, on the calling thread, through the
     * listener's onError with ACTION_USER_INFOR.
     */
    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException(
                    "no sign-in service for " + name + (account == null ? "" : " (account " + account + ")")));
        }
    }
}
