#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by pom.xml in generate-sources:
# unpacks the AARs that maven-dependency-plugin copied to target/aar (their classes go to
# target/classes, their res/ to aapt), builds the ArabSpeak.db asset from src/main/db/ArabSpeak.sql,
# links all resources with aapt into target/arabspeak.apk with one R class per library package,
# and writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
target=$PWD/target
aar=$target/aar
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/generated-assets" \
    "$target/test-classes/com/android/tools"

# 1. Unpack each AAR once; its classes (and any jars in libs/) join the compiled classes.
res_args=()
packages=()
for file in "$aar"/*.aar; do
    dir=${file%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$file")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$target/classes" && jar xf "$jar"); fi
        done
        rm -rf "$target/classes/META-INF"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# 2. aapt (v1) stops on two things in these libraries' resources: attributes of the android
# namespace declared again with a format, and ids that layouts use without defining them.
for values in "$aar"/*/res/values/values.xml; do
    [ -f "$values" ] || continue
    sed -i -E 's/<attr format="[^"]*" (name="android:[A-Za-z]+")/<attr \1/g' "$values"
done
mkdir -p "$aar/undefined-ids/res/values"
used_ids=$(grep -rhoE '@id/[A-Za-z0-9_]+' "$aar"/*/res | sed 's/@id\///' | sort -u)
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    for id in $used_ids; do echo "    <item name=\"$id\" type=\"id\"/>"; done
    echo '</resources>'
} > "$aar/undefined-ids/res/values/ids.xml"
res_args+=(-S "$aar/undefined-ids/res")

# 3. The content database asset, rebuilt from its SQL source.
rm -f "$target/generated-assets/ArabSpeak.db"
sqlite3 "$target/generated-assets/ArabSpeak.db" < src/main/db/ArabSpeak.sql

# 4. Resources: the app's own first, so they win over the libraries'. R.java of the app package is
# written by hand (src/main/java), so aapt's copy of it is dropped.
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A "$target/generated-assets" -I "$framework_res" --extra-packages "$extra" \
    -F "$target/arabspeak.apk" -J "$target/generated-sources/r"
rm -f "$target/generated-sources/r/com/caldavo/arabspeak/R.java"

# 5. Where Robolectric finds the linked resources, manifest and assets.
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/arabspeak.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$target/generated-assets
android_custom_package=com.caldavo.arabspeak
PROPS
