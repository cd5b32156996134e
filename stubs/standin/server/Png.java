/*
 * Pixels are packed 0xRRGGBB ints stored row by row; fill clips rectangles to the image, line
 * stamps squares along its path, and encode turns the pixels into PNG bytes.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the server stand-in (it stands in for the app's web server): a small RGB image that it
 * draws on and writes as PNG (the photos of drivers and vehicles, the static map images).
 */
class Png {
    final int width, height;
    final int[] rgb;

    Png(int width, int height, int background) {
        this.width = width;
        this.height = height;
        rgb = new int[width * height];
        java.util.Arrays.fill(rgb, background);
    }

    void fill(int x0, int y0, int x1, int y1, int colour) {
        for (int y = Math.max(0, y0); y < Math.min(height, y1); y++)
            for (int x = Math.max(0, x0); x < Math.min(width, x1); x++) rgb[y * width + x] = colour;
    }

    /** A straight line of the given thickness. */
    void line(double xa, double ya, double xb, double yb, int thickness, int colour) {
        int steps = (int) Math.max(1, Math.max(Math.abs(xb - xa), Math.abs(yb - ya)));
        for (int i = 0; i <= steps; i++) {
            int x = (int) Math.round(xa + (xb - xa) * i / steps), y = (int) Math.round(ya + (yb - ya) * i / steps);
            fill(x - thickness / 2, y - thickness / 2, x + (thickness + 1) / 2, y + (thickness + 1) / 2, colour);
        }
    }

    /**
     * Writes 8-bit RGB with no alpha, in a single IDAT chunk; each row's leading filter byte stays
     * 0, which means no filter.
     */
    byte[] encode() {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + width * 3];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int c = rgb[y * width + x];
                        row[1 + x * 3] = (byte) (c >> 16);
                        row[2 + x * 3] = (byte) (c >> 8);
                        row[3 + x * 3] = (byte) c;
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
                    (byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(n >> 24); out.write(n >> 16); out.write(n >> 8); out.write(n);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write((int) (c >> 24)); out.write((int) (c >> 16)); out.write((int) (c >> 8)); out.write((int) c);
    }
}
