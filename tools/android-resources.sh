#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path and makes R and the
# resource apk with Debian's aapt, as ../shared/BUILD-NOTES.md describes.
#   target/aars/main/*.aar  compile-scope AARs: classes into target/classes, res into aapt
#   target/aars/test/*.aar  every AAR incl. test ones: the rest go into target/test-classes
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aars/unpacked

unpack() { # $1 aar, $2 classes dir
    local name dir
    name=$(basename "$1" .aar); dir=$T/aars/unpacked/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
        # aapt 10 rejects <id name="x"/>: rewrite as <item type="id" .../>
        if [ -d "$dir/res" ]; then
            { grep -rl '<id name=' "$dir/res" --include='*.xml' || true; } | xargs -r sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g'
            # aapt 10 also rejects a format on a platform attribute, and an @id used before its @+id
            find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
            mkdir -p "$dir/res/values"
            { grep -rhoE '@\+id/[A-Za-z0-9_]+' "$dir/res" || true; } | sort -u \
                | sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|' \
                | { echo '<resources>'; cat; echo '</resources>'; } > "$dir/res/values/aapt_ids.xml"
        fi
        touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    echo "$dir"
}

res_args=(); packages=()
for aar in $T/aars/main/*.aar; do
    dir=$(unpack "$aar" $T/classes)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $T/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
    -I $FRAMEWORK -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lorratra.supermarket
PROPS
