/*
 * Builds and parses length-prefixed packets. paramUpload, dataUpload and dataFinish each wrap one
 * payload through pack. decode splits a received byte array back into a list of typed strings.
 */
package com.quadatra.voice.lib.common.baidu;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The bds/tlv framing of streaming recognition: each packet is a 4-byte type, a 4-byte length
 * (both big-endian) and that many bytes of value.
 */
public class ElvUtil {
    public static final int TYPE_PARAM = 1;
    public static final int TYPE_DATA = 2;
    public static final int TYPE_FINISH = 3;
    /** The answer's text. */
    public static final int TYPE_RESULT = 80;

    public static class Result {
        public int type;
        public String result;
    }

    public static byte[] paramUpload(String json) {
        byte[] value = json.getBytes(StandardCharsets.UTF_8);
        return pack(TYPE_PARAM, value, value.length);
    }

    public static byte[] dataUpload(byte[] buffer, int length) {
        return pack(TYPE_DATA, buffer, length);
    }

    public static byte[] dataFinish() {
        return pack(TYPE_FINISH, new byte[0], 0);
    }

    public static byte[] pack(int type, byte[] value, int length) {
        // Only the first length bytes of value are used, so a partly filled buffer can be sent.
        // For example, pack(3, new byte[0], 0) gives the 8 bytes 0,0,0,3,0,0,0,0.
        return ByteBuffer.allocate(8 + length).putInt(type).putInt(length).put(value, 0, length).array();
    }

    /** The packets in data, their values read as UTF-8; a cut-off packet at the end is dropped. */
    public static List<Result> decode(byte[] data) {
        List<Result> results = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Fewer than 8 remaining bytes cannot hold a header, so such trailing bytes are ignored.
        while (buffer.remaining() >= 8) {
            Result r = new Result();
            r.type = buffer.getInt();
            int length = buffer.getInt();
            // A negative length, or one larger than what remains, stops decoding; the packets read
            // so far are still returned.
            if (length < 0 || length > buffer.remaining()) {
                break;
            }
            // Indexing data directly at the buffer's position works because wrap starts the buffer
            // at array index 0.
            r.result = new String(data, buffer.position(), length, StandardCharsets.UTF_8);
            buffer.position(buffer.position() + length);
            results.add(r);
        }
        return results;
    }
}
