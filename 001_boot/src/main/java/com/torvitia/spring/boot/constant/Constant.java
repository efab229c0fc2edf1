/*
 * Assigns the Modbus function code numbers 1, 3, 5 and 6 to named enum constants, read back as an
 * Integer through getValue().
 */
package com.torvitia.spring.boot.constant;

/**
 * 常量类
 */
public class Constant {
    public static enum FUNCTION_CODE {
        READ_01H(1),
        READ_03H(3),
        WRITE_05H(5),
        WRITE_06H(6);
        private Integer value;

        FUNCTION_CODE(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }
}
