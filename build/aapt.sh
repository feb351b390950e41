#!/usr/bin/env bash
# Packages the app's resources with Debian's aapt, linked with the res/ of the AARs that Maven copied
# into target/aar-files; writes R.java for the app and each library package, puts each AAR's classes on the
# class path (target/classes), and tells Robolectric where the packaged resources are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="${1:-$base/target}"
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "aapt.sh: $framework missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

rm -rf "$target/generated-sources/r" "$target/robolectric-config"
mkdir -p "$target/generated-sources/r" "$target/classes" "$target/robolectric-config/com/android/tools"

rm -rf "$target/aars"; mkdir -p "$target/aars"
for file in "$target"/aar-files/*.aar; do
    unzip -qo "$file" -d "$target/aars/$(basename "$file" .aar)"
done

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*/; do
    if [ -f "$aar/classes.jar" ]; then unzip -qqo "$aar/classes.jar" -d "$target/classes"; fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        # This aapt rejects <id name="..."/> in values: write it as an id item.
        find "$aar/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/app.ap_"

cat > "$target/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=zallavik.drawinganimebest
PROPS
mkdir -p "$target/assets"
