/*
 * Reads and writes unsigned fixed-width integers and zero-terminated strings on byte streams, one
 * byte at a time. readNumber and writeNumber do the work for any width up to eight bytes, and the
 * int and short helpers fix the width at four and two. Hitting the end of the stream while reading
 * raises EOFException instead of returning a partial value.
 */
package com.ralsadex.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流读写工具：定长整数（bigEndian 指定字节序）和以0结尾的字符串
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * 读取 nBytes 个字节组成的无符号整数
     */
    public static long readNumber(InputStream in, int nBytes, boolean bigEndian) throws IOException {
        long value = 0;
        for (int i = 0; i < nBytes; i++) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            if (bigEndian) {
                // Big-endian shifts the bytes already read up by one byte, so the bytes 0x12, 0x34
                // give 0x1234.
                value = (value << 8) | b;
            } else {
                // Little-endian places byte i at bit 8*i, so the same bytes 0x12, 0x34 give
                // 0x3412. The long cast keeps shifts of 32 or more from wrapping as they would on
                // an int.
                value |= ((long) b) << (8 * i);
            }
        }
        return value;
    }

    public static long readInt(InputStream in, boolean bigEndian) throws IOException {
        // Returns long because four unsigned bytes can exceed Integer.MAX_VALUE; 0xFFFFFFFF reads
        // as 4294967295.
        return readNumber(in, 4, bigEndian);
    }

    public static int readShort(InputStream in, boolean bigEndian) throws IOException {
        // Two bytes never exceed 65535, so the cast to int cannot lose bits.
        return (int) readNumber(in, 2, bigEndian);
    }

    /**
     * 读取以0结尾的字符串
     */
    public static String readCString(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        // The zero byte ends the string; it is consumed but not included, so a lone zero reads as
        // an empty string.
        while ((b = in.read()) != 0) {
            if (b < 0) {
                throw new EOFException();
            }
            bytes.write(b);
        }
        return new String(bytes.toByteArray(), charset);
    }

    /**
     * 写入 value 的低 nBytes 个字节
     */
    public static void writeNumber(OutputStream out, long value, int nBytes, boolean bigEndian) throws IOException {
        for (int i = 0; i < nBytes; i++) {
            // With nBytes 2 and big-endian, the shifts are 8 then 0, so 0x1234 is written as 0x12,
            // 0x34. Little-endian reverses the order.
            int shift = bigEndian ? 8 * (nBytes - 1 - i) : 8 * i;
            // The unsigned shift plus the mask keep only the chosen byte. Bits above nBytes are
            // dropped without error, so 0x12345 written in two bytes becomes 0x2345.
            out.write((int) (value >>> shift) & 0xff);
        }
    }

    public static void writeInt(OutputStream out, long value, boolean bigEndian) throws IOException {
        writeNumber(out, value, 4, bigEndian);
    }

    public static void writeShort(OutputStream out, int value, boolean bigEndian) throws IOException {
        writeNumber(out, value, 2, bigEndian);
    }

    /**
     * 写入字符串并以0结尾；null 写成空串
     */
    public static void writeCString(OutputStream out, String value, String charset) throws IOException {
        if (value != null) {
            out.write(value.getBytes(charset));
        }
        // The terminator is always written, so null and the empty string both become a single zero
        // byte and both read back as empty.
        out.write(0);
    }
}
