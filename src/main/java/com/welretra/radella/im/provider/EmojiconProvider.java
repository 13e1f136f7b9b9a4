/*
 * Builds a list of emoji sets on first use, caches it, and answers lookups against it. A key may
 * carry a set prefix: when getPrefix yields one, only sets whose id matches are searched for the
 * suffix name; otherwise every set is searched with the whole key. reset drops the cache so the
 * next call rebuilds it, while reload rebuilds it at once. getEmojiconGroups returns a filtered
 * copy, so callers never change the cache through it.
 */
package com.welretra.radella.im.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.easeui.EaseUiManager;
import com.welretra.radella.im.easeui.menu.EaseEmojiconPagerView;
import com.welretra.radella.im.emojicon.EaseEmojicon;
import com.welretra.radella.im.emojicon.EmojiconGroup;
import com.welretra.radella.im.emojicon.EmojiconSet;
import com.welretra.radella.im.emojicon.EmojiconSets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmojiconProvider implements EaseUiManager.EmojiconInfoProvider{

    /**
     * Null means not built yet, so every reader goes through ensureEmojiconsLoaded before touching
     * it.
     */
    private ArrayList<EmojiconSet> emojicons = null;

    @Override
    public EaseEmojicon findEmojicon(String key) {
        if (!TextUtils.isEmpty(key)) {
            ensureEmojiconsLoaded();
            String emojiconGroup = EmojiconSet.getPrefix(key);

            if (emojicons != null) {
                // Prefixed key: sets with a matching id are tried in list order and the first
                // non-null hit wins, so a later set with the same id is reached only when earlier
                // ones lack the name.
                if (!TextUtils.isEmpty(emojiconGroup)){
                    String emojiconName = EmojiconSet.getSuffix(key);
                    for (EmojiconSet emojiconSet : emojicons){
                        if (emojiconGroup.equals(emojiconSet.getId())){
                            EaseEmojicon emojicon = emojiconSet.getEmojicon(emojiconName);

                            if (emojicon != null)
                                return emojicon;
                        }
                    }

                } else {
                    // No prefix: the whole key is tried against every set in order, first hit
                    // wins.
                    for (EmojiconSet group : emojicons) {
                        EaseEmojicon emojicon = group.getEmojicon(key);

                        if (emojicon != null) {
                            return emojicon;
                        }
                    }

                }
            }
        }

        return null;
    }

    public void reset(){
        emojicons = null;
    }

    public List<EmojiconSet> getEmojiconGroups() {
        ensureEmojiconsLoaded();
        // A shallow copy, so the removals below leave the cache intact while the set objects stay
        // shared.
        ArrayList<EmojiconSet> emojiconSets = (ArrayList<EmojiconSet>) emojicons.clone();
        if(emojiconSets!=null && !emojiconSets.isEmpty()){
            // Walks backward so removing index i does not shift entries still to be visited; sets
            // without a default icon are dropped, null entries are kept.
            for (int i=emojiconSets.size()-1;i>-1;i--){
                if(emojiconSets.get(i)!=null && emojiconSets.get(i).getDefaultIcon() == null ){
                    emojiconSets.remove(i);
                }
            }
        }
        return emojiconSets;
    }

    public void reload(){
        emojicons = null;
        ensureEmojiconsLoaded();
    }

    /**
     * The field turns non-null before populate runs, so if populate throws, later calls see the
     * partly filled list and do not rebuild it.
     */
    private void ensureEmojiconsLoaded(){
        if (emojicons == null) {
            emojicons = new ArrayList<>();

            EmojiconSets.populate(emojicons);

            initAppContext();
        }
    }

    private void initAppContext() {

        IMManager.getInstance().getContext();
    }


    @Override
    public List<View> getPagerViews(Context context, EmojiconGroup emojiconGroup, EaseEmojiconPagerView.EaseEmojiconPagerViewListener listener) {
        return null;
    }

    @Override
    public Map<String, Object> getExtras() {
        return null;
    }
}
