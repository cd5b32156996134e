package com.zalralio.wifycab.Backend.DataModels;

/**
 * The logged-in rider as UserAvatarCreator builds it from the stored profile; the id is the
 * mobile number.
 */
public class UserModel {
    private String id = "";
    private String name = "";
    private String phone_no = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }
}
