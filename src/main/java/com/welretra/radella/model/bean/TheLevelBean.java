/*
 * Holds an account's level data as a plain bean: the LevelBean plan with its per-level limits, a
 * VIP expiry value, a Chakra wrapper and three usage counters. Every member is a field with a
 * getter and setter, so instances carry state without logic and can be filled in any order. The
 * current counters sit beside the matching maximums in LevelBean, though nothing in this class
 * compares them.
 */
package com.welretra.radella.model.bean;

/**
 * 功能模块: 等级
 */
public class TheLevelBean {

    private LevelBean level;
    private long vipExpiredAt;
    private Chakra chakra;

    /**
     * The counters start at 0, so a bean whose setters were never called reads as no usage rather
     * than as an unknown amount.
     */
    private int currentIdentityCount = 0;
    private int currentChannelCount = 0;
    private int currentChatGroupCount = 0;

    public LevelBean getLevel() {
        return level;
    }

    public void setLevel(LevelBean level) {
        this.level = level;
    }

    public long getVipExpiredAt() {
        return vipExpiredAt;
    }

    public void setVipExpiredAt(long vipExpiredAt) {
        this.vipExpiredAt = vipExpiredAt;
    }

    public Chakra getChakra() {
        return chakra;
    }

    public void setChakra(Chakra chakra) {
        this.chakra = chakra;
    }

    public int getCurrentIdentityCount() {
        return currentIdentityCount;
    }

    public void setCurrentIdentityCount(int currentIdentityCount) {
        this.currentIdentityCount = currentIdentityCount;
    }

    public int getCurrentChannelCount() {
        return currentChannelCount;
    }

    public void setCurrentChannelCount(int currentChannelCount) {
        this.currentChannelCount = currentChannelCount;
    }

    public int getCurrentChatGroupCount() {
        return currentChatGroupCount;
    }

    public void setCurrentChatGroupCount(int currentChatGroupCount) {
        this.currentChatGroupCount = currentChatGroupCount;
    }

    /**
     * Static nested, so it can be created without a TheLevelBean instance; it describes one
     * level's limits, its price and whether it is opened.
     */
    public static class LevelBean {

        private int id;
        private String type;
        private int maxChannelCount;
        private int maxIdentityCount;
        private int maxChatGroupCount;
        /**
         * The monthly charge is kept as a String, so any numeric parsing or formatting is left to
         * the caller.
         */
        private String monthlyChargeInDollar;
        private boolean opened;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }


        public int getMaxChannelCount() {
            return maxChannelCount;
        }

        public void setMaxChannelCount(int maxChannelCount) {
            this.maxChannelCount = maxChannelCount;
        }

        public int getMaxIdentityCount() {
            return maxIdentityCount;
        }

        public void setMaxIdentityCount(int maxIdentityCount) {
            this.maxIdentityCount = maxIdentityCount;
        }

        public String getMonthlyChargeInDollar() {
            return monthlyChargeInDollar;
        }

        public void setMonthlyChargeInDollar(String monthlyChargeInDollar) {
            this.monthlyChargeInDollar = monthlyChargeInDollar;
        }

        public boolean isOpened() {
            return opened;
        }

        public void setOpened(boolean opened) {
            this.opened = opened;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMaxChatGroupCount() {
            return maxChatGroupCount;
        }

        public void setMaxChatGroupCount(int maxChatGroupCount) {
            this.maxChatGroupCount = maxChatGroupCount;
        }
    }

    /**
     * Unlike LevelBean this is an inner (non-static) class, so Java code must create it through an
     * existing TheLevelBean instance, as in outer.new Chakra().
     */
    public class Chakra {

        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }


}
