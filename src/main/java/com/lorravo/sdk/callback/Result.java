/*
 * Base of the results handed to the game: a numeric code, a message, a status string and a
 * GBConstants.GBCallbackType, each 0 or null until set.
 */
package com.lorravo.sdk.callback;

/**
 * SDK 返回给游戏的结果
 */
public class Result {

    private int code;
    private String message;
    private String status;
    private GBConstants.GBCallbackType type;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public GBConstants.GBCallbackType getType() {
        return type;
    }

    public void setType(GBConstants.GBCallbackType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // getClass().getSimpleName() names the actual subclass, so a fresh ShareResult prints as
        // ShareResult{type=null, code=0, status=null, message=null} followed by its own fields.
        return getClass().getSimpleName() + "{type=" + type + ", code=" + code + ", status=" + status
                + ", message=" + message + "}";
    }
}
