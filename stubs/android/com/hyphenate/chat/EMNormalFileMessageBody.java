// Stand-in for the IM SDK's EMNormalFileMessageBody (the real SDK is not served).
package com.hyphenate.chat;

import java.io.File;

public class EMNormalFileMessageBody extends EMFileMessageBody {
    public EMNormalFileMessageBody(File file) {
        super(file);
    }
}
