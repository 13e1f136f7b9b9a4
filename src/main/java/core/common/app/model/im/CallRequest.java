package core.common.app.model.im;

/**
 * An incoming call to show: who calls, and whether it is a video call (callType 4) or a voice call.
 */
public class CallRequest {
    public int callType;
    public long userId;
    public String nickname;
}
