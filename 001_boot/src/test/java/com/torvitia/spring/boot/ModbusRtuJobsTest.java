/*
 * Tests the RTU master against a Modbus slave process attached to one end of a linked pty pair,
 * with the master using the other end as its serial port. The first test goes through the Spring
 * context, so it waits for the template's background connection before it reads and writes. The
 * second builds a ModbusRtuMaster directly. It checks that reConnect recovers after both the slave
 * and the pty pair are replaced.
 */
package com.torvitia.spring.boot;

import com.torvitia.spring.boot.autoconfigure.ModbusRtuMasterTemplate;
import com.torvitia.spring.boot.constant.DATA_TYPE_WRAPPER;
import com.torvitia.spring.boot.modbus4j.ModbusMasterUtil;
import com.torvitia.spring.boot.modbus4j.ModbusRtuMaster;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;

import static org.junit.jupiter.api.Assertions.*;

class ModbusRtuJobsTest {

    @TempDir
    Path dir;

    @Test
    void readsAndWritesOverTheSerialPort() throws Exception {
        Process socat = StandIns.ptyPair(dir);
        // Register 2 is 16712, that is 0x4148, and register 3 is 0, so the two together hold the
        // float 12.5 with the high word first.
        Process slave = StandIns.modbusSlave(dir.resolve("b").toString(), "1,0,1", "100,200,16712,0");
        try (ConfigurableApplicationContext context = StandIns.application("modbus.rtu-master.first.open=true",
                "modbus.rtu-master.first.port=" + dir.resolve("a"))) {
            ModbusRtuMasterTemplate template = context.getBean("modbusRtuMasterTemplateFirst", ModbusRtuMasterTemplate.class);
            ModbusMasterUtil util = StandIns.await(template::getModbusMasterUtil);
            assertArrayEquals(new boolean[]{true, false, true}, util.readCoils(1, 0, 3).getBooleanData());
            assertTrue(util.writeCoil(1, 1, true));
            assertTrue(util.readCoil(1, 1));
            assertArrayEquals(new short[]{100, 200}, util.readHoldingRegisters(1, 0, 2).getShortData());
            assertEquals(12.5f, util.readHoldingRegister(1, 2, DATA_TYPE_WRAPPER.FOUR_BYTE_FLOAT));
            assertTrue(util.writeHoldingRegisters(1, 0, 555));
            assertArrayEquals(new short[]{555}, util.readHoldingRegisters(1, 0, 1).getShortData());
            // The slave holds only three coils, so reading coil 50 fails and readCoil gives null
            // instead of throwing.
            assertNull(util.readCoil(1, 50));
        } finally {
            slave.destroy();
            socat.destroy();
        }
    }

    @Test
    void reConnectWorksAfterTheDeviceCameBack() throws Exception {
        Process socat = StandIns.ptyPair(dir);
        Process slave = StandIns.modbusSlave(dir.resolve("b").toString(), "1", "7");
        ModbusRtuMaster master = new ModbusRtuMaster(dir.resolve("a").toString(), 9600, 8, 1, 0, 0, 0);
        try {
            master.connect();
            assertEquals(7, master.getModbusMasterUtil().readHoldingRegister(1, 0, DATA_TYPE_WRAPPER.TWO_BYTE_INT_UNSIGNED));

            // No reply: the read timeout ends the request.
            slave.destroyForcibly().waitFor();
            assertNull(master.getModbusMasterUtil().readCoil(1, 0));
            // The pair is torn down as well, and ptyPair then links the new pair at the same paths
            // a and b.
            socat.destroyForcibly().waitFor();

            socat = StandIns.ptyPair(dir);
            slave = StandIns.modbusSlave(dir.resolve("b").toString(), "1", "8");
            // reConnect is the only step between the new pair and the read, so reading 8 shows
            // that the master reopened the port on the new slave.
            master.reConnect();
            assertEquals(8, master.getModbusMasterUtil().readHoldingRegister(1, 0, DATA_TYPE_WRAPPER.TWO_BYTE_INT_UNSIGNED));
        } finally {
            master.close();
            slave.destroy();
            socat.destroy();
        }
    }
}
