/*
 * Runs one timed inventory on a connected reader and returns the tags it saw. readTags purges the
 * reader's tag buffer, runs inventory for about two seconds, stops it and fetches tags using the
 * configured count. Any failure along the way is logged and then handled by disconnecting the
 * reader and connecting a new one built from the same properties.
 */
package com.torvitia.spring.boot.rfid;

import com.torvitia.spring.boot.autoconfigure.Properties;
import com.mot.rfid.api3.InvalidUsageException;
import com.mot.rfid.api3.OperationFailureException;
import com.mot.rfid.api3.RFIDReader;
import com.mot.rfid.api3.TagData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RfidReaderUtil {

    private static final Logger log = LoggerFactory.getLogger(RfidReaderUtil.class);

    private RFIDReader reader;

    private Properties.SubProperties properties;

    public RfidReaderUtil(RFIDReader reader, Properties.SubProperties properties) {
        this.reader = reader;
        this.properties = properties;
    }

    /**
     * 获取读卡器标签
     *
     * @return TagData
     */
    public TagData[] readTags() {

        TagData[] readTags = null;

        try {
            //判断读写器连接状态
            if (!reader.isConnected()) {
                throw new Exception("连接已经断开！");
            }

            //清空已读取标签，防止重复
            reader.Actions.purgeTags();

            //读取标签
            reader.Actions.Inventory.perform();

            //休眠，毫秒
            Thread.sleep(2000);

            //停止读取
            reader.Actions.Inventory.stop();
            readTags = reader.Actions.getReadTags(properties.getNumberOfTags());

        } catch (Exception e) {
            log.error("RfidReader读取异常!", e);

            //断开旧连接，再重连读卡器
            try {
                reader.disconnect();
            } catch (InvalidUsageException | OperationFailureException ignored) {
            }
            reader = new RFIDReader(properties.getHost(), properties.getPort(), properties.getTimeoutMilliseconds());
            try {
                reader.connect();
            } catch (InvalidUsageException ex) {
                ex.printStackTrace();
            } catch (OperationFailureException ex) {
                ex.printStackTrace();
            }
        }

        // This is null whenever a step above failed, including a disconnected reader, because
        // readTags is then never assigned; the reconnect only affects later calls.
        return readTags;
    }
}
