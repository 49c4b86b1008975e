#!/usr/bin/env bash
# Builds the project and runs the example host on a script:
#   bash example/run.sh SCRIPT [-Dsetting=value ...]
set -e
cd "$(dirname "$0")/.."
script=$(realpath "$1"); shift
mvn -B -q -DskipTests package
exec java -cp "example/target/classes:$(cat example/target/classpath.txt):example/target/androidx-test-monitor/classes.jar" \
  -Drobolectric.usePreinstrumentedJars=false -Dprop.ro.uhf.serialport=/dev/ttyS4 "$@" example.Host "$script"
