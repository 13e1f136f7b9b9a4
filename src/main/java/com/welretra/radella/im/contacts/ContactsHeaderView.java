/*
 * Builds a vertical block of four fixed shortcut rows, in the order random chat, chat room, nearby
 * and group chats, with one-pixel dividers between them. Each row is inflated from the same item
 * layout, with its portrait view hidden and its own icon and label set. Each row's click goes to
 * the matching HeaderActionListener method. The listener is read at click time, so it can be set
 * after construction, and a null listener makes clicks do nothing. All three constructors run the
 * same init, so the rows exist whether the view comes from code or XML.
 */
package com.welretra.radella.im.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welretra.radella.im.ImResources;

public class ContactsHeaderView extends LinearLayout{

    private HeaderActionListener listener;
    
    public ContactsHeaderView(Context context) {
        super(context);
        init();
    }

    public ContactsHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactsHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Hides the portrait view, shows the group chat icon and label, and reports clicks to
     * onGroupChatClick.
     */
    private View createGroupChatItem() {
        View view = inflateItem();
        view.findViewById(ImResources.IdResources.portrait).setVisibility(GONE);
        ((ImageView)view.findViewById(ImResources.IdResources.image)).setImageResource(ImResources.ImageResources.im_conversion_groupchat_menu);
        ((TextView)view.findViewById(ImResources.IdResources.name)).setText(ImResources.StringResources.contacts_group_chats);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onGroupChatClick(view);
                }
            }
        });
        return view;
    }

    private View createNearbyItem() {
        View view = inflateItem();
        view.findViewById(ImResources.IdResources.portrait).setVisibility(GONE);
        ((ImageView)view.findViewById(ImResources.IdResources.image)).setImageResource(ImResources.ImageResources.im_nearly);
        ((TextView)view.findViewById(ImResources.IdResources.name)).setText(ImResources.StringResources.im_contacts_nearby);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onNearbyClick(view);
                }
            }
        });
        return view;
    }

    private View createRandomItem() {
        View view = inflateItem();
        view.findViewById(ImResources.IdResources.portrait).setVisibility(GONE);
        ((ImageView)view.findViewById(ImResources.IdResources.image)).setImageResource(ImResources.ImageResources.im_random);
        ((TextView)view.findViewById(ImResources.IdResources.name)).setText(ImResources.StringResources.chat_single_random_chat);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onRandomChatClick(view);
                }
            }
        });
        return view;
    }

    /**
     * Rows fill the width and wrap their height. Each divider between rows is exactly 1 pixel
     * high, because LayoutParams sizes are in pixels.
     */
    private void addItems(){
        addView(createRandomItem(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(getLine(), new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        addView(createChatRoomItem(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(getLine(), new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        addView(createNearbyItem(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(getLine(), new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        addView(createGroupChatItem(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private View inflateItem(){
        // Inflating with a null root drops the item's own root layout params, so the params given
        // to addView decide its size.
        return LayoutInflater.from(getContext()).inflate(ImResources.LayoutResources.im_contacts_header_item, null, false);
    }
    private void init(){
        setOrientation(LinearLayout.VERTICAL);
        addItems();
    }

    /**
     * Creates a plain view in the divider colour; its height comes from the LayoutParams in
     * addItems.
     */
    private View getLine(){
        View view = new View(getContext());
        view.setBackgroundColor(getResources().getColor(ImResources.ColorResources.im_divider));
        return view;
    }

    public void setOnContactsHeaderActionListener(HeaderActionListener listener){
        this.listener = listener;
    }

    /**
     * Sets the chat room icon and label and reports clicks to onChatRoomClick.
     */
    private View createChatRoomItem() {
        View view = inflateItem();
        view.findViewById(ImResources.IdResources.portrait).setVisibility(GONE);
        ((ImageView)view.findViewById(ImResources.IdResources.image)).setImageResource(ImResources.ImageResources.im_chatroom_in_contacts);
        ((TextView)view.findViewById(ImResources.IdResources.name)).setText(ImResources.StringResources.chat_room);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onChatRoomClick(view);
                }
            }
        });
        return view;
    }


    /**
     * There is one callback per header row, each receiving the row view that was tapped.
     */
    public interface HeaderActionListener {
        void onGroupChatClick(View v);

        void onRandomChatClick(View v);

        void onNearbyClick(View view);

        void onChatRoomClick(View view);
    }
    
}
