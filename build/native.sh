#!/usr/bin/env bash
# Build step run by Maven (generate-sources, before link-res.sh): compiles the app's JNI libraries
# agdl and agdlwarp (src/main/jni) for this machine against Debian's libgdal-dev/libproj-dev, puts
# the other names that AGDL and AGDLWarpFactory load (c++_shared, proj, gdal) beside them as links to
# the real libraries (c++_shared: the C++ runtime that libgdal uses), all in target/native (the
# tests' java.library.path), and copies Debian's GDAL/PROJ data into the generated assets proj/,
# proj8/ (proj.db, for PROJ >= 8) and gdal/ that GdalDefsInstaller installs.
set -euo pipefail
java_home=$1
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
out=$t/native
mkdir -p "$out"

cflags="-shared -fPIC -O2 -Wall -I$java_home/include -I$java_home/include/linux $(gdal-config --cflags) $(pkg-config --cflags proj)"
libs="$(gdal-config --libs) $(pkg-config --libs proj)"
for lib in agdl agdlwarp; do
    so=$out/lib$lib.so
    if [ ! -f "$so" ] || [ -n "$(find "$root/src/main/jni" -newer "$so")" ]; then
        cc $cflags -o "$so" "$root/src/main/jni/$lib.c" "$root/src/main/jni/agdl_common.c" $libs
    fi
done
gdal=$(readlink -f "$(cc -print-file-name=libgdal.so)")
ln -sf "$gdal" "$out/libgdal.so"
ln -sf "$(readlink -f "$(cc -print-file-name=libproj.so)")" "$out/libproj.so"
ln -sf "$(readlink -f "$(ldd "$gdal" | awk '/libstdc\+\+/ {print $3}')")" "$out/libc++_shared.so"

a=$t/generated-assets
if [ ! -d "$a" ]; then
    mkdir -p "$a/proj" "$a/proj8" "$a/gdal"
    cp "$(pkg-config --variable=datadir proj)"/* "$a/proj/"
    mv "$a/proj/proj.db" "$a/proj8/"
    cp "$(gdal-config --datadir)"/* "$a/gdal/"
fi
