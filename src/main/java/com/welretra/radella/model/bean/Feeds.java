/*
 * Holds a page of feed entries under _embedded and derives what each entry's card shows. Most
 * display methods of FeedsItem read from the forwarded post when one exists and from its own post
 * otherwise, so a forward shows the original's content, tags and links. _embedded.transferDate
 * turns the feed list into list items, choosing an item class by the first video of that same
 * shown post. Setters for followed, favorite, liked, collapsible and type notify data-binding
 * observers so bound views refresh.
 */
package com.welretra.radella.model.bean;

import android.databinding.BaseObservable;

import com.welretra.radella.R;
import com.welretra.radella.cache.DbManager;
import com.welretra.radella.model.HomeModel.item.FeedItem;
import com.welretra.radella.model.HomeModel.item.ImageFeedItem;
import com.welretra.radella.model.HomeModel.item.ImageFeedItem2;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.log.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Feeds {
    private _embedded _embedded;

    /**
     * Creates an empty holder on first access, so callers never get null here, though getFeeds on
     * it may still return null.
     */
    public _embedded get_embedded() {
        if (_embedded == null) {
            _embedded = new _embedded();
        }
        return _embedded;
    }

    public void set_embedded(_embedded _embedded) {
        this._embedded = _embedded;
    }

    /**
     * One feed entry: a post plus the viewer's relation to it. The link, content and tag methods
     * read post directly and so expect it to be set, while getPost substitutes an empty post when
     * it is null.
     */
    public static class FeedsItem extends BaseObservable implements Serializable {
        private PostBeanResult post;
        private boolean followed;
        private boolean favorite;
        private boolean liked;
        private boolean collapsible;
        private Long id;
        private ArrayList<ChannelPermission> permissions;
        private Boolean member;
        private int type;
        /**
         * Returns 34 dp for type 1 and 30 dp for any other type, converted to pixels.
         */
        public int getMarginByType(){
            return type==1? AppUtils.dpToPx(34f) : AppUtils.dpToPx(30f);
        }
        /**
         * Prefers the poster of the forwarded post. When there is no forwarded post, or it has no
         * poster, it returns the post's forwarded identity, which may be null.
         */
        public UserInfoBean getRealPoster(){
            return post.getForwardedPost()!=null&&post.getForwardedPost().getPoster()!=null?post.getForwardedPost().getPoster():post.getForwardedIdentity();
        }
        public String toString(){
            return "FeedsItem{" +
                    "post=" + post +
                    ", followed=" + followed +
                    ", favorite=" + favorite +
                    ", liked=" + liked +
                    ", collapsible=" + collapsible +
                    ", id=" + id +
                    ", member=" + member +
                    ", permissions=" + permissions +
                    '}';
        }
        /**
         * True when at least one link of the shown post has type "0", "2" or "3"; a null or empty
         * link list gives false.
         */
        public boolean isButtonVisible(){
            ArrayList<PostBeanResult.Link> links;
            if(post.getForwardedPost()!=null){
                links = post.getForwardedPost().getLinks();
            }else{
                links = post.getLinks();
            }
            if(links==null||links.size()==0){
                return false;
            }else{
                for(int i = 0;i<links.size();i++){
                    if("0".equals(links.get(i).getType())||"2".equals(links.get(i).getType())||"3".equals(links.get(i).getType())){
                        return true;
                    }
                }
                return false;
            }
        }
        /**
         * Uses the same link source as isButtonVisible, but only type "2" counts.
         */
        public boolean isInstallNow(){
            ArrayList<PostBeanResult.Link> links;
            if(post.getForwardedPost()!=null){
                links = post.getForwardedPost().getLinks();
            }else{
                links = post.getLinks();
            }
            if(links==null||links.size()==0){
                return false;
            }else{
                for(int i = 0;i<links.size();i++){
                    if("2".equals(links.get(i).getType())){
                        return true;
                    }
                }
                return false;
            }
        }
        /**
         * Scans links in order, and the first link of type "2" or "3" decides the label: for types
         * ["1", "3", "2"] the "3" comes first and yields read_all. No links, or none of those
         * types, gives the open label.
         */
        public String getActionByType(){
            ArrayList<PostBeanResult.Link> links;
            if(post.getForwardedPost()!=null){
                links = post.getForwardedPost().getLinks();
            }else{
                links = post.getLinks();
            }
            if(links==null||links.size()==0){
                return DbManager.getComponent().getString(R.string.open);
            }else{
                for(int i = 0;i<links.size();i++){
                    if("2".equals(links.get(i).getType())){
                        return DbManager.getComponent().getString(R.string.install_now);
                    }else if("3".equals(links.get(i).getType())){
                        return DbManager.getComponent().getString(R.string.read_all);
                    }
                }
                return DbManager.getComponent().getString(R.string.open);
            }
        }
        /**
         * Shows content when the shown post has non-empty text or at least one notify entry.
         */
        public boolean isContentDisplay(){
            if(post.getForwardedPost()==null) {
                return (post.getContent() != null && !"".equals(post.getContent())) || ( post.getNotifies()!=null && post.getNotifies().size()!=0);
            }else{
                return (post.getForwardedPost().getContent() != null && !"".equals(post.getForwardedPost().getContent())) || (post.getForwardedPost().getNotifies()!=null&&post.getForwardedPost().getNotifies().size()!=0);
            }
        }
        /**
         * True only for a non-null, non-empty label string on the shown post.
         */
        public boolean isTagDisplay(){
            if(post.getForwardedPost()==null){
                return post.getLabelStr()==null||"".equals(post.getLabelStr())?false:true;
            }else{
                return post.getForwardedPost().getLabelStr()==null||"".equals(post.getForwardedPost().getLabelStr())?false:true;
            }
        }
        /**
         * Based on the outer post only, not the forwarded one.
         */
        public boolean isComment(){
            return post.getLatestComment()!=null?true:false;
        }
        /**
         * An entry counts as a forward when its post names a forwarded identity.
         */
        public boolean isForward(){
            return post.getForwardedIdentity()!=null?true:false;
        }
        public boolean isFollowed() {
            return followed;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
            // Refreshes bound views; favorite, liked, collapsible and type do the same with their
            // own ids.
            notifyPropertyChanged(47);
        }

        public boolean isFavorite() {
            return favorite;
        }

        public void setFavorite(boolean favorite) {
            this.favorite = favorite;
            notifyPropertyChanged(41);
        }

        public boolean isLiked() {
            return liked;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
            notifyPropertyChanged(74);
        }

        public boolean isCollapsible() {
            return collapsible;
        }

        public void setCollapsible(boolean collapsible) {
            this.collapsible = collapsible;
            notifyPropertyChanged(18);
        }

        public void setPost(PostBeanResult post) {
            this.post = post;
        }

        /**
         * Lazily substitutes an empty PostBeanResult, so callers of this getter, including
         * transferDate, never see null.
         */
        public PostBeanResult getPost() {
            if (post == null) {
                post = new PostBeanResult();
            }
            return post;
        }

        public String getContent() {
            return post.getForwardedPost() != null ? post.getForwardedPost().getContent() : post.getContent();
        }
        /**
         * Label string of the shown post, which is the forwarded one when present.
         */
        public String getLableStr() {
            return post.getForwardedPost() != null ? post.getForwardedPost().getLabelStr() : post.getLabelStr();
        }
        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public ArrayList<ChannelPermission> getPermissions() {
            return permissions;
        }

        public void setPermissions(ArrayList<ChannelPermission> permissions) {
            this.permissions = permissions;
        }

        public Boolean getMember() {
            return member;
        }

        public void setMember(Boolean member) {
            this.member = member;
        }
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
            // Fires two change notifications, so every binding registered under either id
            // refreshes when type changes.
            notifyPropertyChanged(114);
            notifyPropertyChanged(78);
        }
    }

    public class _embedded {
        private List<FeedsItem> feeds;

        public List<FeedsItem> getFeeds() {
            return feeds;
        }

        public void setFeeds(List<FeedsItem> feeds) {
            this.feeds = feeds;
        }

        /**
         * Appends one list item per feed, in feed order, and returns true; with null or empty
         * feeds it adds nothing and returns false. Videos come from the forwarded post when
         * present, else from the entry's own post. A first video of type "1" yields
         * ImageFeedItem2, any other type yields ImageFeedItem, and no videos yields FeedItem.
         */
        public boolean transferDate(ArrayList<com.waynell.videolist.a.b.a_2> list) {
            if (feeds != null && feeds.size() > 0) {
                for (int i = 0; i < feeds.size(); i++) {
                    LogUtils.log("feeds-->>" + String.valueOf(feeds.get(i)));
                    ArrayList<ImageBean> videos;
                    if (feeds.get(i).getPost().getForwardedPost() == null) {
                        videos = feeds.get(i).getPost().getVideos();
                    } else {
                        videos = feeds.get(i).getPost().getForwardedPost().getVideos();
                    }
                    if (videos != null && videos.size() > 0) {
                        if(!"1".equals(videos.get(0).getType())){
                            list.add(new ImageFeedItem(feeds.get(i)));
                        }else {
                            list.add(new ImageFeedItem2(feeds.get(i)));
                        }
                    } else {
                        list.add(new FeedItem(feeds.get(i)));
                    }
                }
                return true;
            }
            return false;
        }
    }
}
