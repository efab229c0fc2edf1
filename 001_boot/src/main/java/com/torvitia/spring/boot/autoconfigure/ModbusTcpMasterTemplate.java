/*
 * Wraps one TCP Modbus master: the constructor builds it for the host and port and starts
 * connecting, and getModbusMasterUtil fetches the master's utility on each call.
 */
package com.torvitia.spring.boot.autoconfigure;

import com.torvitia.spring.boot.modbus4j.ModbusMasterUtil;
import com.torvitia.spring.boot.modbus4j.ModbusTcpMaster;

/**
 * @description Tcp服务创建模板
 */
public class ModbusTcpMasterTemplate {

    private ModbusTcpMaster modbusTcpMaster;

    private ModbusMasterUtil modbusMasterUtil;

    public ModbusTcpMasterTemplate(String host, Integer port) {
        modbusTcpMaster = new ModbusTcpMaster(host, port);
        // Starts connecting immediately but does not wait, so construction itself doesn't block.
        modbusTcpMaster.connectAsync();
    }

    public ModbusMasterUtil getModbusMasterUtil(){
        modbusMasterUtil = modbusTcpMaster.getModbusMasterUtil();
        return modbusMasterUtil;
    }
}
