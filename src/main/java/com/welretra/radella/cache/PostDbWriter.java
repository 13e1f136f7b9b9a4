/*
 * Converts between Post models and PostEntity rows in the common post table. It writes a batch of
 * posts through DbManager.runTask and reads posts back by id.
 */
package com.welretra.radella.cache;

import com.sytavik.welretra.db.PostDao;
import com.sytavik.welretra.db.PostEntity;
import com.sytavik.welretra.protocol.model.Post;

import java.util.ArrayList;
import java.util.List;

public class PostDbWriter {

    /**
     * The posts are converted inside the task, so the list is read when the task runs. The sync
     * argument is forwarded to DbManager.runTask.
     */
    public static void savePostsAsync(final PostDao dao, final List<Post> posts, boolean sync) {

        Runnable r = new Runnable() {
            @Override
            public void run() {

                List<PostEntity> entities = new ArrayList<>();
                for (Post post : posts) {
                    entities.add(post.toEntity());
                }
                dao.insert(entities);
            }
        };
        DbManager.runTask(r, sync);
    }

    /**
     * Runs the query on the calling thread, so callers decide which thread it runs on. The posts
     * come back in the order the dao returns the rows.
     */
    public static List<Post> loadPostsByIds(PostDao dao, List<Long> ids) {

        List<PostEntity> entities = dao.queryBy(ids);
        List<Post> posts = new ArrayList<>();

        for (PostEntity entity : entities) {
            posts.add(Post.from(entity));
        }
        return posts;
    }
}
