/*
 * Overrides requestPosts of UserPostListViewModel with a different remote query for each list. The
 * topic and music subclasses read the TopicParam stored by setTopicParam. topicPosts and
 * musicPosts copy its id (and, for topics, its name) plus the page numbers into a request param.
 * The special-topic and home-block lists send only the id. UserMainPostListViewModel extends
 * UserPostListViewModel directly and uses the forUserId argument instead of a TopicParam.
 */
package com.welretra.radella.ui.topic;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.HomeBlockPostListParam;
import com.sytavik.welretra.protocol.model.MusicPostParam;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.SpecialTopicPostListParam;
import com.sytavik.welretra.protocol.model.TopicPostParam;
import com.sytavik.welretra.protocol.model.UserMainPostPageParam;
import com.welretra.radella.ui.user.UserPostListViewModel;

import io.reactivex.Observable;

/**
 * The post lists that UserMainPostFragment shows for a topic, a music, a special topic (tag), a
 * home block, or the user's own topic posts. Each list is keyed by a {@link TopicParam} (name and
 * id) and pages like {@link UserPostListViewModel}.
 */
public abstract class TopicPostListViewModel extends UserPostListViewModel {

    /** A post list keyed by a topic, music, tag or block. */
    public interface TopicPostListViewModelBase {
        /**
         * Lets a caller read the key without knowing which subclass it holds; every
         * TopicPostListViewModel subclass satisfies it through the inherited getter.
         */
        TopicParam getTopicParam();
    }

    /**
     * Null until setTopicParam is called; every request builder dereferences it, so it must be set
     * before the first load or the request throws NullPointerException.
     */
    private TopicParam topicParam;

    public TopicPostListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Only stores the key; the next requestPosts call uses it.
     */
    public void setTopicParam(TopicParam topicParam) {
        this.topicParam = topicParam;
    }

    public TopicParam getTopicParam() {
        return topicParam;
    }

    /**
     * type is fixed per subclass, 1 or 0. For example, TopicParam.create("dance", 42) with page 2
     * of size 20 sends topicid 42, topicname "dance", type 1, pageindex 2, pagesize 20.
     */
    protected Observable<MResponse<PageData<Post>>> topicPosts(int type, int pageIndex, int pageSize) {
        TopicPostParam param = new TopicPostParam();
        param.topicid = topicParam.getId();
        param.topicname = topicParam.getTopicName();
        param.type = type;
        param.pageindex = pageIndex;
        param.pagesize = pageSize;
        return getRemoteService().fetchTopicPosts(param);
    }

    /**
     * Only the id goes out, as musicid; the name is not sent. There is no type field, so both
     * music subclasses issue the same query.
     */
    protected Observable<MResponse<PageData<Post>>> musicPosts(int pageIndex, int pageSize) {
        MusicPostParam param = new MusicPostParam();
        param.musicid = topicParam.getId();
        param.pageindex = pageIndex;
        param.pagesize = pageSize;
        return getRemoteService().fetchMusicPosts(param);
    }

    /** A topic's latest posts (list type 1). */
    public static class TopicPostListTypeOneViewModel extends TopicPostListViewModel
            implements TopicPostListViewModelBase {
        public TopicPostListTypeOneViewModel(@NonNull Application application) {
            super(application);
        }

        /**
         * forUserId is ignored here; the list depends only on the stored TopicParam and the page.
         */
        @Override
        protected Observable<MResponse<PageData<Post>>> requestPosts(long forUserId, int pageIndex, int pageSize) {
            return topicPosts(1, pageIndex, pageSize);
        }
    }

    /** A topic's hot posts (list type 0). */
    public static class TopicPostListTypeZeroViewModel extends TopicPostListViewModel
            implements TopicPostListViewModelBase {
        public TopicPostListTypeZeroViewModel(@NonNull Application application) {
            super(application);
        }

        @Override
        protected Observable<MResponse<PageData<Post>>> requestPosts(long forUserId, int pageIndex, int pageSize) {
            return topicPosts(0, pageIndex, pageSize);
        }
    }

    /** The posts that use a music (the music detail's first tab). */
    public static class MusicPostListTypeOneViewModel extends TopicPostListViewModel
            implements TopicPostListViewModelBase {
        public MusicPostListTypeOneViewModel(@NonNull Application application) {
            super(application);
        }

        @Override
        protected Observable<MResponse<PageData<Post>>> requestPosts(long forUserId, int pageIndex, int pageSize) {
            return musicPosts(pageIndex, pageSize);
        }
    }

    /** The posts that use a music (the music detail's second tab). */
    public static class MusicPostListTypeZeroViewModel extends TopicPostListViewModel
            implements TopicPostListViewModelBase {
        public MusicPostListTypeZeroViewModel(@NonNull Application application) {
            super(application);
        }

        @Override
        protected Observable<MResponse<PageData<Post>>> requestPosts(long forUserId, int pageIndex, int pageSize) {
            return musicPosts(pageIndex, pageSize);
        }
    }

    /** The posts of a special topic (tag). */
    public static class SpecialTopicPostListViewModel extends TopicPostListViewModel
            implements TopicPostListViewModelBase {
        public SpecialTopicPostListViewModel(@NonNull Application application) {
            super(application);
        }

        @Override
        protected Observable<MResponse<PageData<Post>>> requestPosts(long forUserId, int pageIndex, int pageSize) {
            // The id goes into the param's constructor; the paging fields are set afterwards on
            // the same object.
            SpecialTopicPostListParam param = new SpecialTopicPostListParam(getTopicParam().getId());
            param.pageindex = pageIndex;
            param.pagesize = pageSize;
            return getRemoteService().fetchSpecialTopicPosts(param);
        }
    }

    /** The posts of a home block tab. */
    public static class HomeBlockPostListViewModel extends TopicPostListViewModel
            implements TopicPostListViewModelBase {
        public HomeBlockPostListViewModel(@NonNull Application application) {
            super(application);
        }

        @Override
        protected Observable<MResponse<PageData<Post>>> requestPosts(long forUserId, int pageIndex, int pageSize) {
            // Same shape as the special-topic request, but against the home-block endpoint.
            HomeBlockPostListParam param = new HomeBlockPostListParam(getTopicParam().getId());
            param.pageindex = pageIndex;
            param.pagesize = pageSize;
            return getRemoteService().fetchHomeBlockPosts(param);
        }
    }

    /** A user's topic posts, keyed by the user rather than a topic. */
    public static class UserMainPostListViewModel extends UserPostListViewModel {
        public UserMainPostListViewModel(@NonNull Application application) {
            super(application);
        }

        @Override
        protected Observable<MResponse<PageData<Post>>> requestPosts(long forUserId, int pageIndex, int pageSize) {
            UserMainPostPageParam param = new UserMainPostPageParam();
            // The user comes from the caller's forUserId, so the same instance can page different
            // users.
            param.userid = forUserId;
            param.pageindex = pageIndex;
            param.pagesize = pageSize;
            return getRemoteService().fetchUserPostsByType(param);
        }
    }

    /** A topic, music, tag or block: its name (may be empty) and id (0 when only a name is known). */
    public static class TopicParam implements Parcelable {
        private final String name;
        private final long id;

        private TopicParam(String name, long id) {
            this.name = name;
            this.id = id;
        }

        public static TopicParam create(String name, long id) {
            return new TopicParam(name, id);
        }

        /**
         * Gives an empty name rather than null, so topicPosts sends an empty topicname for such a
         * key.
         */
        public static TopicParam createWithId(long id) {
            return new TopicParam("", id);
        }

        public String getTopicName() {
            return name;
        }

        public long getId() {
            return id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // createFromParcel reads in this same order, a string then a long; changing one side
            // without the other misreads the id.
            dest.writeString(name);
            dest.writeLong(id);
        }

        public static final Creator<TopicParam> CREATOR = new Creator<TopicParam>() {
            @Override
            public TopicParam createFromParcel(Parcel source) {
                // Goes through the private constructor directly, so a null name written by create
                // comes back null, while createWithId's empty name comes back empty.
                return new TopicParam(source.readString(), source.readLong());
            }

            @Override
            public TopicParam[] newArray(int size) {
                return new TopicParam[size];
            }
        };
    }
}
