/*
 * Holds a message type and its content text. The empty constructor and setters allow bean-style
 * filling, and the two-argument constructor sets both fields at once.
 */
package com.lf.tools.comm;

/**
 * A custom message pushed through IM: its type and its content (JSON text).
 */
public class MsgBean {
    private String type;
    private String content;

    public MsgBean() {
    }

    public MsgBean(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
