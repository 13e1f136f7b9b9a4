// Stand-in for the IM SDK's EMMessageBody (the real SDK is not served): base of every message body.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
