package com.mot.rfid.api3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Replacement for the reader SDK, which no registry serves. It talks to a reader over TCP in text
 * lines: it sends START and STOP, and while an inventory runs the reader sends one tag ID a line.
 */
public class RFIDReader {

    private final String host;

    private final int port;

    private final int timeoutMilliseconds;

    private volatile boolean connected;

    private PrintWriter out;

    private Socket socket;

    public final Actions Actions = new Actions();

    public RFIDReader(String host, int port, int timeoutMilliseconds) {
        this.host = host;
        this.port = port;
        this.timeoutMilliseconds = timeoutMilliseconds;
    }

    public void connect() throws InvalidUsageException, OperationFailureException {
        if (connected) {
            throw new InvalidUsageException("Already connected to " + host + ":" + port);
        }
        Socket socket = this.socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), timeoutMilliseconds);
            out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            connected = true;
            Thread listener = new Thread(() -> listen(socket, in), "rfid-reader-" + host + ":" + port);
            listener.setDaemon(true);
            listener.start();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw new OperationFailureException("Cannot connect to " + host + ":" + port, e);
        }
    }

    private void listen(Socket socket, BufferedReader in) {
        try (socket) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                Actions.report(line.trim());
            }
        } catch (IOException ignored) {
        }
        connected = false;
    }

    public void disconnect() throws InvalidUsageException, OperationFailureException {
        if (!connected) {
            throw new InvalidUsageException("Not connected to " + host + ":" + port);
        }
        connected = false;
        try {
            socket.close();
        } catch (IOException e) {
            throw new OperationFailureException("Cannot disconnect from " + host + ":" + port, e);
        }
    }

    /**
     * False once the reader has closed the connection.
     */
    public boolean isConnected() {
        return connected;
    }

    private void send(String command) throws InvalidUsageException, OperationFailureException {
        if (!connected) {
            throw new InvalidUsageException("Not connected to " + host + ":" + port);
        }
        out.println(command);
        if (out.checkError()) {
            throw new OperationFailureException("Cannot send " + command + " to " + host + ":" + port, null);
        }
    }

    public class Actions {

        public final Inventory Inventory = new Inventory();

        private final Set<String> tags = new LinkedHashSet<>();

        private synchronized void report(String tagID) {
            if (Inventory.running && !tagID.isEmpty()) {
                tags.add(tagID);
            }
        }

        public synchronized void purgeTags() {
            tags.clear();
        }

        /**
         * At most maxTags distinct tags seen since the last purge, or null when there are none.
         */
        public synchronized TagData[] getReadTags(int maxTags) {
            if (tags.isEmpty()) {
                return null;
            }
            return tags.stream().limit(maxTags).map(TagData::new).toArray(TagData[]::new);
        }
    }

    public class Inventory {

        private volatile boolean running;

        public void perform() throws InvalidUsageException, OperationFailureException {
            running = true;
            send("START");
        }

        public void stop() throws InvalidUsageException, OperationFailureException {
            running = false;
            send("STOP");
        }
    }
}
