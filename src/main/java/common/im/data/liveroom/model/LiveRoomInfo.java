package common.im.data.liveroom.model;

/** The content of a voice live room card message (MENA_SUB_TYPE 5): the room and what its row shows. */
public class LiveRoomInfo {
    public long id;
    public long roomId;
    public String content;
    public String avatar;
}
