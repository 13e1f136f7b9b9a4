/*
 * Builds a JSON object holding two push flags and stores it on the message as an attribute,
 * picking the category string from the message body type.
 */
package com.welretra.radella.im.message;

import com.hyphenate.chat.EMMessage;

import org.json.JSONObject;

/**
 * 为消息附加 Apns 推送扩展属性 {@code em_apns_ext}。
 */
public class ApnsPushHelper {
    /**
     * 设置 {@code em_push_mutable_content} 与按消息类型得到的 {@code em_push_category}。
     */
    public static void attachPushExtension(EMMessage message) {
        try {
            JSONObject apnsExt = new JSONObject();
            apnsExt.put("em_push_mutable_content", true);
            // Any type without its own case, such as CMD, falls to im_default.
            apnsExt.put("em_push_category", getPushCategory(message));
            message.setAttribute("em_apns_ext", apnsExt);
        } catch (Exception e) {
            // If building or setting the JSON fails, the trace is printed and the message keeps no
            // extension.
            e.printStackTrace();
        }
    }

    /**
     * 根据消息类型返回推送类别。
     */
    private static String getPushCategory(EMMessage message) {
        switch (message.getType()) {
            case TXT:
                return "im_text";
            case IMAGE:
                return "im_image";
            case VIDEO:
                return "im_video";
            case LOCATION:
                return "im_location";
            case VOICE:
                return "im_voice";
            case FILE:
                return "im_file";
            default:
                return "im_default";
        }
    }
}
