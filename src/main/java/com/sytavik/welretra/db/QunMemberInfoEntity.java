/*
 * Row of the member-info table, keyed by userid; all three text columns may hold null.
 */
package com.sytavik.welretra.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class QunMemberInfoEntity {

    @PrimaryKey
    public long userid;
    public String avatarurl;
    public String thumbavatarurl;
    public String nickname;

}
