package com.valvivel.model;

/**
 * A message of MGetHisMsgs; dt is formatted by TimeUtil.getDateFormat.
 */
public class MsgModel {
    private String dt;
    private String msg;

    public String getDt() {
        return dt;
    }

    public String getMsg() {
        return msg;
    }
}
