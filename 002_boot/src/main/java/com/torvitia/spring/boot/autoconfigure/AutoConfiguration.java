/*
 * Registers up to five independent reader templates as Spring beans, one per channel, all built
 * from the single Properties object that @EnableConfigurationProperties binds and makes
 * injectable. Each bean method passes its own channel's sub-properties to a new
 * RfidReaderTemplate. That constructor starts connecting in the background, so a channel begins
 * connecting as soon as its bean is created. The five methods differ only in the property prefix
 * they test and the sub-properties getter they call.
 */
package com.torvitia.spring.boot.autoconfigure;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(Properties.class)
public class AutoConfiguration {

    /**
     * 第一路读卡器
     *
     * @param properties 公共配置参数
     * @return RfidReaderTemplate 引用模板
     */
    @Bean
    @ConditionalOnProperty(prefix = "rfid.first", name = {"open"}, havingValue = "true")
    public RfidReaderTemplate rfidReaderTemplateFirst(Properties properties) {
        // This bean is created only when rfid.first.open is "true"; if the property is absent or
        // holds any other value, no bean is registered for this channel.
        return new RfidReaderTemplate(properties.getFirst());
    }

    /**
     * 第二路读卡器
     *
     * @param properties 公共配置参数
     * @return RfidReaderTemplate 引用模板
     */
    @Bean
    @ConditionalOnProperty(prefix = "rfid.second", name = {"open"}, havingValue = "true")
    public RfidReaderTemplate rfidReaderTemplateSecond(Properties properties) {
        // The beans share one type, so when several channels are open they are told apart by their
        // method names.
        return new RfidReaderTemplate(properties.getSecond());
    }

    /**
     * 第三路读卡器
     *
     * @param properties 公共配置参数
     * @return RfidReaderTemplate 引用模板
     */
    @Bean
    @ConditionalOnProperty(prefix = "rfid.third", name = {"open"}, havingValue = "true")
    public RfidReaderTemplate rfidReaderTemplateThird(Properties properties) {
        return new RfidReaderTemplate(properties.getThird());
    }

    /**
     * 第四路读卡器
     *
     * @param properties 公共配置参数
     * @return RfidReaderTemplate 引用模板
     */
    @Bean
    @ConditionalOnProperty(prefix = "rfid.fourth", name = {"open"}, havingValue = "true")
    public RfidReaderTemplate rfidReaderTemplateFourth(Properties properties) {
        return new RfidReaderTemplate(properties.getFourth());
    }

    /**
     * 第五路读卡器
     *
     * @param properties 公共配置参数
     * @return RfidReaderTemplate 引用模板
     */
    @Bean
    @ConditionalOnProperty(prefix = "rfid.fifth", name = {"open"}, havingValue = "true")
    public RfidReaderTemplate rfidReaderTemplateFifth(Properties properties) {
        return new RfidReaderTemplate(properties.getFifth());
    }

}
