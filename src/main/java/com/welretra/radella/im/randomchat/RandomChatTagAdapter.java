/*
 * Supplies RandomChatUserInfo entries to the tag cloud: setUsers replaces the list, and each item
 * view shows a gender-colored circle and the nickname, and opens that user's main page when
 * tapped.
 */
package com.welretra.radella.im.randomchat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.welretra.protocol.model.RandomChatUserInfo;
import com.moxun.tagcloudlib.view.d_2;
import com.welretra.radella.im.ImResources.Drawables;
import com.welretra.radella.im.ImResources.IdResources;
import com.welretra.radella.im.ImResources.LayoutResources;
import com.welretra.radella.im.utils.UserNavigator;

import java.util.ArrayList;
import java.util.List;

public class RandomChatTagAdapter extends d_2 {

  private List<RandomChatUserInfo> chatUsers = new ArrayList<>();

  /**
   * Null or empty input is ignored, so the previous users stay on screen; otherwise the list is
   * replaced in place and b() is called afterwards.
   */
  public synchronized void setUsers(List<RandomChatUserInfo> users) {
    if (users == null || users.isEmpty()) {
      return;
    }
    chatUsers.clear();
    chatUsers.addAll(users);
    b();
  }

  @Override
  public int b(int position) {
    // Folds any position into 0 to 8, e.g. position 10 gives 1.
    return position % 9;
  }

  @Override
  public int a() {
    return chatUsers.size();
  }

  @Override
  public View a(Context context, final int position, ViewGroup parent) {
    View view = LayoutInflater.from(context).inflate(LayoutResources.im_tag_item_view, parent, false);
    if (chatUsers == null || chatUsers.get(position) == null) {
      return view;
    }
    final RandomChatUserInfo info = chatUsers.get(position);
    //头像 性别一样
    if (info.gender == 0) {
      ((ImageView) view.findViewById(IdResources.tag_cloud_image)).setImageResource(Drawables.im_violet_circle);
    } else if (info.gender == 1) {
      ((ImageView) view.findViewById(IdResources.tag_cloud_image)).setImageResource(Drawables.im_blue_circle);
    } else if (info.gender == 2) {
      ((ImageView) view.findViewById(IdResources.tag_cloud_image)).setImageResource(Drawables.im_pink_circle);
    }
    ((TextView) view.findViewById(IdResources.tag_cloud_text)).setText(info.nickname);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        UserNavigator.openUserMain(view.getContext(),info.userid);
      }
    });
    return view;
  }

  @Override
  public Object a(int position) {
    return chatUsers.get(position);
  }

  public void onItemClick(View view, int position) {

  }

  @Override
  public void a(View view, int position, float theta) {

  }
}
