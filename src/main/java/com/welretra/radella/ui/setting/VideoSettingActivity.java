/*
 * Shows video playback preferences taken from the signed-in session's UserSettings. onCreate
 * builds a list with a spacer and a row for the alert shown before playing video off Wi-Fi.
 * Tapping that row opens a single-choice dialog; the choice is written to the settings only on
 * confirm, and the settings are saved each time the screen pauses.
 */
package com.welretra.radella.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.UserSettings;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.widget.item.RowDelegate;
import com.welretra.radella.ui.widget.item.RowItem;

import java.util.ArrayList;
import java.util.List;

public class VideoSettingActivity extends ToolbarActivity
{
    /**
     * Shared settings object from the session manager; changes are made in memory and persisted in
     * onPause.
     */
    private UserSettings settings;
    private MultiTypeAdapter adapter;
    /**
     * Index selected in the dialog, reset from the saved setting each time the dialog opens.
     */
    private int selectedChoice = 0;

    private RowItem createAlertItem()
    {
        // The row's text shows the current alert mode so the user can see it without opening the
        // dialog.
        RowItem itemInstance = RowItem.RowItemBuilder.create(this, R.string.alert_on_non_wifi_video_play, item -> showAlertDialog(item));
        itemInstance.showRightIcon = true;
        itemInstance.rightText = getAlertSummary();
        return itemInstance;
    }

    private String[] getAlertChoices()
    {
        return new String[]{
                getString(R.string.alert_only_once),
                getString(R.string.alert_everytime)
        };
    }

    private RowItem createAutoPlayItem()
    {
        return createItem(R.string.auto_play_video_when_wifi, settings.isEnabled(),
                item -> VideoSettingActivity.this.settings.setEnabled(item.switchChecked));
    }

    private DividerDecoration createDividerDecoration()
    {
        return new DividerDecoration(this, R.drawable.list_divider);
    }

    /**
     * Builds a switch row whose listener receives the item, so the listener can read
     * item.switchChecked after a toggle.
     */
    private RowItem createItem(int titleRes, boolean switchChecked, RowItem.RowItemListener listener)
    {
        RowItem item = new RowItem() ;
        item.title = getString(titleRes) ;
        item.hasSwitch = true ;
        item.switchChecked = switchChecked ;
        item.listener = listener;
        return item ;
    }

    // Mode 2 shows no summary; position 0 means alert only once
    private String getAlertSummary()
    {
        if (settings.getMode() == 2) return "";
        // Any nonzero value shows the "every time" text.
        return settings.getMobileAlert() == 0
                ? getString(R.string.alert_only_once)
                : getString(R.string.alert_everytime);
    }

    private SpaceItem.SpaceItemConfig createSpacerItem()
    {
        return new SpaceItem.SpaceItemConfig(10, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_setting);
        setTitle(R.string.setting_video);
        setupToolbar(findViewById(R.id.toolbar));
        settings = UserSessionManager.getInstance(this).getUserSettings();

        List<Object> items = new ArrayList<>();
        items.add(createSpacerItem());
        items.add(createAlertItem());
        adapter = new MultiTypeAdapter();
        adapter.register(new RowDelegate());
        adapter.register(new SpaceItem());
        // Stable ids let the RecyclerView match rows across full data-set refreshes.
        adapter.setHasStableIds(true);
        adapter.setItems(items);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(createDividerDecoration());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Saves on every pause, so changes are kept however the user leaves the screen.
        settings.save();
    }

    private void showAlertDialog(final RowItem item)
    {
        // Maps the stored value to a dialog index: 0 stays 0 and any other value becomes 1.
        selectedChoice = settings.getMobileAlert() == 0 ? 0 : 1;
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_on_non_wifi_video_play)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        int position = selectedChoice == 0 ? 0 : 1;
                        settings.setMobileAlert(position);
                        item.rightText = getAlertSummary();
                        // Rebinds the whole list so the row shows the new summary text.
                        adapter.notifyDataSetChanged();
                    }
                })
                .setSingleChoiceItems(getAlertChoices(), selectedChoice, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        selectedChoice = which;
                    }
                })
                .create()
                .show();

    }

}
