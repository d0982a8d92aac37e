#!/usr/bin/env bash
# Starts the program through the host stand-in's launcher:
#   ./run.sh [-o OUTPUT] FILE... -- "PLUG-IN NAME"...
set -e
dir="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$dir/target"
(cd "$dir" && mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >target/build.log 2>&1) || { cat "$dir/target/build.log"; exit 1; }
command -v gcc >/dev/null && sh "$dir/stubs/openvr/build.sh"
exec java -cp "$dir/target/classes:$(cat "$dir/target/cp.txt")" org.ralvovik.framework.boot.Launcher "$@"
