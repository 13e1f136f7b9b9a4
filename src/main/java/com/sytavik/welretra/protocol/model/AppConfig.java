/*
 * Tree of client configuration read from the server and mapped by field name, so the lower-case
 * names must match the JSON keys. Config holds URLs plus lists of categories, video compression
 * and recording presets, and report types; CommonConfig holds flat settings.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class AppConfig {
    public Config config;
    public String versioncode;

    public static class Config {
        public String helpurl;
        public String shareurl;

        public CommonConfig commonconfig;
        public List<PostCategory> postcategory;
        public List<VideoCompress> videocompresslist;
        public List<VideoRecord> videorecordlist;
        public List<ReportType> reportreasoncfg;
    }

    public static class CommonConfig {
        public String fileserverip;
        public String customerusers;
        public String lotteryhelpurl;
        public int intellijvideotime;
        public int intellijvoicetime;
        public boolean imlongconnection;
        public int chatroomimgsend;
        public int chatroomphotosend;
        public int chatroomfilesend;
        public int chatroomvideosend;

        /**
         * These initial values stay when the JSON omits the key, because the object is built
         * through its no-argument constructor.
         */
        public boolean showgame = false;
        public boolean isopensign = true;
    }

    public static class PostCategory {
        public int id;
        public String name;
    }

    public static class VideoCompress {
        public int viplevel;
        public int compressresolution;
        public int bitrate;
        public int originresolution;
        public int originbitrate;
    }

    public static class VideoRecord {
        public int viplevel;
        public int resolution;
        public int bitrate;
        public int duration;
    }
}
