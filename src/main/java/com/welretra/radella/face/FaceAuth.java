package com.welretra.radella.face;

/** The face-filter SDK's licence. */
public class FaceAuth {

    public static class AuthPack {
        /** The licence data handed to the SDK's setup. The app holds no licence: none is made. */
        public static byte[] getAuthData() {
            return new byte[0];
        }
    }
}
