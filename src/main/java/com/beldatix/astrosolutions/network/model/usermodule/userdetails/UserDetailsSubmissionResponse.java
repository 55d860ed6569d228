package com.beldatix.astrosolutions.network.model.usermodule.userdetails;

import com.beldatix.astrosolutions.network.model.usermodule.syncUser.MessageInfoList;

/**
 * Reply to a profile submission: the user id and, for a new user, the welcome message.
 */
public class UserDetailsSubmissionResponse {

    private String id;
    private MessageInfoList msg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MessageInfoList getMsg() {
        return msg;
    }

    public void setMsg(MessageInfoList msg) {
        this.msg = msg;
    }
}
