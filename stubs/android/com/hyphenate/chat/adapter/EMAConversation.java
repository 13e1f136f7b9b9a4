// Stand-in for the IM SDK's EMAConversation (the real SDK is not served): the conversation's
// native-side half, which this stand-in keeps in EMConversation itself.
package com.hyphenate.chat.adapter;

public class EMAConversation {
}
