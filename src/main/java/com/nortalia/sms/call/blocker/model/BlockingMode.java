/*
 * Holds an integer id paired with a string of options, with no checks on either value.
 */
package com.nortalia.sms.call.blocker.model;

public class BlockingMode {

    private int idOptions;
    private String listOptions;

    public BlockingMode() {
    }

    /**
     * The id stays at its default of 0 when this constructor or the empty one is used.
     */
    public BlockingMode(String listOptions) {
        this.listOptions = listOptions;
    }

    public BlockingMode(int idOptions, String listOptions) {
        this.idOptions = idOptions;
        this.listOptions = listOptions;
    }

    public int getIdOptions() {
        return idOptions;
    }

    public void setIdOptions(int idOptions) {
        this.idOptions = idOptions;
    }

    public String getListOptions() {
        return listOptions;
    }

    public void setListOptions(String listOptions) {
        this.listOptions = listOptions;
    }
}
