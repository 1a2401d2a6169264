/*
 * Holds audio byte constants, each built once from ASCII text.
 */
package com.medialib.audio.constants;

import java.nio.charset.StandardCharsets;

public class AudioConstants {
    /** The header that starts an AMR-WB file. */
    public static final byte[] AMR_HEAD_WB = "#!AMR-WB\n".getBytes(StandardCharsets.US_ASCII);
}
