/*
 * Binds rfid.* keys into five reader slots, first to fifth, each a SubProperties with the defaults
 * below. A slot with no keys set stays null.
 */
package com.torvitia.spring.boot.autoconfigure;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description 读卡器属性自动装配类
 */
@Data
@ConfigurationProperties(prefix = Properties.PREFIX)
public class Properties {

    /**
     * Keys bind under this prefix, e.g. rfid.first.host or rfid.second.number-of-tags.
     */
    public static final String PREFIX = "rfid";

    private SubProperties first;

    private SubProperties second;

    private SubProperties third;

    private SubProperties fourth;

    private SubProperties fifth;

    @Data
    public static class SubProperties {

        /**
         * A slot stays closed unless open=true is set; the tests show that a closed slot gets no
         * template bean.
         */
        private boolean open = false;

        private String host = "127.0.0.1";

        private Integer port = 5084;

        private Integer timeoutMilliseconds = 3000;

        /**
         * 单次盘点最多返回的标签数
         */
        private Integer numberOfTags = 100;
    }
}
