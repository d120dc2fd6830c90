/*
 * Stand-in for the GeTui push SDK's GTCmdMessage (not served by the registries here): the result
 * of a command sent to GeTui.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
