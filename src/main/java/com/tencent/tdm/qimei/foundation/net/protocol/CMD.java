package com.tencent.tdm.qimei.foundation.net.protocol;

/**
 * The qimei protocol's commands, each with its name and id.
 */
public enum CMD {
    REGISTER("register", 1);

    private final String command;
    private final int commandId;

    CMD(String command, int commandId) {
        this.command = command;
        this.commandId = commandId;
    }

    public String getCommand() {
        return command;
    }

    public int getCommandId() {
        return commandId;
    }
}
