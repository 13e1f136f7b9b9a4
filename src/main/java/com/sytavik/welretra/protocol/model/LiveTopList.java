/*
 * Groups the day, week and month ranking types with the request and result shapes of a live room
 * contributor ranking. LiveRequest carries the room id and one Type constant. LiveResult holds the
 * ranked list and the current user's coins, and its helpers split the list into the top entry and
 * the rest, or fill in the user's own entry.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public interface LiveTopList {
    int TypeForDay = 0;
    int TypeForWeek = 1;
    int TypeForMonth = 2;

    class LiveContributor {
        @SerializedName("userId")
        public long uid;

        @SerializedName("userNickName")
        public String name;
        public String avatarUrl;
        public String thumbAvatarUrl;

        @SerializedName("consumGiveCoin")
        public long contributedCoins;
        public int gender;
        @SerializedName("rankIndex")
        public int sortedNumber; // 名次 为0表示我
    }

    class LiveRequest {
        @SerializedName("chatroomId")
        public long liveId;
        @SerializedName("rankType")
        public int topListType;
    }

    class LiveResult {
        public List<LiveContributor> list;
        @SerializedName("currUserConsumeGiveCoin")
        public long currentUserCoins;
        @SerializedName("totalGiveCoin")
        public long totalCoins;
        @SerializedName("lastUpdateTime")
        public long lastFreshTimeMills;

        /**
         * Null and empty lists are treated alike here and by the helpers below.
         */
        public boolean isListEmpty() {

            return list == null || list.isEmpty();
        }

        public LiveContributor getTopContributor() {

            return isListEmpty() ? null : list.get(0);
        }

        /**
         * First stores currentUserCoins and rank 0 in me. If an entry with the same uid is found,
         * every field is then overwritten from it; with no match, me keeps those two values.
         */
        public void copyContributorTo(LiveContributor me) {
            me.contributedCoins = currentUserCoins;
            me.sortedNumber = 0;

                if (me != null && !isListEmpty()) {
                    for (final LiveContributor contributor : list ) {
                        if ( contributor.uid == me.uid ) {
                            me.uid = contributor.uid;
                            me.name = contributor.name;
                            me.avatarUrl = contributor.avatarUrl;
                            me.thumbAvatarUrl = contributor.thumbAvatarUrl;
                            me.contributedCoins = contributor.contributedCoins;
                            me.gender = contributor.gender;
                            me.sortedNumber = contributor.sortedNumber;
                            break;
                        }
                    }
                }
        }

        public List<LiveContributor> getOtherContributor() {
            // subList returns a view over list, not a copy; with a null or empty list, the list
            // itself is returned.
            return isListEmpty() ? list : list.subList(1, list.size());
        }
    }
}
