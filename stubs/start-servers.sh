#!/usr/bin/env bash
# Starts the stand-in servers of stubs/servers (app HTTP server on 127.0.0.1:8081, socket.io server
# on 127.0.0.1:8080) with the data of stubs/data, in the foreground. Run from the repository root.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile
cp=$(mvn -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=/dev/stdout)
exec java -cp "target/test-classes:target/classes:$cp" standin.StandInServers stubs/data
