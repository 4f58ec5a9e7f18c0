/*
 * Checks the JavaStruct mappings of the camera protocol structs. Hex captures kept as string
 * literals in the protocol classes' source files are unpacked, their fields compared, and the
 * struct packed again to match the capture byte for byte. Everything is little-endian. The
 * captures are read from source by a relative path, so the tests must run with the module
 * directory as the working directory.
 */
package com.dorrara.g4live;

import com.dorrara.network.g4models.entity.SAEvent;
import com.dorrara.network.g4models.entity.SAMenuList;
import com.dorrara.network.g4models.protocol.CommonReqIC;
import com.dorrara.network.g4models.protocol.DownloadExeReq;
import com.dorrara.network.g4models.protocol.ListDeviceEventResp;
import com.dorrara.network.g4models.protocol.ListSettingMenuResp;
import com.dorrara.network.g4models.protocol.WifiPwdReq;

import org.junit.Test;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import struct.JavaStruct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The camera protocol's structs against the camera replies captured in the protocol classes. */
public class StructTest {
    private static final ByteOrder LE = ByteOrder.LITTLE_ENDIAN;
    /**
     * Resolved against the working directory, not the classpath.
     */
    private static final String PROTOCOL = "src/main/java/com/dorrara/network/g4models/protocol/";

    @Test
    public void settingsReplyUnpacksAndPacksBackByteForByte() throws Exception {
        byte[] capture = capture("ListSettingMenuResp.java", 916);
        // The struct is sized from the capture. The 916- and 616-byte captures differ by one menu,
        // so each menu takes 300 bytes and 916 = 16 + 3 × 300, leaving 16 bytes for the four
        // header ints.
        ListSettingMenuResp reply = ListSettingMenuResp.getByByteLength(capture.length);
        JavaStruct.unpack(reply, capture, LE);
        // Header: 14 entries in total, packet 5, three menus in this packet, and endFlag 0.
        assertEquals(Arrays.asList(14, 5, 3, 0), Arrays.asList(reply.total, reply.packet, reply.count, reply.endFlag));
        assertMenu(reply.menuLists[0], 1906, 3, 0, "0=12M", "1=8M", "2=3M");
        assertMenu(reply.menuLists[1], 1794, 4, 3, "1=1080P30P_1080P30P", "2=1080P30P_720P30P", "3=1080P30P", "4=720P30P");
        assertMenu(reply.menuLists[2], 1824, 3, 2, "1=1MIN", "2=2MIN", "3=3MIN");
        // Packing back must reproduce every byte, including the unused bytes after each option
        // name.
        assertArrayEquals(capture, JavaStruct.pack(reply, LE));

        byte[] two = capture("ListSettingMenuResp.java", 616);
        ListSettingMenuResp shorter = ListSettingMenuResp.getByByteLength(two.length);
        JavaStruct.unpack(shorter, two, LE);
        // The two-menu capture yields an array of two, confirming that the array length follows
        // the byte length.
        assertEquals(2, shorter.menuLists.length);
        assertMenu(shorter.menuLists[1], 1794, 4, 3, "1=1080P30P_1080P30P", "2=1080P30P_720P30P", "3=1080P30P", "4=720P30P");
        assertArrayEquals(two, JavaStruct.pack(shorter, LE));
    }

    @Test
    public void eventReplySizesItsArrayFromTheCount() throws Exception {
        byte[] capture = capture("ListDeviceEventResp.java", 876);
        ListDeviceEventResp reply = new ListDeviceEventResp();
        JavaStruct.unpack(reply, capture, LE);
        // 876 = 12 + 6 × 144: a 12-byte header followed by six 144-byte events, matching count 6.
        assertEquals(13, reply.total);
        assertEquals(6, reply.count);
        assertEquals(6, reply.stEvents.length);
        SAEvent first = reply.stEvents[0];
        assertEquals(267559, first.getFileSize());
        assertEquals("CARDV/Movie/2020_0405_224848_046.TS", first.getStringFilename());
        assertEquals("2020-04-05 14:51:48", first.getStTime().getYear() + "-" + first.getStTime().getStringMonth() + "-"
                + first.getStTime().getStringDay() + " " + first.getStTime().hour + ":" + first.getStTime().minute + ":"
                + first.getStTime().second);
        assertEquals(19, first.event);
        assertEquals("CARDV/Movie/2020_0405_194902_002.TS", reply.stEvents[1].getStringFilename());
        // Round-trip check, as for the settings reply.
        assertArrayEquals(capture, JavaStruct.pack(reply, LE));

        SAEvent single = new SAEvent();
        // A 144-byte capture unpacks as a single event, the same per-event size as in the reply.
        JavaStruct.unpack(single, capture("ListDeviceEventResp.java", 144), LE);
        assertEquals("CARDV/Movie/2020_0405_191746_002.TS", single.getStringFilename());
    }

    @Test
    public void requestsPackLittleEndianInFieldOrder() throws Exception {
        // The int 1 in little-endian order followed by four zero bytes: 8 bytes in all.
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0, 0, 0, 0}, JavaStruct.pack(new CommonReqIC(1), LE));

        ListDeviceEventResp events = new ListDeviceEventResp();
        byte[] capture = capture("ListDeviceEventResp.java", 876);
        JavaStruct.unpack(events, capture, LE);
        // 152 = an 8-byte header (0, then 16) plus one 144-byte event.
        byte[] download = JavaStruct.pack(new DownloadExeReq(0, 16, events.stEvents[0]), LE);
        assertEquals(152, download.length);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 16, 0, 0, 0}, Arrays.copyOf(download, 8));
        // The event bytes in the request must equal the first event in the capture, which starts
        // at offset 12, right after the reply header.
        assertArrayEquals(Arrays.copyOfRange(capture, 12, 12 + 144), Arrays.copyOfRange(download, 8, 152));

        byte[] wifi = JavaStruct.pack(new WifiPwdReq(0, "abc12345".getBytes(StandardCharsets.US_ASCII)), LE);
        // 40 bytes: a 4-byte int, then the password field starting at offset 4. The 8 ASCII
        // characters fill offsets 4 to 11, and offset 12 is the zero that ends them.
        assertEquals(40, wifi.length);
        assertEquals("abc12345", new String(wifi, 4, 8, StandardCharsets.US_ASCII));
        assertEquals(0, wifi[12]);
    }

    /**
     * Option names are fixed-size byte arrays ending in a zero byte; each name read here must
     * contain one. Only the first count options are compared, as value=name.
     */
    private static void assertMenu(SAMenuList menu, int cmd, int count, int current, String... options) {
        assertEquals(cmd, menu.cmd);
        // The field is spelled cout.
        assertEquals(count, menu.cout);
        assertEquals(current, menu.curvalue);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int n = 0;
            while (menu.option[i].name[n] != 0) {
                n++;
            }
            found.add(menu.option[i].value + "=" + new String(menu.option[i].name, 0, n, StandardCharsets.US_ASCII));
        }
        assertEquals(Arrays.asList(options), found);
    }

    /** The hex capture of the given byte length kept in a protocol class's source. */
    private static byte[] capture(String file, int length) throws Exception {
        String source = new String(Files.readAllBytes(Paths.get(PROTOCOL + file)), StandardCharsets.UTF_8);
        // Matches quoted runs of at least 24 uppercase hex digits (12 bytes), so shorter literals
        // in the source are skipped.
        Matcher m = Pattern.compile("\"([0-9A-F]{24,})\"").matcher(source);
        while (m.find()) {
            String hex = m.group(1);
            // The first literal whose length is twice the wanted byte count wins; for example, 916
            // bytes needs 1832 hex digits.
            if (hex.length() == length * 2) {
                byte[] bytes = new byte[length];
                for (int i = 0; i < length; i++) {
                    // Each pair is parsed in base 16 and narrowed to a byte, so "FF" becomes -1.
                    bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                return bytes;
            }
        }
        throw new AssertionError("no " + length + "-byte capture in " + file);
    }
}
