package app.facade;

/**
 * 登录回调
 */
public class LoginCallbacks {

    /**
     * Result of a login call: a code and its message.
     */
    public interface Callback {
        /**
         * code and msg pass through as given; this type interprets neither.
         */
        void onResult(int code, String msg);
    }
}
