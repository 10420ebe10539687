#!/usr/bin/env bash
# Starts mRadio in MicroEmulator's window, together with the stand-in radio
# server of stubs/, which answers for the app's hosts on this machine.
set -e
cd "$(dirname "$0")"
if [ ! -f target/mRadio.jad ] || [ ! -d target/stubs-classes ]; then
    mvn -B -q package -DskipTests
fi
PORT=8058
java -cp target/stubs-classes radio.RadioServer "$PORT" stubs/tracks &
SERVER=$!
trap 'kill $SERVER' EXIT
for i in $(seq 50); do
    (echo > "/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break
    sleep 0.1
done
java -Djdk.net.hosts.file=stubs/hosts -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
     -cp "target/stubs-classes:$(cat target/classpath.txt)" org.microemu.app.Main \
     --appclasspath target/mRadio.jar com.lannelor.player.mRadio --propertiesjad target/mRadio.jad
