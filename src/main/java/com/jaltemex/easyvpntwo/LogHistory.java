package com.jaltemex.easyvpntwo;

/**
 * One row of the log table: type 0 is information, any other value an error.
 */
public class LogHistory {
    private int id;
    private int type;
    private String time;
    private String text;

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
