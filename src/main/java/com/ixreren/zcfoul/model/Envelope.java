/*
 * Subclasses add only a data field typed per endpoint, so code can read status and message from
 * any response through this base type before touching data.
 */
package com.ixreren.zcfoul.model;

/**
 * The fields every JSON response carries around its data.
 */
public class Envelope {
    /**
     * An int, so an absent status reads 0.
     */
    private int status;
    private String message;
    private String last_login_time;
    private String device_name;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getLast_login_time() { return last_login_time; }
    public void setLast_login_time(String last_login_time) { this.last_login_time = last_login_time; }
    public String getDevice_name() { return device_name; }
    public void setDevice_name(String device_name) { this.device_name = device_name; }
}
