package com.torbelor.njmotecpark.model;

/**
 * Result of a bridge action, posted on bus 4727 (success) or 4729 (failure) and routed by
 * JavascriptHandler to the page message with the same action.
 */
public class ResolveCallbackModel {
    private String action;
    private Object data;

    public ResolveCallbackModel(String action, Object data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public Object getData() {
        return data;
    }
}
