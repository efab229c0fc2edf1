/*
 * Binds the settings under the modbus prefix into up to five serial (RTU) master slots and ten TCP
 * master slots, each holding an open flag and connection parameters with defaults. Lombok's @Data
 * supplies the setters that Spring's binding fills.
 */
package com.torvitia.spring.boot.autoconfigure;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description 属性自动装配类
 */
@Data
@ConfigurationProperties(prefix = ModbusProperties.DEMO_PREFIX)
public class ModbusProperties {

    /**
     * Same prefix as the annotation, so keys look like modbus.tcp-master.first.host or
     * modbus.rtu-master.second.baud-rate.
     */
    public static final String DEMO_PREFIX = "modbus";

    /**
     * Stays null when no modbus.rtu-master keys are configured, and likewise for the TCP group
     * below.
     */
    private RtuMasterOrder rtuMaster;

    private TcpMasterOrder tcpMaster;

    @Data
    public static class RtuMasterOrder {

        private RtuMaster first;

        private RtuMaster second;

        private RtuMaster third;

        private RtuMaster fourth;

        private RtuMaster fifth;


    }

    @Data
    public static class TcpMasterOrder {

        private TcpMaster first;

        private TcpMaster second;

        private TcpMaster third;

        private TcpMaster fourth;

        private TcpMaster fifth;

        private TcpMaster sixth;

        private TcpMaster seventh;

        private TcpMaster eighth;

        private TcpMaster ninth;

        private TcpMaster tenth;
    }

    @Data
    public static class TcpMaster {

        private boolean open = false;

        private String host = "127.0.0.1";

        /**
         * 502 is the standard Modbus TCP port.
         */
        private Integer port = 502;
    }

    @Data
    public static class RtuMaster {

        private boolean open = false;

        private String port = "COM1";

        private Integer baudRate = 9600;

        private Integer dataBits = 8;

        private Integer stopBits = 1;

        private Integer parity = 0;

        private Integer flowControlIn = 0;

        private Integer flowControlOut = 0;
    }
}
