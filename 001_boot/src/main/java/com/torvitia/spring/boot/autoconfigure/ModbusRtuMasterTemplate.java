/*
 * Wraps one serial Modbus master: the constructor builds it from the given port settings and
 * starts its connection at once. Callers then obtain the master's utility through
 * getModbusMasterUtil.
 */
package com.torvitia.spring.boot.autoconfigure;

import com.torvitia.spring.boot.modbus4j.ModbusMasterUtil;
import com.torvitia.spring.boot.modbus4j.ModbusRtuMaster;

/**
 * @description 串口服务创建模板
 */
public class ModbusRtuMasterTemplate {

    private ModbusRtuMaster modbusRtuMaster;

    private ModbusMasterUtil modbusMasterUtil;

    public ModbusRtuMasterTemplate(String port, int baudRate, int dataBits, int stopBits, int parity,
                                   int flowControlIn, int flowControlOut) {
        modbusRtuMaster = new ModbusRtuMaster(port, baudRate, dataBits, stopBits, parity, flowControlIn,flowControlOut);
        // Asynchronous, so the constructor returns without waiting for the serial link.
        modbusRtuMaster.connectAsync();
    }

    public ModbusMasterUtil getModbusMasterUtil(){
        // Re-read from the master on each call, overwriting the cached field.
        modbusMasterUtil = modbusRtuMaster.getModbusMasterUtil();
        return modbusMasterUtil;
    }
}
