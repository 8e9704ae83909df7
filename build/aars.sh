#!/usr/bin/env bash
# Puts the AARs that Maven copied under target/aars/<kind> on the class path, since Maven can't:
# each AAR's classes.jar is unpacked into target/classes (main) or target/test-classes (test).
# For main it then has aapt compile the app's res with the AARs' res into R classes and target/app.ap_.
set -euo pipefail
kind=$1
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
classes=$target/classes
[ "$kind" = test ] && classes=$target/test-classes
mkdir -p "$classes"
res_args=()
packages=com.solrivan.video.recap
for aar in "$target/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
[ "$kind" = main ] || exit 0
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/app.ap_"
