// Stand-in for the OAID (device advertising id) helper module thirdparty.sdk.support.oaid (a separate module
// not in this tree): there is no advertising id here, so getOaid() returns an empty string, which callers
// append to URLs and request parameters as is.
package thirdparty.sdk.support.oaid;

public class OaidHelper {
    public static String getOaid() {
        return "";
    }
}
