#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AndroidX and other AARs, links the app's
# res/ with theirs through Debian's aapt (R for every package), writes Robolectric's
# test_config.properties.
set -euo pipefail
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
mkdir -p "$t/classes" "$t/test-classes" "$t/aar-x" "$t/generated-sources/r"

# 1. Unpack each AAR; its classes go straight into target/classes (test ones into test-classes).
# unzip exits 11 when a jar has no META-INF to leave out or no Kotlin module file (which Kotlin
# needs to see the top-level functions, e.g. androidx.activity.enableEdgeToEdge).
unjar() { # jar classes-dir
    unzip -qo "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
    unzip -qo "$1" 'META-INF/*.kotlin_module' -d "$2" || [ $? -eq 11 ]
}
unpack() { # aar-file classes-dir
    local aar=$1 out=$t/aar-x/$(basename "$1" .aar)
    if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
        rm -rf "$out" && mkdir -p "$out"
        unzip -qo "$aar" -d "$out"
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do [ -f "$jar" ] && unjar "$jar" "$2"; done
        # aapt (v1) knows neither <id name=".."/> nor <macro>.
        if [ -d "$out/res" ]; then
            find "$out/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e \
                's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/<macro\b.*?<\/macro>//gs; s/<macro\b[^>]*\/>//g'
        fi
    fi
}
for aar in "$t"/aar/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/test-aar/*.aar; do [ -f "$aar" ] && unpack "$aar" "$t/test-classes"; done

# 2. android:lStar (API 31) is missing from Debian's framework-res: a tiny second framework package.
lstar=$t/lstar.apk
if [ ! -f "$lstar" ]; then
    d=$t/lstar && mkdir -p "$d/res/values"
    cat > "$d/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
    cat > "$d/res/values/values.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x0101063b"/>
</resources>
XML
    aapt package -f -x -M "$d/AndroidManifest.xml" -S "$d/res" -I "$framework_res" -F "$lstar" 2>/dev/null
fi

# 3. Link: one merged R for the app, each AAR package and the app's other R packages.
res_args=(-S "$root/src/main/res")
packages=(bluetoothgps btui common commonui lib shared u ui)
for out in "$t"/aar-x/*/; do
    [ -d "$out/res" ] && res_args+=(-S "$out/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
asset_args=()
for a in "$root/src/main/assets" "$t/generated-assets"; do [ -d "$a" ] && asset_args+=(-A "$a"); done
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$t/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I "$framework_res" -I "$lstar" -F "$t/app.ap_" 2> >(grep -v 'ResourceType' >&2)

# 4. Robolectric finds the linked resources through this file on the test class path.
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.miberen.mapapp
EOF

