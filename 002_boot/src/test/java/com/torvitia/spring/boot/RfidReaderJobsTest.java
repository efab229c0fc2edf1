/*
 * Runs the RFID reader template against a reader process on a free port that reports three tags.
 * The Spring context opens only the first slot and caps each read at two tags. The test checks a
 * first read, then a null read after the reader process is killed. It then checks that the same
 * util reads again once a new reader is on that port, without the test calling any reconnect.
 */
package com.torvitia.spring.boot;

import com.mot.rfid.api3.TagData;
import com.torvitia.spring.boot.autoconfigure.RfidReaderTemplate;
import com.torvitia.spring.boot.rfid.RfidReaderUtil;
import com.torvitia.stub.RfidReaderStandIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;

import static org.junit.jupiter.api.Assertions.*;

class RfidReaderJobsTest {

    @Configuration
    @EnableAutoConfiguration
    static class Application {
    }

    static final List<String> TAGS = List.of("E2000017", "E2000018", "E2000019");

    /**
     * Runs the reader stand-in in its own process, as a device apart from the application.
     */
    static Process reader(int port) throws Exception {
        Process reader = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), RfidReaderStandIn.class.getName(),
                String.valueOf(port), TAGS.get(0), TAGS.get(1), TAGS.get(2)).redirectErrorStream(true).start();
        // Blocks until the process prints its first line, so the test goes on only once the reader
        // has started.
        assertTrue(new BufferedReader(new InputStreamReader(reader.getInputStream())).readLine().startsWith("RFID reader stand-in"));
        return reader;
    }

    static TagData[] readUntilTags(RfidReaderUtil util) {
        // Retries up to five times, because reads right after the reader comes back can give null;
        // returns null if all five attempts do.
        for (int i = 0; i < 5; i++) {
            TagData[] tags = util.readTags();
            if (tags != null) {
                return tags;
            }
        }
        return null;
    }

    @Test
    void readsTagsAndReconnectsAfterTheReaderCameBack() throws Exception {
        int port;
        // Binding port 0 yields a free port, which is then closed so the reader process can take
        // it. The same number is used again for the restart.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process reader = reader(port);
        // number-of-tags=2 caps each read at two of the three reported tags, and second.open=false
        // must leave no bean for that slot.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(Application.class)
                .web(WebApplicationType.NONE).properties("rfid.first.open=true", "rfid.first.host=127.0.0.1",
                        "rfid.first.port=" + port, "rfid.first.number-of-tags=2", "rfid.second.open=false").run()) {
            assertFalse(context.containsBean("rfidReaderTemplateSecond"));
            RfidReaderTemplate template = context.getBean("rfidReaderTemplateFirst", RfidReaderTemplate.class);
            RfidReaderUtil util = null;
            // The template connects in the background, so this polls up to 50 times at 100 ms
            // intervals.
            for (int i = 0; i < 50 && util == null; i++) {
                Thread.sleep(100);
                util = template.getRfidReaderUtil();
            }

            TagData[] tags = util.readTags();
            // Three tags are reported but the cap is 2, so exactly two distinct IDs come back,
            // both from TAGS.
            assertEquals(2, tags.length);
            assertNotEquals(tags[0].getTagID(), tags[1].getTagID());
            assertTrue(Arrays.stream(tags).allMatch(tag -> TAGS.contains(tag.getTagID())));

            reader.destroyForcibly().waitFor();
            // Killing the reader closes its connection, so the next read gives null instead of
            // throwing.
            assertNull(util.readTags());

            reader = reader(port);
            // The util is reused from before the kill, and no new bean is created.
            assertEquals(2, readUntilTags(util).length);
        } finally {
            reader.destroy();
        }
    }
}
