/*
 * Enumerates Modbus data type names, each paired with an int id that getValue() returns;
 * ModbusMasterUtil passes that id to BaseLocator.holdingRegister to choose how register words are
 * decoded. The two static helpers take a raw int id, not a constant, and forward it to modbus4j
 * DataType.
 */
package com.torvitia.spring.boot.constant;

import com.serotonin.modbus4j.code.DataType;

/**
 * 对要用的DataType进行封装
 */
public enum DATA_TYPE_WRAPPER {
    BINARY(1),
    TWO_BYTE_INT_UNSIGNED(2),
    TWO_BYTE_INT_SIGNED(3),
    TWO_BYTE_INT_UNSIGNED_SWAPPED(22),
    TWO_BYTE_INT_SIGNED_SWAPPED(23),
    FOUR_BYTE_INT_UNSIGNED(4),
    FOUR_BYTE_INT_SIGNED(5),
    FOUR_BYTE_INT_UNSIGNED_SWAPPED(6),
    FOUR_BYTE_INT_SIGNED_SWAPPED(7),
    FOUR_BYTE_INT_UNSIGNED_SWAPPED_SWAPPED(24),
    FOUR_BYTE_INT_SIGNED_SWAPPED_SWAPPED(25),
    FOUR_BYTE_FLOAT(8),
    FOUR_BYTE_FLOAT_SWAPPED(9),
    FOUR_BYTE_FLOAT_SWAPPED_INVERTED(21),
    EIGHT_BYTE_INT_UNSIGNED(10),
    EIGHT_BYTE_INT_SIGNED(11),
    EIGHT_BYTE_INT_UNSIGNED_SWAPPED(12),
    EIGHT_BYTE_INT_SIGNED_SWAPPED(13),
    EIGHT_BYTE_FLOAT(14),
    EIGHT_BYTE_FLOAT_SWAPPED(15),
    TWO_BYTE_BCD(16),
    FOUR_BYTE_BCD(17),
    FOUR_BYTE_BCD_SWAPPED(20),
    CHAR(18),
    VARCHAR(19),
    FOUR_BYTE_MOD_10K(26),
    SIX_BYTE_MOD_10K(27),
    EIGHT_BYTE_MOD_10K(28),
    FOUR_BYTE_MOD_10K_SWAPPED(29),
    SIX_BYTE_MOD_10K_SWAPPED(30),
    EIGHT_BYTE_MOD_10K_SWAPPED(31),
    ONE_BYTE_INT_UNSIGNED_LOWER(32),
    ONE_BYTE_INT_UNSIGNED_UPPER(33);

    private int value;

    DATA_TYPE_WRAPPER(int value) {
        this.value = value;
    }

    // 扩展getRegisterCount 方法
    public static int getRegisterCount(int id) {
        // Pass a constant's getValue() here to get the register count that DataType defines for
        // that id.
        return DataType.getRegisterCount(id);
    }

    // 扩展getJavaType 方法
    public static Class<?> getJavaType(int id) {
        // Same forwarding, for the Java class that DataType maps the id to.
        return DataType.getJavaType(id);
    }

    public int getValue() {
        return value;
    }
}
