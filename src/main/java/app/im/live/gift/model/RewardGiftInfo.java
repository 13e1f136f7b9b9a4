package app.im.live.gift.model;

/**
 * A gift given in a live room, sent to the room as JSON in a reward CMD message: who gave it
 * (userId, nickname), the gift (giftName, effectLevel, effectPic) and who got it and how many
 * (uid, nickName, count).
 */
public class RewardGiftInfo {
    public long userId;
    public String nickname;
    public String giftName;
    public int effectLevel;
    public String effectPic;
    public long uid;
    public String nickName;
    public int count;
}
