import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Utility class for constructing PNG images from raw pixel data.
 * All fields and methods are static.
 */
public final class PngWriter {
    /** CRC lookup table for PNG chunk checksums. */
    public static int[] crcTable;

    /** Write position inside the buffer. */
    public static int writePos;

    /** Start offset of the current chunk being written. */
    public static int chunkStart;

    /** Length of the buffer to allocate for the PNG image. */
    public static int bufferLength;

    /** Buffer holding the generated PNG data. */
    public static byte[] buffer;

    /** Raw PNG header bytes (signature + IHDR). */
    public static byte[] pngHeader = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0};

    /** Raw PNG trailer bytes (IEND). */
    public static byte[] pngTrailer = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    static {
        // Build the CRC-32 lookup table
        crcTable = new int[256];
        // Table for the reflected CRC-32 polynomial used by PNG, with one entry per byte value.
        for (int i = 0; i < 256; i++) {
            int c = i;
            for (int k = 8; --k >= 0; ) {
                if ((c & 1) != 0) {
                    c = 0xEDB88320 ^ (c >>> 1);
                } else {
                    c >>>= 1;
                }
            }
            crcTable[i] = c;
        }
    }

    /**
     * Create an image from raw pixel data.
     *
     * @param width        image width
     * @param height       image height
     * @param paletteSize  number of colors in palette
     * @param pixelData    indexed pixel data
     * @param paletteData  palette entries (RGB triplets)
     * @param alphaIndices number of opaque palette entries before the one transparent entry (-1 for no transparency chunk)
     * @param mapping      pixel transform (0-7); odd values swap width and height
     * @param frameIndex   index of the frame inside pixelData
     * @param paletteOffset palette entry to start copying from
     * @return resulting image
     */
    public static Image createImage(int width, int height, int paletteSize, byte[] pixelData, byte[] paletteData, int alphaIndices, int mapping, int frameIndex, int paletteOffset) {
        // Frames are stored back to back, width*height bytes each, one byte per pixel.
        int pixelOffset = width * height * frameIndex;
        // Odd mappings turn the image a quarter turn, so the output has its sides swapped.
        if (mapping % 2 == 1) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        // Calculate byte length for the PNG
        bufferLength = paletteSize * 3 + (width + 1) * height + 80;
        if (alphaIndices > -1) {
            bufferLength += 13 + alphaIndices;
        }
        buffer = new byte[bufferLength];

        // Copy PNG header and update dimensions
        for (int i = 0; i < pngHeader.length; i++) {
            buffer[i] = pngHeader[i];
        }
        // Only the low byte of each dimension is set, so width and height must be below 256.
        buffer[19] = (byte) width;
        buffer[23] = (byte) height;
        writePos = 29;
        // The CRC covers the chunk type and the 13 data bytes of the header chunk, which sit at
        // offsets 12 to 28.
        writeInt32(crc32(buffer, 12, 17));

        // PLTE chunk
        writeInt32(paletteSize * 3);
        chunkStart = writePos;
        // The chunk type tag is written as one big-endian int.
        writeInt32(1347179589L);
        for (int i = 0; i < paletteSize * 3; i++) {
            // paletteOffset selects the first of paletteSize consecutive RGB entries.
            buffer[writePos++] = paletteData[i + paletteOffset * 3];
        }
        writeInt32(crc32(buffer, chunkStart, writePos - chunkStart));

        // tRNS chunk
        if (alphaIndices > -1) {
            // Entries before index alphaIndices are opaque (255) and that one entry is fully
            // transparent. Under the PNG standard, later entries count as opaque.
            writeInt32(alphaIndices + 1);
            chunkStart = writePos;
            writeInt32(1951551059L);
            for (int i = 0; i < alphaIndices; i++) {
                buffer[writePos++] = -1;
            }
            buffer[writePos++] = 0;
            writeInt32(crc32(buffer, chunkStart, writePos - chunkStart));
        }

        // IDAT chunk header
        int length = (width + 1) * height;
        // The extra 11 bytes are 2 zlib header bytes, a 5-byte stored-block header and the 4-byte
        // Adler-32.
        writeInt32(11 + length);
        chunkStart = writePos;
        writeInt32(1229209940L);
        // These are the zlib header bytes. The next byte marks a final, uncompressed (stored)
        // deflate block.
        buffer[writePos++] = 120;
        buffer[writePos++] = -38;
        buffer[writePos++] = 1;
        // The stored-block length is 16 bits little-endian, followed by its one's complement, so
        // (width+1)*height must stay below 65536. A 16x16 image gives 272.
        buffer[writePos++] = (byte) (length & 255);
        buffer[writePos++] = (byte) (length >>> 8 & 255);
        buffer[writePos] = (byte) (~buffer[writePos - 2]);
        ++writePos;
        buffer[writePos] = (byte) (~buffer[writePos - 2]);
        ++writePos;

        // Encode pixel data based on mapping
        int dataStart = writePos;
        // Every row starts with filter byte 0 (none). Case 2 flips both axes, case 4 mirrors
        // horizontally and case 6 mirrors vertically. The odd cases read the source column by
        // column.
        switch (mapping) {
            case 0: {
                int start = pixelOffset;
                for (int y = 0; y < height; y++) {
                    buffer[writePos++] = 0;
                    for (int x = 0; x < width; x++) {
                        buffer[writePos++] = pixelData[start++];
                    }
                }
                break;
            }
            case 1: {
                int start = pixelOffset + (width - 1) * height;
                for (int y = 0; y < height; y++) {
                    int offset = start + y;
                    buffer[writePos++] = 0;
                    for (int x = 0; x < width; ++x) {
                        buffer[writePos++] = pixelData[offset];
                        offset -= height;
                    }
                }
                break;
            }
            case 2: {
                int start = pixelOffset + (height - 0) * width - 1;
                for (int y = 0; y < height; y++) {
                    int offset = start;
                    buffer[writePos++] = 0;
                    for (int x = 0; x < width; ++x) {
                        buffer[writePos++] = pixelData[offset--];
                    }
                    start -= width;
                }
                break;
            }
            case 3: {
                int start = pixelOffset + height - 1;
                for (int y = 0; y < height; y++) {
                    int offset = start - y;
                    buffer[writePos++] = 0;
                    for (int x = 0; x < width; ++x) {
                        buffer[writePos++] = pixelData[offset];
                        offset += height;
                    }
                }
                break;
            }
            case 4: {
                int start = pixelOffset + width - 1;
                for (int y = 0; y < height; y++) {
                    int offset = start;
                    buffer[writePos++] = 0;
                    for (int x = 0; x < width; ++x) {
                        buffer[writePos++] = pixelData[offset--];
                    }
                    start += width;
                }
                break;
            }
            case 5: {
                int start = width * height - 1 + pixelOffset;
                for (int y = 0; y < height; y++) {
                    int offset = start - y;
                    buffer[writePos++] = 0;
                    for (int x = 0; x < width; ++x) {
                        buffer[writePos++] = pixelData[offset];
                        offset -= height;
                    }
                }
                break;
            }
            case 6: {
                for (int y = 0; y < height; y++) {
                    int start = (height - y - 1) * width + pixelOffset;
                    buffer[writePos++] = 0;
                    for (int x = 0; x < width; ++x) {
                        buffer[writePos++] = pixelData[start++];
                    }
                }
                break;
            }
            case 7: {
                int start = pixelOffset + 0;
                for (int y = 0; y < height; y++) {
                    int offset = start + y;
                    buffer[writePos++] = 0;
                    for (int x = 0; x < width; ++x) {
                        buffer[writePos++] = pixelData[offset];
                        offset += height;
                    }
                }
                break;
            }
            default:
                break;
        }

        // Write IDAT Adler-32 checksum and CRC
        int s1 = 1;
        int s2 = 0;
        // Adler-32 over the filter bytes and pixels. Reducing both sums after every byte keeps
        // them well inside int range.
        for (int i = 0; i < length; i++) {
            s1 += buffer[dataStart + i] & 255;
            s2 += s1;
            s1 %= 65521;
            s2 %= 65521;
        }
        writeInt32(s2 << 16 | s1);
        writeInt32(crc32(buffer, chunkStart, writePos - chunkStart));

        // IEND chunk
        for (int i = 0; i < pngTrailer.length; i++) {
            buffer[writePos++] = pngTrailer[i];
        }

        // The buffer and write position are shared static fields, so calls must not overlap.
        Image image = Image.createImage(buffer, 0, writePos);
        buffer = null;
        return image;
    }

    /** Write a 32-bit big-endian value into the buffer. */
    private static void writeInt32(long value) {
        buffer[writePos++] = (byte) (value >>> 24 & 255L);
        buffer[writePos++] = (byte) (value >>> 16 & 255L);
        buffer[writePos++] = (byte) (value >>> 8 & 255L);
        buffer[writePos++] = (byte) (value & 255L);
    }

    /** Compute CRC-32 over a buffer. */
    private static long crc32(byte[] data, int offset, int length) {
        // Standard CRC-32: start with all bits set, invert at the end, and return the result
        // unsigned in a long.
        int c = -1;
        while (--length >= 0) {
            c = crcTable[(c ^ data[offset++]) & 0xFF] ^ (c >>> 8);
        }
        return ~c & 0xFFFFFFFFL;
    }

    /**
     * Read a resource file from the application jar.
     *
     * @param path resource path
     * @return raw bytes or null if loading failed
     */
    public static byte[] readResourceBytes(String path) {
        InputStream in = null;
        try {
            in = PngWriter.class.getResourceAsStream(path);
            int size = 0;
            // The first pass only counts bytes. The resource is then opened again to fill an array
            // of that size.
            while (in.read() != -1) {
                size++;
            }
            in.close();

            in = PngWriter.class.getResourceAsStream(path);
            byte[] data = new byte[size];
            in.read(data);
            in.close();
            return data;
        } catch (IOException e) {
            try {
                in.close();
            } catch (IOException err) {
            }
            // Returns null on an I/O failure.
            return null;
        }
    }
}
