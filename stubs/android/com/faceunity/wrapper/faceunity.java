// Stand-in for the FaceUnity face-filter SDK (com.faceunity.wrapper: a native renderer, not served).
// There is no renderer on this host and no licence server: fuSetup refuses every licence, so the
// SDK is never set up, no filter item is created (item handle 0) and no AR data or model is kept.
package com.faceunity.wrapper;

public class faceunity {

    /** Checks the licence data; with no licence server to accept it, setup is refused (0). */
    public static int fuSetup(byte[] v3Data, byte[] arData, byte[] authData) {
        return 0;
    }

    /** The handle of the item made from the bundle: 0, as the SDK is never set up. */
    public static int fuCreateItemFromPackage(byte[] data) {
        return 0;
    }

    public static void fuLoadExtendedARData(byte[] data) {
    }

    public static void fuLoadAnimModel(byte[] data) {
    }
}
