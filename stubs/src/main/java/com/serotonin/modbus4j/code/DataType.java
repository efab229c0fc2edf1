package com.serotonin.modbus4j.code;

import java.math.BigInteger;
import java.nio.ByteBuffer;

/**
 * Replacement for modbus4j: what each data type id spans in registers, which Java type it reads
 * as, and how registers decode into it. "Swapped" puts the low register first, "swapped swapped"
 * and "swapped inverted" also swap the two bytes of each register; 2 byte swapped types only swap
 * the bytes. MOD_10K types hold one base-10000 digit a register.
 */
public class DataType {

    public static int getRegisterCount(int id) {
        return switch (id) {
            case 1, 2, 3, 16, 22, 23, 32, 33 -> 1;
            case 4, 5, 6, 7, 8, 9, 17, 20, 21, 24, 25, 26, 29 -> 2;
            case 27, 30 -> 3;
            case 10, 11, 12, 13, 14, 15, 28, 31 -> 4;
            // CHAR and VARCHAR: a text's length is given by its reader, not by the type.
            case 18, 19 -> 0;
            default -> throw new IllegalArgumentException("Unknown data type: " + id);
        };
    }

    public static Class<?> getJavaType(int id) {
        return switch (id) {
            case 1 -> Boolean.class;
            case 3, 16, 23 -> Short.class;
            case 2, 5, 7, 17, 20, 22, 25, 26, 29, 32, 33 -> Integer.class;
            case 4, 6, 11, 13, 24, 27, 28, 30, 31 -> Long.class;
            case 10, 12 -> BigInteger.class;
            case 8, 9, 21 -> Float.class;
            case 14, 15 -> Double.class;
            case 18, 19 -> String.class;
            default -> throw new IllegalArgumentException("Unknown data type: " + id);
        };
    }

    /**
     * Decodes getRegisterCount(id) registers, given as bytes with each register's high byte first.
     */
    public static Number decode(int id, byte[] data) {
        boolean wordsSwapped = switch (id) {
            case 6, 7, 9, 12, 13, 15, 20, 21, 24, 25, 29, 30, 31 -> true;
            default -> false;
        };
        boolean bytesSwapped = switch (id) {
            case 21, 22, 23, 24, 25 -> true;
            default -> false;
        };
        int count = data.length / 2;
        byte[] b = new byte[data.length];
        for (int i = 0; i < count; i++) {
            int from = 2 * (wordsSwapped ? count - 1 - i : i);
            b[2 * i] = data[from + (bytesSwapped ? 1 : 0)];
            b[2 * i + 1] = data[from + (bytesSwapped ? 0 : 1)];
        }
        ByteBuffer buffer = ByteBuffer.wrap(b);
        return switch (id) {
            case 2, 22 -> Short.toUnsignedInt(buffer.getShort());
            case 3, 23 -> buffer.getShort();
            case 32 -> b[1] & 0xff;
            case 33 -> b[0] & 0xff;
            case 4, 6, 24 -> Integer.toUnsignedLong(buffer.getInt());
            case 5, 7, 25 -> buffer.getInt();
            case 8, 9, 21 -> buffer.getFloat();
            case 10, 12 -> new BigInteger(1, b);
            case 11, 13 -> buffer.getLong();
            case 14, 15 -> buffer.getDouble();
            case 16 -> (short) bcd(b);
            case 17, 20 -> (int) bcd(b);
            case 26, 29 -> (int) mod10k(buffer);
            case 27, 28, 30, 31 -> mod10k(buffer);
            default -> throw new IllegalArgumentException("Data type " + id + " is not a number");
        };
    }

    private static long bcd(byte[] b) {
        long value = 0;
        for (byte x : b) {
            for (int nibble : new int[]{(x >> 4) & 0xf, x & 0xf}) {
                if (nibble > 9) {
                    throw new IllegalArgumentException("Not a BCD digit: " + nibble);
                }
                value = value * 10 + nibble;
            }
        }
        return value;
    }

    private static long mod10k(ByteBuffer buffer) {
        long value = 0;
        while (buffer.hasRemaining()) {
            value = value * 10000 + Short.toUnsignedInt(buffer.getShort());
        }
        return value;
    }
}
