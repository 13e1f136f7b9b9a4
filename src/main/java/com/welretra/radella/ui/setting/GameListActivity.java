/*
 * Shows a routed screen listing web games, with each row opening its game in WebGameActivity. The
 * activity only hosts GameListFragment, whose adapter uses GameItemAdapter and GameViewHolder to
 * draw each WebGame. GameListLoader supplies the pages from the remote service, ten items per
 * request. launch reaches the activity through the router path declared on the class, so the
 * annotation and launch must use the same string.
 */
package com.welretra.radella.ui.setting;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import app.locale.UrlHelper;

import com.sytavik.welretra.lib.GlideHelper;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.protocol.model.WebGame;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.PagedViewModel;
import com.welretra.radella.ui.base.ToolbarActivity;

import io.reactivex.Observable;

/**
 * This path must match the one used in launch.
 */
@Route(path = "/game/list")
public class GameListActivity extends ToolbarActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_post_list);
		setupTitledToolbar(findViewById(R.id.toolbar), getString(R.string.setting_game));

		// The fragment is looked up by its tag first, so a fragment restored after recreation is
		// not joined by a second copy.
		GameListFragment fragment = (GameListFragment)getSupportFragmentManager()
				.findFragmentByTag(GameListFragment.class.getSimpleName());

		if (fragment == null) {
			fragment = new GameListFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment, GameListFragment.class.getSimpleName())
					.commit();
		}
	}

	// opens this screen through the router
	public static void launch() {
		// Navigation goes by path only, so no extras reach onCreate.
		ARouter.getInstance().build("/game/list").navigation();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// The toolbar up arrow behaves like the back key instead of going to a parent screen.
		super.onBackPressed();
		return true;
	}


	public static class GameListFragment extends BaseListFragment<WebGame, GameListLoader> {
		@Override
		protected void configureAdapter(MultiTypeAdapter adapter) {
			adapter.register(new GameItemAdapter(getContext()));
		}

		@Override
		protected void initView(View view, @Nullable Bundle savedInstanceState) {
			super.initView(view, savedInstanceState);
			// The list widget's load feature and its footer are both switched off for this screen.
			recyclerView.setLoadEnabled(false);
			recyclerView.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.background_gray));
			recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);

			Context context = view.getContext();
			int lineColor = context.getResources().getColor(R.color.line_divider_light_white);
			DividerDecoration divider = new DividerDecoration(context, lineColor, 108, -1);
			divider.hideLastDivider();
			recyclerView.getInternalRecyclerView().addItemDecoration(divider);
		}

		@Override
		protected Class<GameListLoader> getViewModelClass() {
			return GameListLoader.class;
		}


		private static class GameItemAdapter extends MultiTypeAdapter.ItemProvider<GameViewHolder, WebGame> {

			LayoutInflater inflater;

			GameItemAdapter(Context context) {
				this.inflater = LayoutInflater.from(context);
			}

			@Override
			public GameViewHolder createViewHolder(ViewGroup parent) {
				return new GameViewHolder(inflater.inflate(R.layout.game_list_item, parent, false));
			}

			@Override
			public void onBind(WebGame game, GameViewHolder holder, int position) {
				holder.bind(game);
			}

			@Override
			public boolean accepts(Object object) {
				// Accepting every object means this provider handles whatever the adapter holds;
				// that works because this adapter registers no other provider.
				return true;
			}
		}

		private static class GameViewHolder extends RecyclerView.ViewHolder {
			private ImageView portraitImage;
			private TextView  extraLabel;
			private TextView  nameText;
			private TextView  descText;

			GameViewHolder(View itemView) {
				super(itemView);
				portraitImage = itemView.findViewById(R.id.user_portrait);
				extraLabel = itemView.findViewById(R.id.extra);
				nameText = itemView.findViewById(R.id.name);
				descText = itemView.findViewById(R.id.desc);
			}

			private void openGame(WebGame game) {
				WebGameActivity.start(itemView.getContext(), game);
			}

			void bind(WebGame game) {
				// A thumbnail address is passed through UrlHelper.resolveUrl before loading, with
				// the default game image as placeholder; a null or empty one loads the default
				// image directly, so a recycled row never keeps the previous game's picture.
				if (!TextUtils.isEmpty(game.thumbnailUrl)) {
					GlideHelper.with(itemView)
							.load(UrlHelper.resolveUrl(game.thumbnailUrl))
							.placeholder(R.mipmap.default_game)
							.into(portraitImage);
				} else {
					GlideHelper.with(itemView)
							.load(R.mipmap.default_game)
							.into(portraitImage);
				}

				// extra picks the badge: 0 hides it, 1 shows the hot label, 2 shows the new label,
				// and any other value clears the text and hides it. Every branch sets visibility,
				// since a recycled row may still show an earlier game's badge.
				switch (game.extra) {
					case 0:
						extraLabel.setVisibility(View.GONE);
						break;
					case 1:
						extraLabel.setText(itemView.getContext().getString(R.string.game_hot));
						extraLabel.setVisibility(View.VISIBLE);
						break;
					case 2:
						extraLabel.setText(itemView.getContext().getString(R.string.game_new));
						extraLabel.setVisibility(View.VISIBLE);
						break;
					default:
						extraLabel.setText(null);
						extraLabel.setVisibility(View.GONE);
						break;
				}
				nameText.setText(game.name);
				descText.setText(game.desc);

				// The listener is replaced on every bind, so a recycled row opens the game it now
				// shows.
				itemView.setOnClickListener(v -> openGame(game));
			}
		}
	}

	public static class GameListLoader extends PagedViewModel<WebGame> {
		public GameListLoader(@NonNull Application application) {
			super(application);
		}

		@Override
		public Observable<MResponse<PageData<WebGame>>> requestPage(int page) {
			PageParam pageParam = new PageParam();
			pageParam.pageindex = page;
			pageParam.pagesize = 10;
			return getRemoteService().fetchWebGames(pageParam);
		}
	}
}
