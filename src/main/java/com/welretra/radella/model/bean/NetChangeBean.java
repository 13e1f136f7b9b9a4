/*
 * Carries one connection flag, set at construction and changeable through setConnection.
 */
package com.welretra.radella.model.bean;

public class NetChangeBean {
    private boolean isConnection;

    public NetChangeBean(boolean isConnection) {
        this.isConnection = isConnection;
    }

    public boolean isConnection() {
        return isConnection;
    }

    public void setConnection(boolean connection) {
        isConnection = connection;
    }
}
