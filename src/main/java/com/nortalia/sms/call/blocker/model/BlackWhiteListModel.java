package com.nortalia.sms.call.blocker.model;

/**
 * One black or white list entry. The status holds the list's name, "Black List" or "White List".
 */
public class BlackWhiteListModel {

    private int id;
    private String name;
    private String number;
    private String status;

    public BlackWhiteListModel() {
    }

    /**
     * Use this for a new entry; id stays 0 until the database gives it one.
     */
    public BlackWhiteListModel(String name, String number, String status) {
        this.name = name;
        this.number = number;
        this.status = status;
    }

    public BlackWhiteListModel(int id, String name, String number, String status) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
