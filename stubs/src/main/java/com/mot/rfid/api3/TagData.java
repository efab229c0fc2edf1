package com.mot.rfid.api3;

/**
 * Replacement for the reader SDK, which no registry serves: one tag the reader saw.
 */
public class TagData {

    private final String tagID;

    public TagData(String tagID) {
        this.tagID = tagID;
    }

    public String getTagID() {
        return tagID;
    }
}
