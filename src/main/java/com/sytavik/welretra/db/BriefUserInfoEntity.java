/*
 * Room entity for one user's brief profile, keyed by userid. It gets its timestamp column from
 * Timestamp.
 */
package com.sytavik.welretra.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class BriefUserInfoEntity extends Timestamp{
    @PrimaryKey
    public long userid;
    public int viplevel = 0;
    public int livestatus = 0;
    public String nickname;
    public String avatarurl;
    public String thumbavatarurl;
    public String ornamenturl;
}
