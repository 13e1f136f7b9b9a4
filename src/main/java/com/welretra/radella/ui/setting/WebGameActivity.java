/*
 * Screen that plays a web game in an embedded WebViewFragment. start reports the game event and
 * routes to this activity's path with the game and a share flag equal to the session's login
 * state. onCreate then injects those extras, titles the toolbar with the game name and loads the
 * game URL. A share menu item appears only when canShare is set, and it opens ShareChannelActivity
 * with the game.
 */
package com.welretra.radella.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;


import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import com.sytavik.welretra.protocol.model.WebGame;
import com.sytavik.welretra.repository.GameEventReporter;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.base.WebViewFragment;
import com.welretra.radella.ui.share.ShareChannelActivity;

@Route(path = "/game/play")
public class WebGameActivity extends ToolbarActivity {

  @Autowired
  public WebGame webGame;

  @Autowired
  public boolean canShare = false;

  public static void start(Context context, WebGame game) {
    GameEventReporter.reportGameEvent(context, game.id);
    ARouter.getInstance().build("/game/play")
        .withParcelable("webGame", game)
        .withBoolean("canShare", UserSessionManager.getInstance(context).isLoggedIn())
        .navigation();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection must run before webGame is read below, or the field is still null.
    ARouter.getInstance().inject(this);
    setContentView(R.layout.activity_user_post_list);
    setupTitledToolbar(findViewById(R.id.toolbar), webGame.name);
    // After a recreate, the fragment manager restores the tagged fragment, so a new one is added
    // only when none exists under the tag that getWebFragment also uses.
    if (getWebFragment() == null) {
      final WebViewFragment fragment = WebViewFragment.createWithUrl(webGame.url);
      getSupportFragmentManager().beginTransaction()
          .add(R.id.container, fragment, WebViewFragment.class.getSimpleName())
          .commit();
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    if (canShare) {
      getMenuInflater().inflate(R.menu.menu_web_game, menu);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.share) {
      shareGame();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void shareGame() {
    Intent intent = new Intent();
    intent.setClass(this, com.welretra.radella.ui.share.ShareChannelActivity.class);
    // The key matches ShareChannelActivity.DATA_KEY, the key that screen reads the game from.
    intent.putExtra("DataKey", webGame);
    startActivity(intent);
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  private WebViewFragment getWebFragment() {
    return (WebViewFragment) getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getSimpleName());
  }
}
