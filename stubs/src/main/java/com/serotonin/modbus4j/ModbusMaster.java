package com.serotonin.modbus4j;

import com.serotonin.modbus4j.exception.ModbusTransportException;
import com.serotonin.modbus4j.locator.BaseLocator;
import com.serotonin.modbus4j.msg.ModbusRequest;
import com.serotonin.modbus4j.msg.ModbusResponse;
import com.serotonin.modbus4j.msg.ReadResponse;

/**
 * Replacement for modbus4j's master: sends a request's PDU to a slave over the transport of a
 * subclass and turns the reply PDU into the request's response.
 */
public abstract class ModbusMaster {

    public abstract void init() throws ModbusTransportException;

    /**
     * Closes the connection that a subclass holds open itself; here there is none.
     */
    public void destroy() {
    }

    /**
     * Sends the PDU (function code and data) to the slave and returns the reply's PDU.
     */
    protected abstract byte[] exchange(int slaveId, byte[] pdu) throws ModbusTransportException;

    public ModbusResponse send(ModbusRequest request) throws ModbusTransportException {
        byte[] pdu = request.getPdu();
        byte[] reply = exchange(request.getSlaveId(), pdu);
        if (reply.length < 2 || (reply[0] & 0x7f) != pdu[0]) {
            throw new ModbusTransportException("Unexpected reply to function code " + pdu[0]);
        }
        return request.createResponse(reply);
    }

    public <T> T getValue(BaseLocator<T> locator) throws ModbusTransportException {
        ReadResponse response = (ReadResponse) send(locator.createRequest());
        if (response.isException()) {
            throw new ModbusTransportException(response.getExceptionMessage());
        }
        return locator.toValue(response);
    }
}
