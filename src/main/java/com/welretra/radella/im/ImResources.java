package com.welretra.radella.im;

/**
 * The chat module's resources, grouped by kind, as the chat and live room code names them. Each
 * entry is the resource of that name in R. (The live room screens add the layouts, menus and art
 * that only they use.)
 */
public final class ImResources {
    private ImResources() {
    }

    public static final class IdResources {
        private IdResources() {
        }

        public static final int account = R.id.account;
        public static final int action_conversation_fansgroup = R.id.action_conversation_fansgroup;
        public static final int action_conversation_groupchat = R.id.action_conversation_groupchat;
        public static final int action_conversation_nearly = R.id.action_conversation_nearly;
        public static final int action_stranger_conversation_delete_all = R.id.action_stranger_conversation_delete_all;
        public static final int action_stranger_conversation_read_all = R.id.action_stranger_conversation_read_all;
        public static final int actionlayout = R.id.actionlayout;
        public static final int age = R.id.age;
        public static final int agelayout = R.id.agelayout;
        public static final int agesexlayout = R.id.agesexlayout;
        public static final int appbarlayout = R.id.appbarlayout;
        public static final int apply_connect_micphone = R.id.apply_connect_micphone;
        public static final int auto_match = R.id.auto_match;
        public static final int avatar = R.id.avatar;
        public static final int awardBtn = R.id.awardBtn;
        public static final int back = R.id.back;
        public static final int balanceLabel = R.id.balanceLabel;
        public static final int block = R.id.block;
        public static final int btnRight = R.id.btnRight;
        public static final int btn_gift = R.id.btn_gift;
        public static final int btn_send = R.id.btn_send;
        public static final int bubble = R.id.bubble;
        public static final int cancel = R.id.cancel;
        public static final int cancel_btn = R.id.cancel_btn;
        public static final int category_spinner = R.id.category_spinner;
        public static final int charge_tip = R.id.charge_tip;
        public static final int chat_swipe_layout = R.id.chat_swipe_layout;
        public static final int checkbox = R.id.checkbox;
        public static final int clean_messages = R.id.clean_messages;
        public static final int close = R.id.close;
        public static final int closeView = R.id.closeView;
        public static final int close_live_room = R.id.close_live_room;
        public static final int coinLabel = R.id.coinLabel;
        public static final int confirm = R.id.confirm;
        public static final int contact_list = R.id.contact_list;
        public static final int contacts_image = R.id.contacts_image;
        public static final int contacts_search = R.id.contacts_search;
        public static final int container = R.id.container;
        public static final int container_layout = R.id.container_layout;
        public static final int content_container = R.id.content_container;
        public static final int content_txtview = R.id.content_txtview;
        public static final int count = R.id.count;
        public static final int country = R.id.country;
        public static final int country_spinner = R.id.country_spinner;
        public static final int dateLabel = R.id.dateLabel;
        public static final int delete = R.id.delete;
        public static final int desc = R.id.desc;
        public static final int designate_msg_tips = R.id.designate_msg_tips;
        public static final int designate_msg_tips_layout = R.id.designate_msg_tips_layout;
        public static final int detail = R.id.detail;
        public static final int edit = R.id.edit;
        public static final int edittext_layout = R.id.edittext_layout;
        public static final int emojicon_menu_container = R.id.emojicon_menu_container;
        public static final int et = R.id.et;
        public static final int et_sendmessage = R.id.et_sendmessage;
        public static final int exit_chatroom = R.id.exit_chatroom;
        public static final int exit_micphone = R.id.exit_micphone;
        public static final int extend_menu_container = R.id.extend_menu_container;
        public static final int follow = R.id.follow;
        public static final int followcount = R.id.followcount;
        public static final int followercount = R.id.followercount;
        public static final int following = R.id.following;
        public static final int friends_item = R.id.friends_item;
        public static final int fristanswer = R.id.fristanswer;
        public static final int genderView = R.id.genderView;
        public static final int gift_cell1 = R.id.gift_cell1;
        public static final int gift_cell2 = R.id.gift_cell2;
        public static final int gift_cell3 = R.id.gift_cell3;
        public static final int gift_cell4 = R.id.gift_cell4;
        public static final int gift_cell5 = R.id.gift_cell5;
        public static final int gift_cell6 = R.id.gift_cell6;
        public static final int gift_cell7 = R.id.gift_cell7;
        public static final int gift_cell8 = R.id.gift_cell8;
        public static final int gift_image = R.id.gift_image;
        public static final int gitf_count_layout = R.id.gitf_count_layout;
        public static final int group_detail = R.id.group_detail;
        public static final int header = R.id.header;
        public static final int help = R.id.help;
        public static final int im_menu = R.id.im_menu;
        public static final int image = R.id.image;
        public static final int imageView = R.id.imageView;
        public static final int image_match = R.id.image_match;
        public static final int imageprogressbar = R.id.imageprogressbar;
        public static final int input_action_layout = R.id.input_action_layout;
        public static final int input_menu = R.id.input_menu;
        public static final int interaction_guess = R.id.interaction_guess;
        public static final int invitation_connect = R.id.invitation_connect;
        public static final int inviteBtn = R.id.inviteBtn;
        public static final int iv_call = R.id.iv_call;
        public static final int iv_face_checked = R.id.iv_face_checked;
        public static final int iv_face_normal = R.id.iv_face_normal;
        public static final int iv_userhead = R.id.iv_userhead;
        public static final int list = R.id.list;
        public static final int loading = R.id.loading;
        public static final int locked = R.id.locked;
        public static final int map = R.id.map;
        public static final int match_btn = R.id.match_btn;
        public static final int matching_text = R.id.matching_text;
        public static final int menu_input = R.id.menu_input;
        public static final int message_recycler = R.id.message_recycler;
        public static final int modify_live_room_name = R.id.modify_live_room_name;
        public static final int msg_nindistrub_view = R.id.msg_nindistrub_view;
        public static final int msg_status = R.id.msg_status;
        public static final int mute = R.id.mute;
        public static final int my_guess = R.id.my_guess;
        public static final int myself_cell = R.id.myself_cell;
        public static final int name = R.id.name;
        public static final int nameLabel = R.id.nameLabel;
        public static final int nickname = R.id.nickname;
        public static final int nodisturb_switch = R.id.nodisturb_switch;
        public static final int numberLabel = R.id.numberLabel;
        public static final int ok = R.id.ok;
        public static final int password = R.id.password;
        public static final int pb_load_local = R.id.pb_load_local;
        public static final int per_count = R.id.per_count;
        public static final int percentage = R.id.percentage;
        public static final int picker_to = R.id.picker_to;
        public static final int portrait = R.id.portrait;
        public static final int portraitView = R.id.portraitView;
        public static final int post_nick_name = R.id.post_nick_name;
        public static final int postcount = R.id.postcount;
        public static final int postlayout = R.id.postlayout;
        public static final int progressBar = R.id.progressBar;
        public static final int progress_bar = R.id.progress_bar;
        public static final int protail = R.id.protail;
        public static final int receiver = R.id.receiver;
        public static final int rechargeLabel = R.id.rechargeLabel;
        public static final int recyclerWrapper = R.id.recyclerWrapper;
        public static final int reload = R.id.reload;
        public static final int remove = R.id.remove;
        public static final int report = R.id.report;
        public static final int reward_image = R.id.reward_image;
        public static final int reward_text = R.id.reward_text;
        public static final int rl_face = R.id.rl_face;
        public static final int row_list = R.id.row_list;
        public static final int save = R.id.save;
        public static final int saveimg = R.id.saveimg;
        public static final int secondanswer = R.id.secondanswer;
        public static final int segment = R.id.segment;
        public static final int sender = R.id.sender;
        public static final int setting = R.id.setting;
        public static final int sex = R.id.sex;
        public static final int share = R.id.share;
        public static final int spinner = R.id.spinner;
        public static final int start_guess = R.id.start_guess;
        public static final int strange_setting = R.id.strange_setting;
        public static final int tag_cloud = R.id.tag_cloud;
        public static final int tag_cloud_image = R.id.tag_cloud_image;
        public static final int tag_cloud_text = R.id.tag_cloud_text;
        public static final int theme = R.id.theme;
        public static final int time = R.id.time;
        public static final int time0 = R.id.time0;
        public static final int time1 = R.id.time1;
        public static final int time2 = R.id.time2;
        public static final int time3 = R.id.time3;
        public static final int time4 = R.id.time4;
        public static final int timestamp = R.id.timestamp;
        public static final int tipImgView = R.id.tipImgView;
        public static final int title = R.id.title;
        public static final int title_custom = R.id.title_custom;
        public static final int toolbar = R.id.toolbar;
        public static final int toolbaractionlayout = R.id.toolbaractionlayout;
        public static final int totalCoinLabel = R.id.totalCoinLabel;
        public static final int tv_ack = R.id.tv_ack;
        public static final int tv_chatcontent = R.id.tv_chatcontent;
        public static final int tv_delivered = R.id.tv_delivered;
        public static final int tv_empty = R.id.tv_empty;
        public static final int tv_file_name = R.id.tv_file_name;
        public static final int tv_file_size = R.id.tv_file_size;
        public static final int tv_file_state = R.id.tv_file_state;
        public static final int tv_id = R.id.tv_id;
        public static final int tv_location = R.id.tv_location;
        public static final int tv_nickname = R.id.tv_nickname;
        public static final int tv_tips_content = R.id.tv_tips_content;
        public static final int tv_tips_content_layout = R.id.tv_tips_content_layout;
        public static final int uid = R.id.uid;
        public static final int unblock = R.id.unblock;
        public static final int unlock = R.id.unlock;
        public static final int unmute = R.id.unmute;
        public static final int unread_msg_count_tips = R.id.unread_msg_count_tips;
        public static final int unread_msg_count_tips_content = R.id.unread_msg_count_tips_content;
        public static final int video_match = R.id.video_match;
        public static final int voice_match = R.id.voice_match;
        public static final int voice_recorder = R.id.voice_recorder;
    }

    public static final class LayoutResources {
        private LayoutResources() {
        }

        public static final int activity_chatroom_setting = R.layout.activity_chatroom_setting;
        public static final int activity_contacts_choicemode_list = R.layout.activity_contacts_choicemode_list;
        public static final int activity_contacts_list = R.layout.activity_contacts_list;
        public static final int activity_conversation_list = R.layout.activity_conversation_list;
        public static final int activity_google_maps2 = R.layout.activity_google_maps2;
        public static final int activity_join_group_apply = R.layout.activity_join_group_apply;
        public static final int dialog_chat_bottom = R.layout.dialog_chat_bottom;
        public static final int ease_activity_show_big_image = R.layout.ease_activity_show_big_image;
        public static final int ease_activity_show_file = R.layout.ease_activity_show_file;
        public static final int ease_layout_emojicon_menu = R.layout.ease_layout_emojicon_menu;
        public static final int fragment_contacts_list = R.layout.fragment_contacts_list;
        public static final int fragment_conversation_list = R.layout.fragment_conversation_list;
        public static final int im_contacts_header_item = R.layout.im_contacts_header_item;
        public static final int im_contacts_item = R.layout.im_contacts_item;
        public static final int im_new_chat_activity = R.layout.im_new_chat_activity;
        public static final int im_new_chat_fragment = R.layout.im_new_chat_fragment;
        public static final int im_new_chat_row_ext = R.layout.im_new_chat_row_ext;
        public static final int im_new_chat_row_live_gift = R.layout.im_new_chat_row_live_gift;
        public static final int im_new_chat_row_received = R.layout.im_new_chat_row_received;
        public static final int im_new_chat_row_received_bigexpression = R.layout.im_new_chat_row_received_bigexpression;
        public static final int im_new_chat_row_received_businesscard = R.layout.im_new_chat_row_received_businesscard;
        public static final int im_new_chat_row_received_facechat = R.layout.im_new_chat_row_received_facechat;
        public static final int im_new_chat_row_received_file = R.layout.im_new_chat_row_received_file;
        public static final int im_new_chat_row_received_game = R.layout.im_new_chat_row_received_game;
        public static final int im_new_chat_row_received_group = R.layout.im_new_chat_row_received_group;
        public static final int im_new_chat_row_received_image = R.layout.im_new_chat_row_received_image;
        public static final int im_new_chat_row_received_location = R.layout.im_new_chat_row_received_location;
        public static final int im_new_chat_row_received_notice = R.layout.im_new_chat_row_received_notice;
        public static final int im_new_chat_row_received_post = R.layout.im_new_chat_row_received_post;
        public static final int im_new_chat_row_received_text = R.layout.im_new_chat_row_received_text;
        public static final int im_new_chat_row_send = R.layout.im_new_chat_row_send;
        public static final int im_new_chat_row_send_bigexpression = R.layout.im_new_chat_row_send_bigexpression;
        public static final int im_new_chat_row_send_businesscard = R.layout.im_new_chat_row_send_businesscard;
        public static final int im_new_chat_row_send_facechat = R.layout.im_new_chat_row_send_facechat;
        public static final int im_new_chat_row_send_file = R.layout.im_new_chat_row_send_file;
        public static final int im_new_chat_row_send_game = R.layout.im_new_chat_row_send_game;
        public static final int im_new_chat_row_send_group = R.layout.im_new_chat_row_send_group;
        public static final int im_new_chat_row_send_image = R.layout.im_new_chat_row_send_image;
        public static final int im_new_chat_row_send_location = R.layout.im_new_chat_row_send_location;
        public static final int im_new_chat_row_send_notice = R.layout.im_new_chat_row_send_notice;
        public static final int im_new_chat_row_send_post = R.layout.im_new_chat_row_send_post;
        public static final int im_new_chat_row_send_text = R.layout.im_new_chat_row_send_text;
        public static final int im_new_chat_row_tips = R.layout.im_new_chat_row_tips;
        public static final int im_new_livebroadcast_menu = R.layout.im_new_livebroadcast_menu;
        public static final int im_new_livebroadcast_menu_input = R.layout.im_new_livebroadcast_menu_input;
        public static final int im_new_message_list = R.layout.im_new_message_list;
        public static final int im_photo_save = R.layout.im_photo_save;
        public static final int activity_join_liveroom = R.layout.activity_join_liveroom;
        public static final int cell_live_contributor = R.layout.cell_live_contributor;
        public static final int cell_live_contributor_1 = R.layout.cell_live_contributor_1;
        public static final int cell_live_contributor_date = R.layout.cell_live_contributor_date;
        public static final int fragment_dialog_person = R.layout.fragment_dialog_person;
        public static final int fragment_live_contributors = R.layout.fragment_live_contributors;
        public static final int fragment_live_gift_picker = R.layout.fragment_live_gift_picker;
        public static final int gift_picker_to_post = R.layout.gift_picker_to_post;
        public static final int guess_setting_dialog = R.layout.guess_setting_dialog;
        public static final int im_activity_random_choose = R.layout.im_activity_random_choose;
        public static final int im_forbidden_dialog = R.layout.im_forbidden_dialog;
        public static final int im_random_chat_choose = R.layout.im_random_chat_choose;
        public static final int im_random_chat_match = R.layout.im_random_chat_match;
        public static final int im_reward_gift_tips1 = R.layout.im_reward_gift_tips1;
        public static final int im_reward_gift_tips2 = R.layout.im_reward_gift_tips2;
        public static final int im_reward_gift_tips3 = R.layout.im_reward_gift_tips3;
        public static final int im_share = R.layout.im_share;
        public static final int im_spinner_drop_down = R.layout.im_spinner_drop_down;
        public static final int im_tag_item_view = R.layout.im_tag_item_view;
        public static final int im_update_liveroom_name = R.layout.im_update_liveroom_name;
        public static final int live_contributor_rule = R.layout.live_contributor_rule;
        public static final int live_floating_view = R.layout.live_floating_view;
        public static final int page_live_gift = R.layout.page_live_gift;
        public static final int random_face_chat_confirm = R.layout.random_face_chat_confirm;
    }

    public static final class StringResources {
        private StringResources() {
        }

        public static final int Did_not_download = R.string.Did_not_download;
        public static final int Failed_to_download_file = R.string.Failed_to_download_file;
        public static final int File_does_not_exist = R.string.File_does_not_exist;
        public static final int Have_downloaded = R.string.Have_downloaded;
        public static final int The_file_is_not_greater_than_10_m = R.string.The_file_is_not_greater_than_10_m;
        public static final int attach_file = R.string.attach_file;
        public static final int attach_location = R.string.attach_location;
        public static final int attach_picture = R.string.attach_picture;
        public static final int attach_take_pic = R.string.attach_take_pic;
        public static final int attach_video = R.string.attach_video;
        public static final int attach_video_call = R.string.attach_video_call;
        public static final int attach_voice_call = R.string.attach_voice_call;
        public static final int cant_find_pictures = R.string.cant_find_pictures;
        public static final int chat_room = R.string.chat_room;
        public static final int chat_single_random_chat = R.string.chat_single_random_chat;
        public static final int chat_unfollow = R.string.chat_unfollow;
        public static final int confirm_resend = R.string.confirm_resend;
        public static final int contacts = R.string.contacts;
        public static final int contacts_choice_null_tips = R.string.contacts_choice_null_tips;
        public static final int contacts_choice_title_right = R.string.contacts_choice_title_right;
        public static final int contacts_choice_title_right1 = R.string.contacts_choice_title_right1;
        public static final int contacts_count = R.string.contacts_count;
        public static final int contacts_group_chats = R.string.contacts_group_chats;
        public static final int device_not_support_google_play = R.string.device_not_support_google_play;
        public static final int im_add_block_fail = R.string.im_add_block_fail;
        public static final int im_add_block_success = R.string.im_add_block_success;
        public static final int im_block_desc = R.string.im_block_desc;
        public static final int im_blocked = R.string.im_blocked;
        public static final int im_businesscard_id = R.string.im_businesscard_id;
        public static final int im_businesscard_nickname = R.string.im_businesscard_nickname;
        public static final int im_chat_group_authentication = R.string.im_chat_group_authentication;
        public static final int im_chat_group_authentication_format = R.string.im_chat_group_authentication_format;
        public static final int im_chat_menu_businesscard = R.string.im_chat_menu_businesscard;
        public static final int im_chatroom_canot_delete_tips = R.string.im_chatroom_canot_delete_tips;
        public static final int im_chatroom_clean_all_message_tips = R.string.im_chatroom_clean_all_message_tips;
        public static final int im_chatroom_frist_enter_tips = R.string.im_chatroom_frist_enter_tips;
        public static final int im_clear_chatroom_msgs_tips = R.string.im_clear_chatroom_msgs_tips;
        public static final int im_coin_balance = R.string.im_coin_balance;
        public static final int im_coin_not_enough_tips = R.string.im_coin_not_enough_tips;
        public static final int im_contacts_nearby = R.string.im_contacts_nearby;
        public static final int im_conversation_custom_item_delete_tips = R.string.im_conversation_custom_item_delete_tips;
        public static final int im_conversation_item_menu_delete_tips = R.string.im_conversation_item_menu_delete_tips;
        public static final int im_create_chatroom_tips = R.string.im_create_chatroom_tips;
        public static final int im_create_fansgroup = R.string.im_create_fansgroup;
        public static final int im_create_fansgroup_tips = R.string.im_create_fansgroup_tips;
        public static final int im_designateme = R.string.im_designateme;
        public static final int im_exit_chatroom = R.string.im_exit_chatroom;
        public static final int im_facechat_be_cancelled = R.string.im_facechat_be_cancelled;
        public static final int im_facechat_hangup = R.string.im_facechat_hangup;
        public static final int im_facechat_time = R.string.im_facechat_time;
        public static final int im_facechat_unconnect = R.string.im_facechat_unconnect;
        public static final int im_friends = R.string.im_friends;
        public static final int im_groupcard_nickname = R.string.im_groupcard_nickname;
        public static final int im_groupcard_people_num = R.string.im_groupcard_people_num;
        public static final int im_guess_setting_answer_check_tips = R.string.im_guess_setting_answer_check_tips;
        public static final int im_guess_setting_commit_tips = R.string.im_guess_setting_commit_tips;
        public static final int im_guess_setting_content_check_tips = R.string.im_guess_setting_content_check_tips;
        public static final int im_guess_setting_time_check_tips = R.string.im_guess_setting_time_check_tips;
        public static final int im_guess_time = R.string.im_guess_time;
        public static final int im_guess_time1 = R.string.im_guess_time1;
        public static final int im_join_fail = R.string.im_join_fail;
        public static final int im_joingroup_content_null_tips = R.string.im_joingroup_content_null_tips;
        public static final int im_live_room_close_tips = R.string.im_live_room_close_tips;
        public static final int im_liveroom_invitation_desc = R.string.im_liveroom_invitation_desc;
        public static final int im_liveroom_modifyname = R.string.im_liveroom_modifyname;
        public static final int im_liveroom_name_null = R.string.im_liveroom_name_null;
        public static final int im_liveroom_remove_tips = R.string.im_liveroom_remove_tips;
        public static final int im_liveroom_welcome = R.string.im_liveroom_welcome;
        public static final int im_login_tips = R.string.im_login_tips;
        public static final int im_mentioned_tips = R.string.im_mentioned_tips;
        public static final int im_message_connecting = R.string.im_message_connecting;
        public static final int im_message_empty_tips = R.string.im_message_empty_tips;
        public static final int im_msg_receive_count = R.string.im_msg_receive_count;
        public static final int im_msgs_error_inner = R.string.im_msgs_error_inner;
        public static final int im_notify_tips_show_detail = R.string.im_notify_tips_show_detail;
        public static final int im_notify_tips_show_detail_group = R.string.im_notify_tips_show_detail_group;
        public static final int im_official_name = R.string.im_official_name;
        public static final int im_other_facechating = R.string.im_other_facechating;
        public static final int im_other_no_response = R.string.im_other_no_response;
        public static final int im_permission_tips = R.string.im_permission_tips;
        public static final int im_person_id = R.string.im_person_id;
        public static final int im_person_tips0 = R.string.im_person_tips0;
        public static final int im_random_chat_match = R.string.im_random_chat_match;
        public static final int im_random_chat_match_fail = R.string.im_random_chat_match_fail;
        public static final int im_random_chat_match_waiting = R.string.im_random_chat_match_waiting;
        public static final int im_received_stranger_message_settiong_tips = R.string.im_received_stranger_message_settiong_tips;
        public static final int im_remove_block_fail = R.string.im_remove_block_fail;
        public static final int im_remove_block_success = R.string.im_remove_block_success;
        public static final int im_report_tips = R.string.im_report_tips;
        public static final int im_revoke_tips_rec_nonower = R.string.im_revoke_tips_rec_nonower;
        public static final int im_revoke_tips_rec_qunower = R.string.im_revoke_tips_rec_qunower;
        public static final int im_revoke_tips_send_ower = R.string.im_revoke_tips_send_ower;
        public static final int im_revoke_tips_send_qunower = R.string.im_revoke_tips_send_qunower;
        public static final int im_save_photo_fail = R.string.im_save_photo_fail;
        public static final int im_save_photo_success = R.string.im_save_photo_success;
        public static final int im_release_to_cancel = R.string.im_release_to_cancel;
        public static final int im_move_up_to_cancel = R.string.im_move_up_to_cancel;
        public static final int im_share_card_businesscard_tips = R.string.im_share_card_businesscard_tips;
        public static final int im_share_card_game_tips = R.string.im_share_card_game_tips;
        public static final int im_share_card_group_tips = R.string.im_share_card_group_tips;
        public static final int im_time = R.string.im_time;
        public static final int im_unblock = R.string.im_unblock;
        public static final int im_unblock_desc = R.string.im_unblock_desc;
        public static final int im_unread_count_tips = R.string.im_unread_count_tips;
        public static final int im_video_match_btn_tips = R.string.im_video_match_btn_tips;
        public static final int im_video_per_coin_facecall = R.string.im_video_per_coin_facecall;
        public static final int im_voice_liveroom_tips = R.string.im_voice_liveroom_tips;
        public static final int im_voice_match_btn_tips = R.string.im_voice_match_btn_tips;
        public static final int im_voice_per_coin_facecall = R.string.im_voice_per_coin_facecall;
        public static final int live_award_success = R.string.live_award_success;
        public static final int live_hours = R.string.live_hours;
        public static final int live_mins = R.string.live_mins;
        public static final int messages = R.string.messages;
        public static final int need_permission = R.string.need_permission;
    }

    public static final class Drawables {
        private Drawables() {
        }

        public static final int ease_default_expression = R.drawable.ease_default_expression;
        public static final int ease_input_bar_bg_active = R.drawable.ease_input_bar_bg_active;
        public static final int ease_input_bar_bg_normal = R.drawable.ease_input_bar_bg_normal;
        public static final int ee_1 = R.drawable.ee_1;
        public static final int im_chat_unread_bg_l = R.drawable.im_chat_unread_bg_l;
        public static final int im_chat_unread_bg_r = R.drawable.im_chat_unread_bg_r;
        public static final int im_default_portrait = R.drawable.im_default_portrait;
        public static final int im_group_default_portrait = R.drawable.im_group_default_portrait;
        public static final int im_ic_launcher_round = R.drawable.im_ic_launcher_round;
        public static final int im_live_tips_bg = R.drawable.im_live_tips_bg;
        public static final int dialog_ext_bg = R.drawable.dialog_ext_bg;
        public static final int divider_line = R.drawable.divider_line;
        public static final int im_blue_btn = R.drawable.im_blue_btn;
        public static final int im_blue_circle = R.drawable.im_blue_circle;
        public static final int im_dialog_bg = R.drawable.im_dialog_bg;
        public static final int im_pink_btn = R.drawable.im_pink_btn;
        public static final int im_pink_circle = R.drawable.im_pink_circle;
        public static final int im_purple_btn = R.drawable.im_purple_btn;
        public static final int im_violet_circle = R.drawable.im_violet_circle;
        public static final int purple_btn = R.drawable.purple_btn;
        public static final int purple_btn1 = R.drawable.purple_btn1;
        public static final int rule_dialog_bg = R.drawable.rule_dialog_bg;
    }

    public static final class DrawableResources {
        private DrawableResources() {
        }

        public static final int im_business = R.drawable.im_business;
        public static final int im_chat_file_selector = R.drawable.im_chat_file_selector;
        public static final int im_chat_image_pressed = R.drawable.im_chat_image_pressed;
        public static final int im_chat_location_selector = R.drawable.im_chat_location_selector;
        public static final int im_chat_takepic_selector = R.drawable.im_chat_takepic_selector;
        public static final int im_chat_video_selector = R.drawable.im_chat_video_selector;
        public static final int im_conversation_more_menu = R.drawable.im_conversation_more_menu;
        public static final int im_default_guide_icon = R.drawable.im_default_guide_icon;
        public static final int im_default_portrait = R.drawable.im_default_portrait;
        public static final int im_ic_launcher_round = R.drawable.im_ic_launcher_round;
        public static final int im_menu = R.drawable.im_menu;
        public static final int im_video_call = R.drawable.im_video_call;
        public static final int im_voice_call = R.drawable.im_voice_call;
        public static final int default_gift = R.drawable.default_gift;
        public static final int im_dialog_bg = R.drawable.im_dialog_bg;
        public static final int im_live_room_online = R.drawable.im_live_room_online;
    }

    public static final class ImageResources {
        private ImageResources() {
        }

        public static final int im_chatroom_in_contacts = R.drawable.im_chatroom_in_contacts;
        public static final int im_conversion_groupchat_menu = R.drawable.im_conversion_groupchat_menu;
        public static final int im_nearly = R.drawable.im_nearly;
        public static final int im_random = R.drawable.im_random;
    }

    public static final class IconResources {
        private IconResources() {
        }

        public static final int im_video_call_icon = R.drawable.im_video_call_icon;
        public static final int im_voice_call_icon = R.drawable.im_voice_call_icon;
    }

    public static final class ColorResources {
        private ColorResources() {
        }

        public static final int im_black_666666 = R.color.im_black_666666;
        public static final int im_black_999999 = R.color.im_black_999999;
        public static final int im_colorPrimary = R.color.im_colorPrimary;
        public static final int im_color_181a26 = R.color.im_color_181a26;
        public static final int im_color_f7f7f7 = R.color.im_color_f7f7f7;
        public static final int im_divider = R.color.im_divider;
        public static final int white = R.color.white;
    }

    public static final class Colors {
        private Colors() {
        }

        public static final int im_color_00FFFF = R.color.im_color_00FFFF;
        public static final int im_color_080219 = R.color.im_color_080219;
        public static final int im_color_b8b8b8 = R.color.im_color_b8b8b8;
        public static final int white = R.color.white;
    }

    public static final class ArrayResources {
        private ArrayResources() {
        }

        public static final int im_forbidden_day = R.array.im_forbidden_day;
        public static final int notify_msgs = R.array.notify_msgs;
    }

    public static final class Styleables {
        private Styleables() {
        }

        public static final int[] IMEditText = R.styleable.IMEditText;
        public static final int IMEditText_object_background_color = R.styleable.IMEditText_object_background_color;
        public static final int IMEditText_object_foreground_color = R.styleable.IMEditText_object_foreground_color;
    }

    public static final class StyleResources {
        private StyleResources() {
        }

        public static final int IMLivePopupMenuStyle = R.style.IMLivePopupMenuStyle;
        public static final int IMTransparentDialogTheme = R.style.IMTransparentDialogTheme;
        public static final int TransparentWindowStyle = R.style.TransparentWindowStyle;
        public static final int confirm_dialog_theme = R.style.confirm_dialog_theme;
        public static final int im_picture_white_style = R.style.im_picture_white_style;
    }

    public static final class MenuResources {
        private MenuResources() {
        }

        public static final int im_conversation_item_chatroom_menu = R.menu.im_conversation_item_chatroom_menu;
        public static final int im_conversation_item_menu = R.menu.im_conversation_item_menu;
        public static final int im_conversation_menu_new = R.menu.im_conversation_menu_new;
        public static final int im_stranger_comversation_menu_new = R.menu.im_stranger_comversation_menu_new;
        public static final int im_audiencelinkmicphone_menu = R.menu.im_audiencelinkmicphone_menu;
        public static final int im_connectuser_action_menu = R.menu.im_connectuser_action_menu;
        public static final int im_liveroom_action_menu = R.menu.im_liveroom_action_menu;
    }

    public static final class ResourceIds {
        private ResourceIds() {
        }

        public static final int im_config = R.xml.im_config;
    }

    public static final class xml {
        private xml() {
        }

        public static final int im_config = R.xml.im_config;
    }

    public static final class GenderResources {
        private GenderResources() {
        }

        public static final int gender_female = R.mipmap.gender_female;
        public static final int gender_male = R.mipmap.gender_male;
    }

    public static final class Images {
        private Images() {
        }

        public static final int im_female = R.mipmap.im_female;
        public static final int im_male = R.mipmap.im_male;
    }

    public static final class Mipmaps {
        private Mipmaps() {
        }

        public static final int im_live_gift_icon = R.mipmap.im_live_gift_icon;
    }

    public static final class MipmapResources {
        private MipmapResources() {
        }

        public static final int im_match_waiting = R.mipmap.im_match_waiting;
    }

    public static final class RawResources {
        private RawResources() {
        }

        public static final int im_auto_match = R.raw.im_auto_match;
    }

    public static final class raw {
        private raw() {
        }

        public static final int call = R.raw.call;
    }
}
