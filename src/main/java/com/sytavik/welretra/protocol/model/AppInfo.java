package com.sytavik.welretra.protocol.model;

public class AppInfo {
}
