/*
 * Maps the GET and POST constants to method names; any other value throws a NullPointerException.
 */
package ads.redirect;

public final class HttpMethods {
    public static String methodName(int method) {
        switch (method) {
            case GET:
                return "GET";
            case POST:
                return "POST";
            default:
                throw null;
        }
    }

    public static final int GET = 1, POST = 2;
}
