package com.calvalio.fastbrowser.models;

/**
 * EventBus event carrying how many list rows are checked in selection mode.
 */
public class CheckItemMessage {

    private int number;

    public CheckItemMessage(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
