/*
 * Spring Boot calls run() once the context is up. run() waits for each of the three templates to
 * connect. The TCP and RTU masters then go through the same read, write and read-back steps in
 * modbus(). print() records a failure whenever a step yields null. main passes the context to
 * SpringApplication.exit, which collects getExitCode() from this bean, and System.exit ends the
 * process with that code.
 */
package com.torvitia.example;

import com.mot.rfid.api3.TagData;
import com.serotonin.modbus4j.msg.ReadResponse;
import com.torvitia.spring.boot.autoconfigure.ModbusRtuMasterTemplate;
import com.torvitia.spring.boot.autoconfigure.ModbusTcpMasterTemplate;
import com.torvitia.spring.boot.autoconfigure.RfidReaderTemplate;
import com.torvitia.spring.boot.constant.DATA_TYPE_WRAPPER;
import com.torvitia.spring.boot.modbus4j.ModbusMasterUtil;
import com.torvitia.spring.boot.rfid.RfidReaderUtil;

import java.util.Arrays;
import java.util.function.Function;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Reads and writes through the Modbus TCP and RTU masters and reads the RFID tags, printing each
 * result; the exit code is 1 when any of them failed.
 */
@SpringBootApplication
public class ExampleApplication implements ApplicationRunner, ExitCodeGenerator {

    @Autowired
    private ModbusTcpMasterTemplate modbusTcpMasterTemplateFirst;

    @Autowired
    private ModbusRtuMasterTemplate modbusRtuMasterTemplateFirst;

    @Autowired
    private RfidReaderTemplate rfidReaderTemplateFirst;

    /**
     * Starts at 0 and only print sets it, always to 1, so a single failure fails the whole run.
     */
    private int exitCode;

    public static void main(String[] args) {
        // SpringApplication.exit closes the context and returns the code from ExitCodeGenerator
        // beans, here 0 or 1.
        System.exit(SpringApplication.exit(SpringApplication.run(ExampleApplication.class, args)));
    }

    @Override
    public void run(ApplicationArguments args) throws InterruptedException {
        modbus("TCP", await(modbusTcpMasterTemplateFirst::getModbusMasterUtil));
        modbus("RTU", await(modbusRtuMasterTemplateFirst::getModbusMasterUtil));
        RfidReaderUtil rfid = await(rfidReaderTemplateFirst::getRfidReaderUtil);
        // If the reader never connected, rfid is null, no read is tried, and the tags print as
        // FAILED.
        TagData[] tags = rfid == null ? null : rfid.readTags();
        print("RFID tags", tags == null ? null : Arrays.stream(tags).map(TagData::getTagID).toList());
    }

    private void modbus(String name, ModbusMasterUtil util) {
        // A master that did not connect within the wait counts as one failure, and all of its
        // steps are skipped.
        if (util == null) {
            print(name + " connection", null);
            return;
        }
        // Both mappers keep null as null, so a failed read reaches print and is reported as FAILED
        // instead of throwing.
        Function<ReadResponse, String> bits = r -> r == null ? null : Arrays.toString(r.getBooleanData());
        Function<ReadResponse, String> registers = r -> r == null ? null : Arrays.toString(r.getShortData());
        print(name + " coil 0", util.readCoil(1, 0));
        print(name + " coils 0..3", bits.apply(util.readCoils(1, 0, 4)));
        // A write result is a boolean; it is turned into ok or null so that print counts false as
        // a failure.
        print(name + " write coil 1 = true", util.writeCoil(1, 1, true) ? "ok" : null);
        // Read after the write to coil 1, so printing true confirms that the write took effect.
        print(name + " coil 1", util.readCoil(1, 1));
        print(name + " registers 0..3", registers.apply(util.readHoldingRegisters(1, 0, 4)));
        print(name + " FOUR_BYTE_FLOAT at 2", util.readHoldingRegister(1, 2, DATA_TYPE_WRAPPER.FOUR_BYTE_FLOAT));
        print(name + " write register 0 = 4321", util.writeHoldingRegisters(1, 0, 4321) ? "ok" : null);
        // Reads register 0 back after the write, e.g. printing [4321].
        print(name + " register 0", registers.apply(util.readHoldingRegisters(1, 0, 1)));
    }

    private void print(String what, Object value) {
        System.out.println(what + ": " + (value == null ? "FAILED" : value));
        if (value == null) {
            exitCode = 1;
        }
    }

    /**
     * The starters connect in the background; wait up to 15 seconds for each.
     */
    private static <T> T await(Supplier<T> util) throws InterruptedException {
        // Up to 150 polls, 100 ms apart. The value is fetched once more after the loop, so a
        // template that never connects gives null here.
        for (int i = 0; i < 150 && util.get() == null; i++) {
            Thread.sleep(100);
        }
        return util.get();
    }

    @Override
    public int getExitCode() {
        return exitCode;
    }
}
