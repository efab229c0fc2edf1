/*
 * Registers Modbus master client beans from Spring Boot configuration, one bean per enabled slot.
 * ModbusProperties is bound from configuration and injected into each factory method. Each method
 * takes its slot's nested settings and passes them positionally to a template constructor. There
 * are five serial RTU slots and ten TCP slots, each guarded by its own "open" flag, so any
 * combination can be active at once. No factory method depends on another's result.
 */
package com.torvitia.spring.boot.autoconfigure;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @description: springboot自动化配置类
 **/
@EnableConfigurationProperties(ModbusProperties.class)
@Configuration
public class ModbusAutoConfiguration {
    /**
     * Created only when modbus.rtu-master.first.open equals the string "true". An absent property
     * or any other value, such as "false", skips the bean because matchIfMissing keeps its
     * default. The bean is named after the method, modbusRtuMasterTemplateFirst.
     */
    @Bean
    @ConditionalOnProperty(prefix = "modbus.rtu-master.first", name = "open", havingValue = "true")
    public ModbusRtuMasterTemplate modbusRtuMasterTemplateFirst(ModbusProperties modbusProperties) {
        ModbusProperties.RtuMaster rtuMaster = modbusProperties.getRtuMaster().getFirst();
        // The constructor arguments are positional: port, baud rate, data bits, stop bits, parity,
        // then inbound and outbound flow control. Swapping two of the same type still compiles but
        // configures the serial line wrongly.
        return new ModbusRtuMasterTemplate(rtuMaster.getPort(), rtuMaster.getBaudRate(),
                rtuMaster.getDataBits(), rtuMaster.getStopBits(),
                rtuMaster.getParity(), rtuMaster.getFlowControlIn(),
                rtuMaster.getFlowControlOut());
    }

    /**
     * Same steps as the first slot, but reads the second nested group. With both slots enabled,
     * two ModbusRtuMasterTemplate beans exist, so injecting by type alone is ambiguous and a
     * consumer must select one by bean name.
     */
    @Bean
    @ConditionalOnProperty(prefix = "modbus.rtu-master.second", name = "open", havingValue = "true")
    public ModbusRtuMasterTemplate modbusRtuMasterTemplateSecond(ModbusProperties modbusProperties) {
        ModbusProperties.RtuMaster rtuMaster = modbusProperties.getRtuMaster().getSecond();
        return new ModbusRtuMasterTemplate(rtuMaster.getPort(), rtuMaster.getBaudRate(),
                rtuMaster.getDataBits(), rtuMaster.getStopBits(),
                rtuMaster.getParity(), rtuMaster.getFlowControlIn(),
                rtuMaster.getFlowControlOut());
    }

    /**
     * The third serial slot, switched on by modbus.rtu-master.third.open. Enabling it adds another
     * bean of the same type, named modbusRtuMasterTemplateThird.
     */
    @Bean
    @ConditionalOnProperty(prefix = "modbus.rtu-master.third", name = "open", havingValue = "true")
    public ModbusRtuMasterTemplate modbusRtuMasterTemplateThird(ModbusProperties modbusProperties) {
        ModbusProperties.RtuMaster rtuMaster = modbusProperties.getRtuMaster().getThird();
        return new ModbusRtuMasterTemplate(rtuMaster.getPort(), rtuMaster.getBaudRate(),
                rtuMaster.getDataBits(), rtuMaster.getStopBits(),
                rtuMaster.getParity(), rtuMaster.getFlowControlIn(),
                rtuMaster.getFlowControlOut());
    }

    /**
     * The fourth serial slot, built the same way from the fourth nested group, with the same
     * argument order as the first slot.
     */
    @Bean
    @ConditionalOnProperty(prefix = "modbus.rtu-master.fourth", name = "open", havingValue = "true")
    public ModbusRtuMasterTemplate modbusRtuMasterTemplateFourth(ModbusProperties modbusProperties) {
        ModbusProperties.RtuMaster rtuMaster = modbusProperties.getRtuMaster().getFourth();
        return new ModbusRtuMasterTemplate(rtuMaster.getPort(), rtuMaster.getBaudRate(),
                rtuMaster.getDataBits(), rtuMaster.getStopBits(),
                rtuMaster.getParity(), rtuMaster.getFlowControlIn(),
                rtuMaster.getFlowControlOut());
    }

    /**
     * The fifth and last RTU slot. No method in this class reads any other group under
     * modbus.rtu-master, so settings under other names there never become beans.
     */
    @Bean
    @ConditionalOnProperty(prefix = "modbus.rtu-master.fifth", name = "open", havingValue = "true")
    public ModbusRtuMasterTemplate modbusRtuMasterTemplateFifth(ModbusProperties modbusProperties) {
        ModbusProperties.RtuMaster rtuMaster = modbusProperties.getRtuMaster().getFifth();
        return new ModbusRtuMasterTemplate(rtuMaster.getPort(), rtuMaster.getBaudRate(),
                rtuMaster.getDataBits(), rtuMaster.getStopBits(),
                rtuMaster.getParity(), rtuMaster.getFlowControlIn(),
                rtuMaster.getFlowControlOut());
    }



    /**
     * TCP slots use the separate prefix modbus.tcp-master. A TCP slot and an RTU slot with the
     * same ordinal, for example both "first", are therefore enabled independently and yield beans
     * of different types.
     */
    @Bean
    @ConditionalOnProperty(prefix = "modbus.tcp-master.first", name = "open", havingValue = "true")
    public ModbusTcpMasterTemplate modbusTcpMasterTemplateFirst(ModbusProperties modbusProperties) {
        ModbusProperties.TcpMaster tcpMaster = modbusProperties.getTcpMaster().getFirst();
        // Only host and port are passed, host first. Reversing them would not compile only if
        // their types differ, so keep the order when editing.
        return new ModbusTcpMasterTemplate(tcpMaster.getHost(),tcpMaster.getPort());
    }

    /**
     * The second TCP slot. As with the serial slots, enabling more than one TCP slot makes
     * injection by type ambiguous without a name qualifier.
     */
    @Bean
    @ConditionalOnProperty(prefix = "modbus.tcp-master.second", name = "open", havingValue = "true")
    public ModbusTcpMasterTemplate modbusTcpMasterTemplateSecond(ModbusProperties modbusProperties) {
        ModbusProperties.TcpMaster tcpMaster = modbusProperties.getTcpMaster().getSecond();

        return new ModbusTcpMasterTemplate(tcpMaster.getHost(),tcpMaster.getPort());
    }

    @Bean
    @ConditionalOnProperty(prefix = "modbus.tcp-master.third", name = "open", havingValue = "true")
    public ModbusTcpMasterTemplate modbusTcpMasterTemplateThird(ModbusProperties modbusProperties) {
        ModbusProperties.TcpMaster tcpMaster = modbusProperties.getTcpMaster().getThird();

        return new ModbusTcpMasterTemplate(tcpMaster.getHost(),tcpMaster.getPort());
    }

    @Bean
    @ConditionalOnProperty(prefix = "modbus.tcp-master.fourth", name = "open", havingValue = "true")
    public ModbusTcpMasterTemplate modbusTcpMasterTemplateFourth(ModbusProperties modbusProperties) {
        ModbusProperties.TcpMaster tcpMaster = modbusProperties.getTcpMaster().getFourth();
        return new ModbusTcpMasterTemplate(tcpMaster.getHost(),tcpMaster.getPort());
    }

    @Bean
    @ConditionalOnProperty(prefix = "modbus.tcp-master.fifth", name = "open", havingValue = "true")
    public ModbusTcpMasterTemplate modbusTcpMasterTemplateFifth(ModbusProperties modbusProperties) {
        ModbusProperties.TcpMaster tcpMaster = modbusProperties.getTcpMaster().getFifth();
        return new ModbusTcpMasterTemplate(tcpMaster.getHost(),tcpMaster.getPort());
    }

    /**
     * Slots six through ten exist only for TCP. Each one follows the same pattern with its own
     * ordinal in both the property prefix and the getter.
     */
    @Bean
    @ConditionalOnProperty(prefix = "modbus.tcp-master.sixth", name = "open", havingValue = "true")
    public ModbusTcpMasterTemplate modbusTcpMasterTemplateSixth(ModbusProperties modbusProperties) {
        ModbusProperties.TcpMaster tcpMaster = modbusProperties.getTcpMaster().getSixth();
        return new ModbusTcpMasterTemplate(tcpMaster.getHost(),tcpMaster.getPort());
    }

    @Bean
    @ConditionalOnProperty(prefix = "modbus.tcp-master.seventh", name = "open", havingValue = "true")
    public ModbusTcpMasterTemplate modbusTcpMasterTemplateSeventh(ModbusProperties modbusProperties) {
        ModbusProperties.TcpMaster tcpMaster = modbusProperties.getTcpMaster().getSeventh();
        return new ModbusTcpMasterTemplate(tcpMaster.getHost(),tcpMaster.getPort());
    }

    @Bean
    @ConditionalOnProperty(prefix = "modbus.tcp-master.eighth", name = "open", havingValue = "true")
    public ModbusTcpMasterTemplate modbusTcpMasterTemplateEighth(ModbusProperties modbusProperties) {
        ModbusProperties.TcpMaster tcpMaster = modbusProperties.getTcpMaster().getEighth();
        return new ModbusTcpMasterTemplate(tcpMaster.getHost(),tcpMaster.getPort());
    }

    @Bean
    @ConditionalOnProperty(prefix = "modbus.tcp-master.ninth", name = "open", havingValue = "true")
    public ModbusTcpMasterTemplate modbusTcpMasterTemplateNinth(ModbusProperties modbusProperties) {
        ModbusProperties.TcpMaster tcpMaster = modbusProperties.getTcpMaster().getNinth();
        return new ModbusTcpMasterTemplate(tcpMaster.getHost(),tcpMaster.getPort());
    }

    /**
     * The tenth and last TCP slot, enabled by modbus.tcp-master.tenth.open set to "true".
     */
    @Bean
    @ConditionalOnProperty(prefix = "modbus.tcp-master.tenth", name = "open", havingValue = "true")
    public ModbusTcpMasterTemplate modbusTcpMasterTemplateTenth(ModbusProperties modbusProperties) {
        ModbusProperties.TcpMaster tcpMaster = modbusProperties.getTcpMaster().getTenth();
        // Reads the tenth nested group. Each template is built from exactly one group, so a typo
        // in one group's host or port affects only that bean.
        return new ModbusTcpMasterTemplate(tcpMaster.getHost(),tcpMaster.getPort());
    }

}
