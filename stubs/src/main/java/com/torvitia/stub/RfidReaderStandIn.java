package com.torvitia.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for an RFID reader device, not a rebuild of one: it listens on 127.0.0.1 and, from a
 * START line until a STOP line, reports the tag IDs given on its command line, one a line, every
 * 300 ms, as a reader sees the same tags again and again.
 * <p>
 * Usage: RfidReaderStandIn &lt;port&gt; &lt;tag ID&gt;...
 */
public class RfidReaderStandIn {

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: RfidReaderStandIn <port> <tag ID>...");
            System.exit(2);
        }
        List<String> tags = Arrays.asList(args).subList(1, args.length);
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            System.out.println("RFID reader stand-in on " + args[0] + ": tags " + tags);
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client, tags)).start();
            }
        }
    }

    private static void serve(Socket client, List<String> tags) {
        AtomicBoolean running = new AtomicBoolean();
        Thread reporter = new Thread(() -> {
            try {
                PrintWriter out = new PrintWriter(client.getOutputStream(), true, StandardCharsets.UTF_8);
                while (!client.isClosed()) {
                    if (running.get()) {
                        tags.forEach(out::println);
                    }
                    Thread.sleep(300);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        });
        reporter.start();
        try (client; BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if ("START".equals(line.trim()) || "STOP".equals(line.trim())) {
                    running.set("START".equals(line.trim()));
                }
            }
        } catch (IOException ignored) {
        }
    }
}
