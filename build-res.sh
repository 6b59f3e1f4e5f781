#!/bin/bash
# Called by the build (pom.xml): unpacks the aars' classes, has aapt make R for the app and for each
# library package and the resource apk, and writes the test config that Robolectric reads.
# Usage: build-res.sh TARGET_DIR FRAMEWORK_RES_APK
set -e
t=$1
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
unpack() {
    for a in "$t/$1"/*.aar; do
        d=${a%.aar}
        if [ ! -f "$a" ] || [ -f "$t/aars/${a##*/}" -a "$1" != aars ]; then continue; fi
        rm -rf "$d" && unzip -qo "$a" -d "$d"
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d "$t/$2" -x 'META-INF/*'; fi
        done
    done
}
unpack aars classes
unpack test-aars test-classes
res=()
pkgs=
for d in "$t"/aars/*/; do
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "${pkgs#:}" -I "$2" -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.soldetro.soldetro\n' \
    "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
