package com.welretra.radella.model.event;

/** Posted when a chat group was renamed, with its new name. */
public class ModifyGroupInfo {
    private final String name;

    public ModifyGroupInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
