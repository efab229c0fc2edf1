/*
 * Wraps one modbus4j ModbusMaster to send function codes 01H, 03H, 05H and 06H to a slave, turning
 * send errors and slave exception replies into a logged error and a sentinel result instead of an
 * exception. Reads return null on failure and writes return false, so callers must check before
 * using the result. The master comes from the constructor and has no setter; ModbusRtuMaster and
 * ModbusTcpMaster build a new instance of this class after each successful init.
 */
package com.torvitia.spring.boot.modbus4j;

import com.torvitia.spring.boot.constant.DATA_TYPE_WRAPPER;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.locator.BaseLocator;
import com.serotonin.modbus4j.msg.ReadCoilsRequest;
import com.serotonin.modbus4j.msg.ReadCoilsResponse;
import com.serotonin.modbus4j.msg.ReadHoldingRegistersRequest;
import com.serotonin.modbus4j.msg.ReadHoldingRegistersResponse;
import com.serotonin.modbus4j.msg.ReadResponse;
import com.serotonin.modbus4j.msg.WriteCoilRequest;
import com.serotonin.modbus4j.msg.WriteCoilResponse;
import com.serotonin.modbus4j.msg.WriteRegisterRequest;
import com.serotonin.modbus4j.msg.WriteRegisterResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ModbusMaster 工具类
 */
public class ModbusMasterUtil {
    private static final Logger log = LoggerFactory.getLogger(ModbusMasterUtil.class);
    /**
     * The masters shown build this wrapper only after master.init() has succeeded; every request
     * below goes through it.
     */
    private ModbusMaster master;

    public ModbusMasterUtil(ModbusMaster master) {
        this.master = master;
    }

    /*01H 读线圈寄存器*/
    // 读单个的线圈寄存器
    public Boolean readCoil(int slaveId, int offset) {
        Boolean value = null;
        // Locator for one coil; getValue sends the read and decodes the bit, and any failure
        // leaves value null.
        BaseLocator<Boolean> loc = BaseLocator.coilStatus(slaveId, offset);
        try {
            value = master.getValue(loc);
        } catch (Exception e) {
            log.error("读单个线圈寄存器失败:" + e.getMessage(), e);
        }
        return value;
    }

    // 读线圈寄存器
    public ReadResponse readCoils(int slaveId, int offset, int len) {
        try {
            ReadCoilsRequest request = new ReadCoilsRequest(slaveId, offset, len);
            // The cast holds for a ReadCoilsRequest reply; a ClassCastException would still be
            // caught below and yield null.
            ReadCoilsResponse response = (ReadCoilsResponse) master.send(request);
            // A slave exception reply and a thrown error both end in null, so the caller cannot
            // tell them apart from the return value.
            if (!response.isException())
                return response;
            else {
                log.error("读线圈寄存器错误:" + response.getExceptionMessage());
                return null;
            }
        } catch (Exception e) {
            log.error("读线圈寄存器失败:" + e.getMessage(), e);
        }
        return null;
    }

    /*05H 写单个线圈寄存器*/
    public Boolean writeCoil(int slaveId, int offset, int value) {
        Boolean con = null;
        // Only 0x0000 (off) and 0xFF00 (on) are mapped, the two coil values a 05H request defines.
        // Any other value leaves con null and is refused with false.
        if (value == 0x0000) {
            con = false;
        } else if (value == 0xFF00) {
            con = true;
        }
        // Example: writeCoil(1, 0, 0xFF00) switches coil 0 of slave 1 on through the boolean
        // overload, while writeCoil(1, 0, 1) returns false without sending anything.
        return con == null ? false : writeCoil(slaveId, offset, con.booleanValue());
    }

    public Boolean writeCoil(int slaveId, int offset, boolean value) {
        try {
            WriteCoilRequest request = new WriteCoilRequest(slaveId, offset, value);
            WriteCoilResponse response = (WriteCoilResponse) master.send(request);

            // A slave exception reply is logged and reported as false, the same result as a thrown
            // error.
            if (response.isException()) {
                log.error("写单个线圈寄存器错误:" + response.getExceptionMessage());
                return false;
            }

            return true;
        } catch (Exception e) {
            log.error("写单个线圈寄存器失败:" + e.getMessage(), e);
            return false;
        }
    }

    /*03H 读取单个保持寄存器*/
    public Number readHoldingRegister(int slaveId, int offset, DATA_TYPE_WRAPPER dataType) {
        // Runs before the try, so a null dataType throws NullPointerException to the caller
        // instead of returning null. The id decides how many registers are read and how they are
        // decoded into the Number.
        BaseLocator<Number> loc = BaseLocator.holdingRegister(slaveId, offset, dataType.getValue());
        Number value = null;
        try {
            value = master.getValue(loc);
        } catch (Exception e) {
            log.error("读取单个保持寄存器失败：:" + e.getMessage(), e);
        }
        return value;
    }

    // 读取保持寄存器
    public ReadResponse readHoldingRegisters(int slaveId, int offset, int len) {
        try {
            ReadHoldingRegistersRequest request = new ReadHoldingRegistersRequest(slaveId, offset, len);
            ReadHoldingRegistersResponse response = (ReadHoldingRegistersResponse) master.send(request);
            // Same null-on-any-failure rule as readCoils.
            if (!response.isException())
                return response;
            else {
                log.error("读取保持寄存器错误:" + response.getExceptionMessage());
                return null;
            }
        } catch (Exception e) {
            log.error("读取保持寄存器失败:" + e.getMessage(), e);
        }
        return null;
    }

    /*06H 写单个保持寄存器*/
    public Boolean writeHoldingRegisters(int slaveId, int offset, int value) {
        try {
            // Writes one 16-bit register at offset with function 06H; the result is true only when
            // the slave answers without an exception.
            WriteRegisterRequest request = new WriteRegisterRequest(slaveId, offset, value);
            WriteRegisterResponse response = (WriteRegisterResponse) master.send(request);


            if (response.isException()) {
                log.error("写保持寄存器错误:" + response.getExceptionMessage());
                return false;
            }
            return true;
        } catch (Exception e) {
            log.error("写保持寄存器失败:" + e.getMessage(), e);
        }
        return false;
    }
}
