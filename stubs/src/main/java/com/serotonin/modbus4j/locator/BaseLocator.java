package com.serotonin.modbus4j.locator;

import com.serotonin.modbus4j.code.DataType;
import com.serotonin.modbus4j.msg.ModbusRequest;
import com.serotonin.modbus4j.msg.ReadCoilsRequest;
import com.serotonin.modbus4j.msg.ReadHoldingRegistersRequest;
import com.serotonin.modbus4j.msg.ReadResponse;

/**
 * Replacement for modbus4j: where a value stands on a slave, the read that fetches it and how
 * the reply turns into it.
 */
public abstract class BaseLocator<T> {

    public abstract ModbusRequest createRequest();

    public abstract T toValue(ReadResponse response);

    public static BaseLocator<Boolean> coilStatus(int slaveId, int offset) {
        return new BaseLocator<>() {
            @Override
            public ModbusRequest createRequest() {
                return new ReadCoilsRequest(slaveId, offset, 1);
            }

            @Override
            public Boolean toValue(ReadResponse response) {
                return response.getBooleanData()[0];
            }
        };
    }

    public static BaseLocator<Number> holdingRegister(int slaveId, int offset, int dataType) {
        return new BaseLocator<>() {
            @Override
            public ModbusRequest createRequest() {
                // The type is checked only when a request is made, unlike modbus4j, which rejects
                // a bad data type when the locator is built.
                if (!Number.class.isAssignableFrom(DataType.getJavaType(dataType))) {
                    throw new IllegalArgumentException("Data type " + dataType + " is not a number");
                }
                return new ReadHoldingRegistersRequest(slaveId, offset, DataType.getRegisterCount(dataType));
            }

            @Override
            public Number toValue(ReadResponse response) {
                return DataType.decode(dataType, response.getData());
            }
        };
    }
}
