/*
 * Pairs a chatroomId with an int rankType; both default to zero.
 */
package com.sytavik.welretra.protocol.model;

public class NRankUserParam {
    public long chatroomId;
    public int rankType;
}
