#!/usr/bin/env bash
# Builds the project, starts the stand-ins from stubs/ (a Modbus slave on TCP and on a socat pty
# pair, an RFID reader), runs the example against them, then stops the stand-ins.
# Arguments are handed to the example, e.g. --rfid.first.number-of-tags=1
set -e
cd "$(dirname "$0")/.."
mvn -B -q install -DskipTests
mvn -B -q -f stubs dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
mvn -B -q -f example dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
STUBS=stubs/target/classes:$(cat stubs/target/classpath.txt)
DIR=$(mktemp -d)
trap 'kill $(jobs -p) 2>/dev/null; rm -rf "$DIR"' EXIT
socat pty,raw,echo=0,link="$DIR/a" pty,raw,echo=0,link="$DIR/b" &
while [ ! -e "$DIR/b" ]; do sleep 0.1; done
java -cp "$STUBS" com.torvitia.stub.ModbusSlaveStandIn 5020 1,0,1,0 100,200,16712,0 &
java -cp "$STUBS" com.torvitia.stub.ModbusSlaveStandIn "$DIR/b" 1,0,1,0 100,200,16712,0 &
java -cp "$STUBS" com.torvitia.stub.RfidReaderStandIn 5084 E2000017 E2000018 E2000019 &
sleep 1
java -cp "example/target/classes:$(cat example/target/classpath.txt)" com.torvitia.example.ExampleApplication \
    --modbus.rtu-master.first.port="$DIR/a" "$@"
