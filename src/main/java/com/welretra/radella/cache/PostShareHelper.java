/*
 * Records shares of a post per channel. Each time, the post's own share count is increased. A
 * background task then stores a bitmask of channels for the post in the user database and sends a
 * share event to the server only the first time a channel is used for that post.
 */
package com.welretra.radella.cache;

import app.network.api.ApiClient;

import com.sytavik.welretra.db.SharedPostDao;
import com.sytavik.welretra.db.SharedPostEntity;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostEventParam;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class PostShareHelper {

    /**
     * One bit per known channel. channelToFlag maps channel numbers onto these bits.
     */
    private static final int shareFlagOne = 1;
    private static final int shareFlagTwo = 1 << 1;
    private static final int shareFlagFour = 1 << 2;
    private static final int shareFlagEight = 1 << 3;
    private static final int shareFlagSixteen = 1 << 4;

    /**
     * The channel number is sent as the event type, together with the poster and post ids. The
     * request is fire-and-forget, and errors are only printed.
     */
    private static void sendShareEvent(Post p, int type) {

        PostEventParam param = new PostEventParam();
        param.eventtype = type;
        param.targetuserid = p.posterUserId;
        param.targetpostid = p.postId;

        ApiClient.getService().sendPostEvent(param).subscribeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    // Records the share per channel and reports it only the first time for each channel
    public static void markShared(final Post post, final int channel) {

        // post.share() runs on the calling thread on every call, even when the channel was already
        // recorded and no event follows.
        post.share();
        DbManager.runTask(new Runnable() {
            @Override
            public void run() {

                int postChannel = channelToFlag(channel);
                SharedPostDao sharedPostDao = DbManager.getUserDb().sharedPostDao();
                SharedPostEntity spe = sharedPostDao.query(post.postId);

                // The first share of a post creates a row holding only this channel's bit.
                if (spe == null) {

                    spe = new SharedPostEntity();
                    spe.postId = post.postId;
                    spe.sharedFlag = postChannel;

                    sharedPostDao.insert(spe);
                    sendEvent(post, channel);
                } else {

                    int flag = spe.sharedFlag;
                    // Example: a stored mask of 3 (channels 34 and 35) and channel 38 (bit 4)
                    // gives 3 & 4 == 0. The row is written back as 7 and the event is sent.
                    // Sharing on 38 again finds the bit set and does nothing.
                    if ((flag & postChannel) == 0) {

                        spe.sharedFlag = postChannel | flag;

                        sharedPostDao.insert(spe);
                        sendEvent(post, channel);
                    }
                }
            }
        }, false);
    }

    static void sendEvent(Post p, int type) {
        sendShareEvent(p, type);
    }

    /**
     * Mapping: 34→1, 35→2, 38→4, 39→8, 40→16. Any other channel maps to 0, so the mask check
     * always passes and every such share is stored and reported.
     */
    private static int channelToFlag(int channel) {

        if (channel == 34) {
            return shareFlagOne;
        } else if (channel == 35) {
            return shareFlagTwo;
        } else if (channel == 38) {
            return shareFlagFour;
        } else if (channel == 39) {
            return shareFlagEight;
        } else if (channel == 40) {
            return shareFlagSixteen;
        }

        return 0;
    }
}
