/*
 * Reads the whole GIF into memory, walks its blocks in order and paints each image onto one canvas
 * the size of the logical screen; after each image it stores a bitmap of the canvas with the
 * latest graphic control delay, then applies the disposal for the next image. Call read() before
 * the getters, which index two parallel lists.
 */
package im.weshine.gif.common.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes a GIF (87a or 89a) into its whole frames: each frame is drawn over the one before as
 * the frame's disposal says, with its delay in milliseconds.
 */
public class GifDecoder {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;

    /**
     * LZW codes are at most 12 bits, so the tables hold up to 4096 entries.
     */
    private static final int MAX_CODES = 4096;

    private byte[] data;
    private int pos;
    private int width;
    private int height;
    private int[] globalTable;
    private int backgroundIndex;
    /**
     * One entry per image in each list, so index n matches in both.
     */
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();

    // graphic control of the next image
    private int disposal;
    private int delay;
    private boolean transparent;
    private int transparentIndex;

    /**
     * Still returns STATUS_OK if decoding breaks after at least one frame; truncated data surfaces
     * as an index exception caught here.
     */
    public int read(InputStream in) {
        frames.clear();
        delays.clear();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
            pos = 0;
            decode();
            return STATUS_OK;
        } catch (IOException | RuntimeException e) {
            return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    /** The frame's delay in milliseconds. */
    public int getDelay(int n) {
        // Out-of-range n gives -1 here and null from getFrame.
        return n >= 0 && n < delays.size() ? delays.get(n) : -1;
    }

    public Bitmap getFrame(int n) {
        return n >= 0 && n < frames.size() ? frames.get(n) : null;
    }

    private void decode() throws IOException {
        String header = new String(data, 0, 6, "US-ASCII");
        if (!header.startsWith("GIF")) {
            throw new IOException("not a GIF");
        }
        pos = 6;
        width = readShort();
        height = readShort();
        int packed = readByte();
        backgroundIndex = readByte();
        readByte(); // pixel aspect ratio
        if ((packed & 0x80) != 0) {
            // The table holds 2 << n colours for packed low bits n: n = 7 gives 256, n = 0 gives
            // 2.
            globalTable = readColorTable(2 << (packed & 7));
        }
        int[] canvas = new int[width * height];
        while (pos < data.length) {
            int block = readByte();
            if (block == 0x2C) {
                readImage(canvas);
            } else if (block == 0x21) {
                int label = readByte();
                if (label == 0xF9) {
                    readByte(); // block size
                    int flags = readByte();
                    // Disposal is flag bits 2 to 4; the delay is in hundredths of a second, so 5
                    // becomes 50 ms.
                    disposal = (flags >> 2) & 7;
                    transparent = (flags & 1) != 0;
                    delay = readShort() * 10;
                    transparentIndex = readByte();
                    skipBlocks();
                } else {
                    skipBlocks();
                }
            } else if (block == 0x3B) {
                return;
            } else {
                throw new IOException("bad block " + block);
            }
        }
    }

    private void readImage(int[] canvas) {
        int left = readShort();
        int top = readShort();
        int w = readShort();
        int h = readShort();
        int packed = readByte();
        boolean interlaced = (packed & 0x40) != 0;
        // A flagged local table replaces the global one for this image only.
        int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
        byte[] indices = lzw(w * h);

        // Disposal 3 restores the canvas as it was before this image, so the canvas is copied
        // before painting.
        int[] before = disposal == 3 ? canvas.clone() : null;
        int row = 0;
        int pass = 0;
        // Interlaced rows come as every 8th from 0, every 8th from 4, every 4th from 2, then every
        // 2nd from 1; for h = 5 that is rows 0, 4, 2, 1, 3.
        int step = interlaced ? 8 : 1;
        for (int y = 0; y < h; y++) {
            int line = y;
            if (interlaced) {
                if (row >= h) {
                    pass++;
                    row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                    step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
                }
                line = row;
                row += step;
            }
            int cy = top + line;
            if (cy >= height) {
                continue;
            }
            for (int x = 0; x < w; x++) {
                int cx = left + x;
                int index = indices[y * w + x] & 0xFF;
                // Transparent pixels, off-canvas pixels and indices with no colour are skipped, so
                // the canvas keeps what it showed there.
                if (cx < width && !(transparent && index == transparentIndex) && table != null && index < table.length) {
                    canvas[cy * width + cx] = table[index];
                }
            }
        }
        // createBitmap copies the colours, so later painting leaves this frame unchanged.
        frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
        delays.add(delay);

        if (disposal == 2) {
            // Disposal 2 clears the image's rectangle to the global background colour, or to
            // transparent 0 when transparency is on or that colour is missing.
            int background = transparent || globalTable == null || backgroundIndex >= globalTable.length ? 0 : globalTable[backgroundIndex];
            for (int y = top; y < Math.min(top + h, height); y++) {
                Arrays.fill(canvas, y * width + left, y * width + Math.min(left + w, width), background);
            }
        } else if (disposal == 3 && before != null) {
            System.arraycopy(before, 0, canvas, 0, canvas.length);
        }
        // Graphic control covers one image, so the next image starts with no delay, disposal or
        // transparency unless its own control block sets them.
        disposal = 0;
        delay = 0;
        transparent = false;
    }

    /** Decodes one image's LZW data into its colour indices. */
    private byte[] lzw(int pixelCount) {
        int minCodeSize = readByte();
        byte[] blocks = readBlocks();
        byte[] out = new byte[pixelCount];
        // With minimum code size 8, clear is 256, end 257, and new codes start at 258 with 9-bit
        // codes.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int[] prefix = new int[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] first = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
            first[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        int old = -1;
        int bits = 0;
        int datum = 0;
        int written = 0;
        int i = 0;
        while (written < pixelCount) {
            while (bits < codeSize && i < blocks.length) {
                datum |= (blocks[i++] & 0xFF) << bits;
                bits += 8;
            }
            if (bits < codeSize) {
                break;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            int top = 0;
            int in = code;
            // A code past the next free one, or a non-literal first code after a clear, is
            // corrupt; decoding stops and the remaining pixels stay 0.
            if (code > next || (old == -1 && code >= next)) {
                break;
            }
            // code == next means the previous string plus its own first byte, which is not yet in
            // the table.
            if (code == next) {
                stack[top++] = first[old];
                in = old;
            }
            // The prefix chain yields bytes last to first, so the stack reverses them.
            while (in >= clear) {
                stack[top++] = suffix[in];
                in = prefix[in];
            }
            stack[top++] = suffix[in];
            byte firstByte = suffix[in];
            // Adds the previous string plus this string's first byte; at 4096 entries the table
            // stops growing until a clear.
            if (old != -1 && next < MAX_CODES) {
                prefix[next] = old;
                suffix[next] = firstByte;
                first[next] = first[old];
                next++;
                // The width grows once the next code needs another bit, up to 12.
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            old = code;
            while (top > 0 && written < pixelCount) {
                out[written++] = stack[--top];
            }
        }
        return out;
    }

    private int[] readColorTable(int count) {
        int[] table = new int[count];
        for (int i = 0; i < count; i++) {
            int r = readByte();
            int g = readByte();
            int b = readByte();
            table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private byte[] readBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        // Sub-blocks are a length byte followed by that many bytes, ending at length 0.
        while ((size = readByte()) > 0) {
            out.write(data, pos, size);
            pos += size;
        }
        return out.toByteArray();
    }

    private void skipBlocks() {
        int size;
        while ((size = readByte()) > 0) {
            pos += size;
        }
    }

    private int readByte() {
        return data[pos++] & 0xFF;
    }

    private int readShort() {
        return readByte() | (readByte() << 8);
    }
}
