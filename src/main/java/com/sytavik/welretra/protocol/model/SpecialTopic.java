package com.sytavik.welretra.protocol.model;

public class SpecialTopic {
    public long specialtopicid;
    public String specialtopicname;
    public String specialtopicinfo;
    public String imageurl;
}
