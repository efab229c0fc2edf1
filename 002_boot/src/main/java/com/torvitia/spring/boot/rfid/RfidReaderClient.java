/*
 * Connects one reader channel and retries until it succeeds, creating a RfidReaderUtil on the
 * reader only after reader.connect() returns. connectAsync runs this loop on a single-thread
 * executor, so callers are not blocked. The volatile fields let other threads see the reader and
 * the helper once they are set. Lombok @Data generates the accessors, including getRfidReaderUtil.
 */
package com.torvitia.spring.boot.rfid;

import com.torvitia.spring.boot.autoconfigure.Properties;
import com.mot.rfid.api3.RFIDReader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class RfidReaderClient {

    private static final Logger log = LoggerFactory.getLogger(RfidReaderClient.class);

    /**
     * 读卡器
     */
    private volatile RFIDReader reader = null;

    /**
     * 读卡器工具类
     */
    private volatile RfidReaderUtil rfidReaderUtil = null;

    /**
     * 基础配置参数
     */
    private Properties.SubProperties properties;

    public RfidReaderClient(Properties.SubProperties properties) {
        this.properties = properties;
    }

    public void connectAsync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> connect());
        // shutdown lets the submitted loop run to completion but accepts no further tasks, so the
        // worker thread ends once connect returns.
        executor.shutdown();
    }

    public void connect() {
        while (true) {
            try {
                reader = new RFIDReader(properties.getHost(), properties.getPort(), properties.getTimeoutMilliseconds());
                reader.connect();

                rfidReaderUtil = new RfidReaderUtil(reader, properties);

                log.info("RfidReader：{}:{},连接成功！", properties.getHost(), properties.getPort());
                break;
            } catch (Exception e) {
                log.error("RfidReader：{}:{},连接失败！", properties.getHost(), properties.getPort(), e);

                try {
                    // After a failed attempt the loop waits three seconds before building a fresh
                    // reader and trying again.
                    Thread.sleep(3000);
                } catch (InterruptedException ee) {
                    ee.printStackTrace();
                }
            }
        }
    }
}
