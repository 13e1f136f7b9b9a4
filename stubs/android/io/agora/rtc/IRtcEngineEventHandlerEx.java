package io.agora.rtc;

/** Stand-in for the Agora RTC SDK's extended event handler: the same callbacks. */
public abstract class IRtcEngineEventHandlerEx extends IRtcEngineEventHandler {
}
