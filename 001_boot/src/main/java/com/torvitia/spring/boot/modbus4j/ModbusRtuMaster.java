/*
 * Opens a Modbus RTU master over the serial port described by the inherited SerialPortWrapperImpl
 * settings, and keeps the live master and its ModbusMasterUtil in volatile fields for other
 * threads to read. connect() retries every 3 seconds until init succeeds, guarded by a
 * non-blocking lock so only one attempt runs and a concurrent caller returns at once;
 * connectAsync() runs it on a fresh thread, and reConnect() calls the inherited close() first.
 * Callers should read getModbusMasterUtil() after a connect, since it stays null until the first
 * success.
 */
package com.torvitia.spring.boot.modbus4j;

import com.torvitia.spring.boot.modbus4j.util.rtu.SerialPortWrapperImpl;
import com.serotonin.modbus4j.ModbusFactory;
import com.serotonin.modbus4j.ModbusMaster;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于串口的 Modbus RTU 主站，连接失败时每 3 秒重试一次
 */
public class ModbusRtuMaster extends SerialPortWrapperImpl {

    private static final Logger log = LoggerFactory.getLogger(ModbusRtuMaster.class);
    /**
     * Assigned before init(), so after a failed attempt it can hold a master whose init threw.
     */
    private volatile ModbusMaster master = null;
    private ModbusFactory modbusFactory = null;
    private volatile ModbusMasterUtil modbusMasterUtil = null;
    /**
     * tryLock, not lock, is used on it, so a second caller never waits for the running attempt.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Serial settings go straight to the superclass, and connect() hands this object to the
     * factory as the port wrapper.
     */
    public ModbusRtuMaster(String port, int baudRate, int dataBits, int stopBits, int parity, int flowControlIn, int flowControlOut) {
        super(port, baudRate, dataBits, stopBits, parity, flowControlIn, flowControlOut);
    }

    public void connectAsync() {
        // Each call starts its own single-thread executor, shut down so its thread ends with the
        // attempt. Only the lock in connect() keeps attempts from overlapping.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            this.connect();
        });
        executor.shutdown();
    }

    /**
     * Blocks the calling thread until init succeeds; there is no attempt limit, and an interrupt
     * during the wait only starts the next attempt.
     */
    public void connect() {
        while (true) {
            // 其他线程正在连接时直接返回
            if (!lock.tryLock()) {
                return;
            }
            try {
                if (modbusFactory == null) {
                    modbusFactory = new ModbusFactory();
                }
                // Each attempt builds a new master on this wrapper and replaces the field with it.
                master = modbusFactory.createRtuMaster(this);
                master.init();
                modbusMasterUtil = new ModbusMasterUtil(master);
                //能走到这里是说明串口打开成功了
                log.info("当前串口：{},打开成功！", getPort());
            } catch (Exception e) {
                log.error("当前串口：{},打开失败！", getPort(), e);
                try {
                    // The lock stays held during this sleep, since finally runs only after the
                    // catch block ends; it is released on continue, and the next pass must win
                    // tryLock again or return.
                    Thread.sleep(3000);
                    continue;
                } catch (InterruptedException e1) {
                    continue;
                }
            } finally {
                lock.unlock();
            }
            break;
        }
    }

    /**
     * 尝试重新连接
     */
    public void reConnect() {
        // A failure in close(), or an interrupt during the 1-second pause, is ignored and
        // connect() still runs.
        try {
            close();
            Thread.sleep(1000);
        } catch (Exception ignored) {
        }
        connect();
    }

    public ModbusMaster getMaster() {
        return master;
    }

    public ModbusFactory getModbusFactory() {
        return modbusFactory;
    }

    public ModbusMasterUtil getModbusMasterUtil() {
        return modbusMasterUtil;
    }

    public Lock getLock() {
        return lock;
    }

    public void setMaster(ModbusMaster master) {
        this.master = master;
    }

    public void setModbusFactory(ModbusFactory modbusFactory) {
        this.modbusFactory = modbusFactory;
    }

    public void setModbusMasterUtil(ModbusMasterUtil modbusMasterUtil) {
        this.modbusMasterUtil = modbusMasterUtil;
    }

    public void setLock(Lock lock) {
        this.lock = lock;
    }

    /**
     * Compares the master, factory, wrapper and lock but not the serial settings; ReentrantLock
     * keeps identity equals, so two instances match only if they share one lock object.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ModbusRtuMaster)) return false;
        ModbusRtuMaster other = (ModbusRtuMaster) o;
        if (!other.canEqual(this)) return false;
        Object this$master = getMaster(), other$master = other.getMaster();
        if (this$master == null ? other$master != null : !this$master.equals(other$master)) return false;
        Object this$modbusFactory = getModbusFactory(), other$modbusFactory = other.getModbusFactory();
        if (this$modbusFactory == null ? other$modbusFactory != null : !this$modbusFactory.equals(other$modbusFactory))
            return false;
        Object this$modbusMasterUtil = getModbusMasterUtil(), other$modbusMasterUtil = other.getModbusMasterUtil();
        if (this$modbusMasterUtil == null ? other$modbusMasterUtil != null : !this$modbusMasterUtil.equals(other$modbusMasterUtil))
            return false;
        Object this$lock = getLock(), other$lock = other.getLock();
        if (this$lock == null ? other$lock != null : !this$lock.equals(other$lock)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof ModbusRtuMaster;
    }

    /**
     * Uses the same four fields, so the result changes whenever connect() assigns a new master.
     * With all four null: 1*59+43 = 102, then 6061, 357642 and finally 21100921.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $master = getMaster();
        result = result * PRIME + ($master == null ? 43 : $master.hashCode());
        Object $modbusFactory = getModbusFactory();
        result = result * PRIME + ($modbusFactory == null ? 43 : $modbusFactory.hashCode());
        Object $modbusMasterUtil = getModbusMasterUtil();
        result = result * PRIME + ($modbusMasterUtil == null ? 43 : $modbusMasterUtil.hashCode());
        Object $lock = getLock();
        result = result * PRIME + ($lock == null ? 43 : $lock.hashCode());
        return result;
    }

    public String toString() {
        return "ModbusRtuMaster(master=" + getMaster() + ", modbusFactory=" + getModbusFactory() + ", modbusMasterUtil=" + getModbusMasterUtil() + ", lock=" + getLock() + ")";
    }
}
