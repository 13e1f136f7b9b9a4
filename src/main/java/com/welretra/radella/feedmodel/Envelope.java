/*
 * Pairs a payload with an int code and an optional result; of builds it, and withResult sets the
 * result on the same instance and returns it for chaining.
 */
package com.welretra.radella.feedmodel;

public class Envelope<Data, Result> {

    public Data data;

    public int code;

    public Result result;

    public static <Data, Result> Envelope<Data, Result> of(Data data, int code) {
        Envelope<Data, Result> envelope = new Envelope<>();
        envelope.data = data;
        envelope.code = code;
        return envelope;
    }

    private Envelope() {
    }

    public Envelope withResult(Result result) {
        this.result = result;
        return this;
    }
}
