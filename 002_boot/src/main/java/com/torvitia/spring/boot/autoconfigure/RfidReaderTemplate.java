/*
 * Wraps one reader channel, so the constructor starts a client connecting and the getter later
 * exposes its helper.
 */
package com.torvitia.spring.boot.autoconfigure;

import com.torvitia.spring.boot.rfid.RfidReaderClient;
import com.torvitia.spring.boot.rfid.RfidReaderUtil;

public class RfidReaderTemplate {

    private RfidReaderClient rfidReaderClient;

    private RfidReaderUtil rfidReaderUtil;

    public RfidReaderTemplate(Properties.SubProperties properties) {
        rfidReaderClient = new RfidReaderClient(properties);
        rfidReaderClient.connectAsync();
    }

    public RfidReaderUtil getRfidReaderUtil() {
        // The helper is fetched again on every call because the connecting thread sets it later,
        // and it stays null until a connection succeeds.
        rfidReaderUtil = rfidReaderClient.getRfidReaderUtil();
        return rfidReaderUtil;
    }

}
