/*
 * Connects a Modbus TCP master to host and port, and publishes the live master and its
 * ModbusMasterUtil through volatile fields. connect() loops until init succeeds, waiting 3 seconds
 * between attempts and destroying the previous master before each new one; a non-blocking lock
 * makes any concurrent caller return instead of waiting. connectAsync() runs that loop on a
 * one-off thread, and reConnect() runs it twice with a 1-second pause. Host and port are read anew
 * on every attempt, so the setters take effect on the next pass.
 */
package com.torvitia.spring.boot.modbus4j;

import com.serotonin.modbus4j.ModbusFactory;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.ip.IpParameters;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modbus Tcp Master
 */
public class ModbusTcpMaster {
    private static final Logger log = LoggerFactory.getLogger(ModbusTcpMaster.class);
    /**
     * Volatile so readers on other threads see the master and wrapper the connecting thread last
     * assigned.
     */
    private volatile ModbusMaster master = null;
    private ModbusFactory modbusFactory = null;
    private volatile ModbusMasterUtil modbusMasterUtil = null;
    private Lock lock = new ReentrantLock();
    private String host;
    private Integer port;

    /**
     * The factory is made once here and reused for every attempt.
     */
    public ModbusTcpMaster(String host, Integer port) {
        this.host = host;
        this.port = port;
        this.modbusFactory = new ModbusFactory();
    }

    public void connectAsync() {
        // Each call starts its own single-thread executor, shut down so its thread ends with the
        // attempt. Only the lock in connect() keeps attempts from overlapping.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> this.connect());
        executor.shutdown();
    }

    /**
     * Blocks until a connection succeeds, with no limit on attempts; interrupts during the wait
     * are swallowed and the loop goes on.
     */
    public void connect() {
        while (true) {
            // 其他线程正在连接时直接返回
            if (!lock.tryLock()) {
                return;
            }
            try {
                // Built fresh on each pass from the current fields, so a setHost or setPort made
                // before a pass is used by that pass.
                IpParameters params = new IpParameters();
                params.setHost(host);
                params.setPort(port);
                // The previous master is closed before a new one replaces it.
                if (master != null) {
                    // Because master is set before init(), a retry also destroys the master whose
                    // init just failed.
                    master.destroy();
                }
                // The boolean is modbus4j's keepAlive flag.
                master = modbusFactory.createTcpMaster(params, true);
                // master is assigned before init(). After a failed init, getMaster() returns that
                // uninitialised master, while modbusMasterUtil keeps the previous, closed one or null.
                master.init();
                modbusMasterUtil = new ModbusMasterUtil(master);
                log.info("ModbusTcp：{}:{},连接成功！", getHost(), getPort());
            } catch (Exception e) {
                log.error("ModbusTcp：{}:{},连接失败！", getHost(), getPort(), e);
                try {
                    // The lock is held through this sleep and released by finally on continue; the
                    // next pass then needs tryLock again and returns if another thread took it.
                    Thread.sleep(3000);
                    continue;
                } catch (InterruptedException ignored) {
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
        // Example: the first connect() succeeds with master A, the pause runs, and the second
        // connect() destroys A and opens master B, so one reConnect yields two connections in a
        // row. An interrupted pause skips straight to the second call.
        try {
            // If another thread holds the lock, connect() returns at once and master stays as it is.
            connect();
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

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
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

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    /**
     * Host and port join the master, factory, wrapper and lock in the comparison; the lock
     * compares by identity, so separate instances are equal only after sharing one lock through
     * setLock.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ModbusTcpMaster)) return false;
        ModbusTcpMaster other = (ModbusTcpMaster) o;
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
        Object this$host = getHost(), other$host = other.getHost();
        if (this$host == null ? other$host != null : !this$host.equals(other$host)) return false;
        Object this$port = getPort(), other$port = other.getPort();
        if (this$port == null ? other$port != null : !this$port.equals(other$port)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof ModbusTcpMaster;
    }

    /**
     * Mixes the six fields with prime 59 and 43 for null; the result changes whenever connect()
     * assigns a new master.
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
        Object $host = getHost();
        result = result * PRIME + ($host == null ? 43 : $host.hashCode());
        Object $port = getPort();
        result = result * PRIME + ($port == null ? 43 : $port.hashCode());
        return result;
    }

    public String toString() {
        return "ModbusTcpMaster(master=" + getMaster() + ", modbusFactory=" + getModbusFactory() + ", modbusMasterUtil=" + getModbusMasterUtil() + ", lock=" + getLock() + ", host=" + getHost() + ", port=" + getPort() + ")";
    }
}
