package com.sytavik.welretra.protocol.model;

public class AppCert {
}
