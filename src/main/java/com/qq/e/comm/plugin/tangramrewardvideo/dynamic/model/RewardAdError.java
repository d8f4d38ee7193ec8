package com.qq.e.comm.plugin.tangramrewardvideo.dynamic.model;

/**
 * An error of the reward ad's dynamic view: its type (101 engine init timeout, 102 engine init error, 103 view
 * create error), the engine's code and a message.
 */
public class RewardAdError {
    private final int type;
    private final int code;
    private final String message;

    public RewardAdError(int type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RewardAdError{type=" + type + ", code=" + code + ", message=" + message + "}";
    }
}
