#!/bin/bash
# Run by Maven in generate-sources (pom.xml), with the project and build folders as arguments:
# unpacks the AARs that maven-dependency-plugin copied onto the class paths (main ones into
# classes, test-only ones into test-classes), makes R with Debian's aapt from the app's and the
# AARs' resources, and writes the config that tells Robolectric where they are.
set -e
base=$1
target=$2
res=()
packages=()
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    out="$target/classes"
    if [[ $aar == */test/* ]]; then
        [ -e "$target/aar/main/$name.aar" ] && continue
        out="$target/test-classes"
    fi
    dir="$target/aar/unpacked/$name"
    rm -rf "$dir"
    mkdir -p "$dir" "$out"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ "$out" = "$target/classes" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=fenmeno.funnyapp\n' \
    "$base/src/main/AndroidManifest.xml" "$target/resources.ap_" \
    > "$target/test-classes/com/android/tools/test_config.properties"
