// Stand-in for the Material Camera library (com.afollestad.materialcamera, not served): the error a
// capture screen hands back under "mcam_error" when a recording ends without a file.
package com.afollestad.materialcamera;

public class TimeLimitReachedException extends Exception {

    public TimeLimitReachedException() {
        super("The time limit was reached before a video was recorded.");
    }
}
