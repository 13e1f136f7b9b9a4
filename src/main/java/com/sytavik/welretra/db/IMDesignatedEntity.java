package com.sytavik.welretra.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 会话 数据表实体类
 */
@Entity
public class IMDesignatedEntity extends Timestamp {
    /**
     * 会话ID
     */
    @PrimaryKey
    public long chatId;

    /**
     * 聊天记录的ID
     */
    public long messageId;

    /**
     * 消息内容
     */
    public String message;
}
