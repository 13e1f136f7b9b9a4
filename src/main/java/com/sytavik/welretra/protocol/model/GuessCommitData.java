/*
 * Carries a liveid, the content and two answer strings, plus an int bettingtime.
 */
package com.sytavik.welretra.protocol.model;

public class GuessCommitData {
    public long liveid;
    public String content;
    public int bettingtime;
    public String firstanswer;
    public String secondanswer;

    public GuessCommitData() {
    }

    /**
     * Copies each argument straight into its field with no checking; null strings stay null.
     */
    public GuessCommitData(long liveid, String content, int bettingtime, String firstanswer, String secondanswer) {
        this.liveid = liveid;
        this.content = content;
        this.bettingtime = bettingtime;
        this.firstanswer = firstanswer;
        this.secondanswer = secondanswer;
    }
}
