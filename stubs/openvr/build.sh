#!/bin/sh
# Builds the headset stand-in (openvr_standin.c) into target/libopenvr_standin.so; needs gcc.
cd "$(dirname "$0")/../.." && mkdir -p target && gcc -shared -fPIC -O2 -o target/libopenvr_standin.so stubs/openvr/openvr_standin.c
