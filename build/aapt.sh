#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with Debian's aapt (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar-x" "$target/generated-sources/r"
mkdir -p "$target/aar-x" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-x/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"
here=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$here/$target/resources.ap_
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/src/main/assets
android_custom_package=dornenex.daasjs.jdian
PROPS
