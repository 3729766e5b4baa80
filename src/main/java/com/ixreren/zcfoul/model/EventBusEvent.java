package com.ixreren.zcfoul.model;

//EventBus消息, told apart by code
public class EventBusEvent<T> {
    private int code;

    public EventBusEvent(int code) {
        this.code = code;
    }

    public int getCode() { return code; }
}
