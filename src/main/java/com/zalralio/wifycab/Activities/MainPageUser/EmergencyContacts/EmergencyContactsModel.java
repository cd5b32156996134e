package com.zalralio.wifycab.Activities.MainPageUser.EmergencyContacts;

/**
 * An emergency (SOS) contact: name, phone number and photo URI ("police" for the police badge).
 */
public class EmergencyContactsModel {
    private String name;
    private String number;
    private String photo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
