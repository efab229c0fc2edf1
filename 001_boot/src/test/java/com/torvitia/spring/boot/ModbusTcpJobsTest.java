/*
 * Tests the TCP master against one Modbus slave process that the whole class shares. start()
 * launches the slave on a free port and starts an application whose first TCP slot is open and
 * whose second is closed. It then waits for the first template's background connection. The writes
 * touch only coil 4 and register 1, and no other test reads either of them, so the tests can run
 * in any order. The two reconnect tests use a master of their own, and one of them also uses its
 * own server.
 */
package com.torvitia.spring.boot;

import com.torvitia.spring.boot.autoconfigure.ModbusTcpMasterTemplate;
import com.torvitia.spring.boot.constant.DATA_TYPE_WRAPPER;
import com.torvitia.spring.boot.modbus4j.ModbusMasterUtil;
import com.torvitia.spring.boot.modbus4j.ModbusTcpMaster;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

import static org.junit.jupiter.api.Assertions.*;

class ModbusTcpJobsTest {

    // 12.5f is 0x41480000; 0x1234 is BCD 1234; 12 and 3456 are MOD_10K 123456.
    static final String REGISTERS = "100,200,16712,0,0,16712,65535,4660,12,3456";

    static int port;
    static Process slave;
    static ConfigurableApplicationContext context;
    static ModbusMasterUtil util;

    @BeforeAll
    static void start() throws Exception {
        port = StandIns.freePort();
        // Five coils and ten registers, so address 100 used below lies past both.
        slave = StandIns.modbusSlave(String.valueOf(port), "1,0,1,1,0", REGISTERS);
        context = StandIns.application("modbus.tcp-master.first.open=true",
                "modbus.tcp-master.first.host=127.0.0.1", "modbus.tcp-master.first.port=" + port,
                "modbus.tcp-master.second.open=false");
        ModbusTcpMasterTemplate template = context.getBean("modbusTcpMasterTemplateFirst", ModbusTcpMasterTemplate.class);
        // The template connects in the background, so util is polled until it is non-null, for up
        // to 15 seconds.
        util = StandIns.await(template::getModbusMasterUtil);
    }

    @AfterAll
    static void stop() {
        context.close();
        slave.destroy();
    }

    @Test
    void onlyOpenSlotsGetBeans() {
        // Only the slot with open=true gets a template bean; second.open=false leaves no bean
        // named modbusTcpMasterTemplateSecond.
        assertEquals(1, context.getBeansOfType(ModbusTcpMasterTemplate.class).size());
        assertFalse(context.containsBean("modbusTcpMasterTemplateSecond"));
    }

    @Test
    void readsAndWritesCoils() {
        assertTrue(util.readCoil(1, 0));
        assertArrayEquals(new boolean[]{true, false, true, true, false}, util.readCoils(1, 0, 5).getBooleanData());
        assertTrue(util.writeCoil(1, 4, true));
        assertTrue(util.readCoil(1, 4));
        // The int overload passes the value as the raw 05H coil value; 0x0000 switches the coil
        // off.
        assertTrue(util.writeCoil(1, 4, 0x0000));
        assertFalse(util.readCoil(1, 4));
        // 05H defines only 0x0000 and 0xFF00; any other value is refused.
        assertFalse(util.writeCoil(1, 4, 1));
    }

    @Test
    void readsAndWritesHoldingRegisters() {
        assertArrayEquals(new short[]{100, 200}, util.readHoldingRegisters(1, 0, 2).getShortData());
        assertTrue(util.writeHoldingRegisters(1, 1, 321));
        assertArrayEquals(new short[]{321}, util.readHoldingRegisters(1, 1, 1).getShortData());
    }

    @Test
    void readsTypedValues() {
        assertEquals(12.5f, util.readHoldingRegister(1, 2, DATA_TYPE_WRAPPER.FOUR_BYTE_FLOAT));
        // Registers 4 and 5 hold 0 and 16712; the swapped type puts the low register first, which
        // gives 0x41480000 again.
        assertEquals(12.5f, util.readHoldingRegister(1, 4, DATA_TYPE_WRAPPER.FOUR_BYTE_FLOAT_SWAPPED));
        // Register 6 holds 0xFFFF, which reads as -1 when signed and 65535 when unsigned.
        assertEquals((short) -1, util.readHoldingRegister(1, 6, DATA_TYPE_WRAPPER.TWO_BYTE_INT_SIGNED));
        assertEquals(65535, util.readHoldingRegister(1, 6, DATA_TYPE_WRAPPER.TWO_BYTE_INT_UNSIGNED));
        assertEquals((short) 1234, util.readHoldingRegister(1, 7, DATA_TYPE_WRAPPER.TWO_BYTE_BCD));
        assertEquals(123456, util.readHoldingRegister(1, 8, DATA_TYPE_WRAPPER.FOUR_BYTE_MOD_10K));
        // Text is not a number, and a register that is not BCD does not decode as BCD.
        assertNull(util.readHoldingRegister(1, 0, DATA_TYPE_WRAPPER.CHAR));
        // 0xFFFF has four nibbles of 15, and those are not decimal digits, so decoding fails and
        // null comes back.
        assertNull(util.readHoldingRegister(1, 6, DATA_TYPE_WRAPPER.TWO_BYTE_BCD));
    }

    @Test
    void exceptionRepliesGiveNullAndFalse() {
        // Every address from 100 on draws an exception reply; reads give null, writes give false,
        // and none of them throws.
        assertNull(util.readCoil(1, 100));
        assertNull(util.readCoils(1, 100, 2));
        assertNull(util.readHoldingRegisters(1, 100, 2));
        assertNull(util.readHoldingRegister(1, 100, DATA_TYPE_WRAPPER.FOUR_BYTE_FLOAT));
        assertFalse(util.writeCoil(1, 100, true));
        assertFalse(util.writeHoldingRegisters(1, 100, 5));
    }

    @Test
    void reConnectWorksAfterTheDeviceCameBack() throws Exception {
        // A separate slave on its own port, so killing it leaves the shared slave running for the
        // other tests.
        int otherPort = StandIns.freePort();
        Process other = StandIns.modbusSlave(String.valueOf(otherPort), "1", "7");
        ModbusTcpMaster master = new ModbusTcpMaster("127.0.0.1", otherPort);
        master.connect();
        assertEquals(7, master.getModbusMasterUtil().readHoldingRegister(1, 0, DATA_TYPE_WRAPPER.TWO_BYTE_INT_UNSIGNED));

        other.destroyForcibly().waitFor();
        // With the slave gone the read fails and gives null instead of throwing.
        assertNull(master.getModbusMasterUtil().readCoil(1, 0));

        // The new slave uses the same port and has register 0 = 8, so reading 8 after reConnect
        // shows the master reached the new process.
        other = StandIns.modbusSlave(String.valueOf(otherPort), "1", "8");
        try {
            master.reConnect();
            assertEquals(8, master.getModbusMasterUtil().readHoldingRegister(1, 0, DATA_TYPE_WRAPPER.TWO_BYTE_INT_UNSIGNED));
        } finally {
            other.destroy();
        }
    }

    @Test
    void reConnectClosesTheConnectionsItReplaces() throws Exception {
        // A plain ServerSocket lets the test see the master's raw TCP connections; a backlog of 50
        // holds them until they are accepted.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            ModbusTcpMaster master = new ModbusTcpMaster("127.0.0.1", server.getLocalPort());
            master.connect();
            master.reConnect();
            // connect() and reConnect() each opened a connection. Each accept takes one of them,
            // and 500 ms with none left ends the loop.
            server.setSoTimeout(500);
            int open = 0;
            try {
                while (true) {
                    Socket socket = server.accept();
                    socket.setSoTimeout(200);
                    try {
                        // A read that times out means the master still holds this connection open;
                        // a connection it has closed returns at once.
                        socket.getInputStream().read();
                    } catch (SocketTimeoutException stillOpen) {
                        open++;
                    }
                }
            } catch (SocketTimeoutException noMore) {
            }
            // Exactly one connection may still be open, so the connection from connect() must have
            // been closed when reConnect replaced it.
            assertEquals(1, open);
        }
    }

    @Test
    void dataTypeWrapperAnswersForItsIds() {
        // FOUR_BYTE_FLOAT spans 2 registers and EIGHT_BYTE_FLOAT_SWAPPED spans 4.
        assertEquals(2, DATA_TYPE_WRAPPER.getRegisterCount(DATA_TYPE_WRAPPER.FOUR_BYTE_FLOAT.getValue()));
        assertEquals(4, DATA_TYPE_WRAPPER.getRegisterCount(DATA_TYPE_WRAPPER.EIGHT_BYTE_FLOAT_SWAPPED.getValue()));
        assertEquals(Float.class, DATA_TYPE_WRAPPER.getJavaType(DATA_TYPE_WRAPPER.FOUR_BYTE_FLOAT.getValue()));
        for (DATA_TYPE_WRAPPER type : DATA_TYPE_WRAPPER.values()) {
            assertNotNull(DATA_TYPE_WRAPPER.getJavaType(type.getValue()));
            assertTrue(DATA_TYPE_WRAPPER.getRegisterCount(type.getValue()) >= 0);
        }
    }
}
