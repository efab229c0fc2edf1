package com.torvitia.stub;

import com.ghgande.j2mod.modbus.Modbus;
import com.ghgande.j2mod.modbus.ModbusException;
import com.ghgande.j2mod.modbus.procimg.SimpleDigitalOut;
import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.slave.ModbusSlave;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;
import com.ghgande.j2mod.modbus.util.SerialParameters;

import java.net.InetAddress;

/**
 * Stand-in for a Modbus slave device, not a rebuild of one: j2mod serves, as slave id 1, the coils
 * and holding registers given on the command line, over TCP on 127.0.0.1 or over RTU (9600 8N1)
 * on a serial device.
 * <p>
 * Usage: ModbusSlaveStandIn &lt;tcp port | serial device&gt; &lt;coils, e.g. 1,0,1&gt; &lt;registers, e.g. 100,200&gt;
 */
public class ModbusSlaveStandIn {

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: ModbusSlaveStandIn <tcp port | serial device> <coils, e.g. 1,0,1> <registers, e.g. 100,200>");
            System.exit(2);
        }
        start(args[0], args[1], args[2]);
        System.out.println("Modbus slave stand-in on " + args[0] + ": coils " + args[1] + ", registers " + args[2]);
        Thread.currentThread().join();
    }

    /**
     * Starts serving; ModbusSlaveFactory.close(slave) stops it.
     */
    public static ModbusSlave start(String where, String coils, String registers) throws ModbusException {
        SimpleProcessImage image = new SimpleProcessImage(1);
        for (String coil : coils.split(",")) {
            image.addDigitalOut(new SimpleDigitalOut("1".equals(coil.trim())));
        }
        for (String register : registers.split(",")) {
            image.addRegister(new SimpleRegister(Integer.parseInt(register.trim())));
        }
        ModbusSlave slave;
        if (where.matches("\\d+")) {
            slave = ModbusSlaveFactory.createTCPSlave(InetAddress.getLoopbackAddress(), Integer.parseInt(where), 5, false);
        } else {
            SerialParameters params = new SerialParameters();
            params.setPortName(where);
            params.setBaudRate(9600);
            params.setDatabits(8);
            params.setStopbits(1);
            params.setParity(0);
            params.setEncoding(Modbus.SERIAL_ENCODING_RTU);
            slave = ModbusSlaveFactory.createSerialSlave(params);
        }
        slave.addProcessImage(1, image);
        slave.open();
        return slave;
    }
}
