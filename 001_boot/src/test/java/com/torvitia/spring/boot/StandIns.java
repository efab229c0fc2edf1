package com.torvitia.spring.boot;

import com.torvitia.stub.ModbusSlaveStandIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.WebApplicationType;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;

/**
 * Test helper: an application that loads the starter as a user's would, free ports, socat pty pairs.
 */
@Configuration
@EnableAutoConfiguration
public class StandIns {

    public static ConfigurableApplicationContext application(String... properties) {
        return new SpringApplicationBuilder(StandIns.class).web(WebApplicationType.NONE).properties(properties).run();
    }

    /**
     * Runs the Modbus slave stand-in in its own process, as a device apart from the application,
     * and waits until it serves.
     */
    public static Process modbusSlave(String where, String coils, String registers) throws Exception {
        Process slave = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ModbusSlaveStandIn.class.getName(),
                where, coils, registers).redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(slave.getInputStream()));
        for (String line = output.readLine(); !line.startsWith("Modbus slave stand-in on"); line = output.readLine()) {
            System.out.println(line);
        }
        // Keep reading, so the stand-in never blocks on a full pipe.
        new Thread(() -> output.lines().forEach(System.out::println)).start();
        return slave;
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Starts socat with the linked pty pair dir/a and dir/b.
     */
    public static Process ptyPair(Path dir) throws Exception {
        Files.deleteIfExists(dir.resolve("a"));
        Files.deleteIfExists(dir.resolve("b"));
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("a"),
                "pty,raw,echo=0,link=" + dir.resolve("b")).inheritIO().start();
        await(() -> Files.exists(dir.resolve("a")) && Files.exists(dir.resolve("b")));
        return socat;
    }

    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
