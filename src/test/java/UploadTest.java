/*
 * Checks score upload from state 136 against a local HTTP server on a free port. With nobody
 * listening the status must end in ERROR. RankServer then runs as a separate Java process on that
 * port, is sent one value of its own, and a second upload must carry the typed phone number and
 * level 7 and show rank 2.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Test;

/** Score upload from state 136, entered directly (nothing on screen opens it in this edition). */
public class UploadTest {
    @Test
    public void uploadShowsTheRankTheStandInComputedAndErrorWithNobodyListening() throws Exception {
        int port;
        // Binding port 0 and closing at once gives a port that was free a moment ago; both the
        // failing upload and the server use it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/kjava_server_list/main_listener";
        Emu.start("Upload-URL", url);
        // The uploaded Game_Value comes from maxLevel, as the server's log line of 7 shows.
        Emu.set("maxLevel", 7);

        Emu.enter(136);
        Emu.press('5');
        Emu.press(Emu.LEFT_SOFT);
        Emu.waitFor("upload error", () -> ((String) Emu.get("uploadStatus")).endsWith("ERROR"));

        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RankServer.java", "" + port)
                .redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // Nothing is posted until the server's first output line confirms it is listening.
            assertTrue(out.readLine().startsWith("listening"));
            // With 50 already received, the later value 7 ranks 2, as exactly one received value
            // is larger.
            post(url, "<PushMsg><Mobile>100</Mobile><Game_Value>50</Game_Value></PushMsg>");
            assertTrue(out.readLine().endsWith("rank=1"));

            Emu.press(Emu.RIGHT_SOFT);
            Emu.enter(136);
            for (char c : "13800138000".toCharArray()) Emu.press(c);
            assertEquals("13800138000", Emu.get("phoneNumber"));
            Emu.press(Emu.LEFT_SOFT);
            assertEquals("received Mobile=13800138000 Game_Value=7 rank=2", out.readLine());
            Emu.waitFor("rank shown", () -> ((String) Emu.get("uploadStatus")).endsWith("\uff1a2"));
        } finally {
            server.destroy();
        }
    }

    private static void post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
