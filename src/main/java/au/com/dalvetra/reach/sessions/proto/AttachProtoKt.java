/*
 * Reads and writes length-prefixed frames over byte streams, and packs terminal sizes into resize
 * payloads. Each frame is a 5-byte header (the type, then a big-endian length) followed by that
 * many payload bytes. Both writeFrame and readFrame reject payloads larger than MAX_PAYLOAD, so
 * the two are symmetric.
 */
package au.com.dalvetra.reach.sessions.proto;

import kotlin.Pair;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AttachProtoKt {

    public static final void writeFrame(OutputStream out, Frame frame) throws IOException {
        Intrinsics.checkNotNullParameter(out, "out");
        Intrinsics.checkNotNullParameter(frame, "frame");
        // An oversized payload is rejected before any header byte is written, so the stream is not
        // left holding a partial frame.
        if (frame.getPayload().length > MAX_PAYLOAD) {
            throw new IOException("frame payload too large: " + frame.getPayload().length);
        } else {
            int length = frame.getPayload().length;
            // Header: 1-byte type, then 4-byte big-endian payload length
            byte[] hdr = new byte[]{(byte) frame.getType(), (byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length};
            out.write(hdr);
            if (length > 0) {
                out.write(frame.getPayload());
            }
        }
    }

    public static final int MAX_PAYLOAD = 1024 * 1024;

    public static final Frame readFrame(InputStream input) throws IOException {
        Intrinsics.checkNotNullParameter(input, "input");
        DataInputStream din = input instanceof DataInputStream ? (DataInputStream) input : new DataInputStream(input);
        byte[] hdr = new byte[5];
        // readFully throws EOFException if the stream ends partway through the header.
        din.readFully(hdr);
        int type = hdr[0] & 255;
        // Each byte is masked and widened to long, so a length with its top bit set stays positive
        // and is caught by the cap instead of becoming a negative int.
        long len = (long) (hdr[1] & 255) << 24 | (long) (hdr[2] & 255) << 16 | (long) (hdr[3] & 255) << 8 | (long) (hdr[4] & 255);
        if (len > (long) MAX_PAYLOAD) {
            throw new IOException("frame payload too large: " + len);
        } else if (len == 0L) {
            // A zero length reads no payload bytes and uses the default-argument constructor,
            // which gives the shared EMPTY array.
            return new Frame(type, (byte[]) null, 2, (DefaultConstructorMarker) null);
        } else {
            byte[] payload = new byte[(int) len];
            din.readFully(payload);
            return new Frame(type, payload);
        }
    }

    public static final Pair<Integer, Integer> decodeResize(byte[] b) {
        Intrinsics.checkNotNullParameter(b, "b");
        if (b.length < 4) {
            // A payload shorter than 4 bytes decodes to 0 by 0 instead of failing; bytes past the
            // fourth are ignored.
            return new Pair(0, 0);
        } else {
            // Each value is an unsigned 16-bit big-endian number, so bytes 00 50 00 18 decode to
            // 80 columns and 24 rows.
            int cols = (b[0] & 255) << 8 | b[1] & 255;
            int rows = (b[2] & 255) << 8 | b[3] & 255;
            return new Pair(cols, rows);
        }
    }

    public static final byte[] encodeResize(int cols, int rows) {
        // Only the low 16 bits of each value are kept, so 65536 columns would encode as 0.
        return new byte[]{(byte) (cols >>> 8), (byte) cols, (byte) (rows >>> 8), (byte) rows};
    }
}
