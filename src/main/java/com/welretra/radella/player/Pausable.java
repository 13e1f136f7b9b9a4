/*
 * A single-method contract for anything that can be told to pause.
 */
package com.welretra.radella.player;

public interface Pausable {
    void pause();
}
