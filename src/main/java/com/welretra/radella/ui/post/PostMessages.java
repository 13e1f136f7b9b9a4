/*
 * Holds the message types passed between the post list and its view: a result with a code, a
 * message and a range of post content, and a command carrying one int payload.
 */
package com.welretra.radella.ui.post;

import com.sytavik.welretra.protocol.model.PostContent;

public class PostMessages {

    private PostMessages() {
        // no instance
    }

    public static class PostResult {
        public int code;
        public String message;
        public PostItem data;
    }

    public static class PostItem {
        public int positionStart;
        public int positionEnd;
        public PostContent content;
    }

    public static class PostCommand {
        private static int nextId;
        public int id;
        public int payload;

        public PostCommand() {
            // Ordinary commands take increasing ids from a counter shared by all commands,
            // starting at 0. headerOf and footerOf then overwrite the id with a negative kind, so
            // they stay apart from counter ids while the counter is non-negative.
            id = nextId++;
        }

        public static int KIND_HEADER = -1000;
        public static int KIND_FOOTER = -1001;

        public static PostCommand headerOf(int param) {
            PostCommand cmd = new PostCommand();
            cmd.id = KIND_HEADER;
            cmd.payload = param;
            return cmd;
        }
        public static PostCommand footerOf(int param) {
            PostCommand cmd = new PostCommand();
            cmd.id = KIND_FOOTER;
            cmd.payload= param;
            return cmd;
        }
        public static PostCommand payloadOf(int param) {
            PostCommand cmd = new PostCommand();
            cmd.payload = param;
            return cmd;
        }


    }
}
