#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved and makes R and the resource apk with Debian's aapt.
# Arguments: the build folder, the main AARs and all AARs (test ones too), each a path list.
set -euo pipefail
target=$1 main=$2 all=$3
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aars" "$target/generated-sources/r"
mkdir -p "$target/aars" "$target/generated-sources/r" "$target/classes" "$target/test-aar-classes" \
    "$target/test-classes/com/android/tools"
res=() packages=()
IFS=:
for aar in $all; do
    dir=$target/aars/$(basename "$aar" .aar)
    # unzip exits with 11 when one of the names is not in the AAR
    unzip -qo "$aar" classes.jar 'libs/*' 'res/*' R.txt AndroidManifest.xml -d "$dir" || [ $? -eq 11 ]
    classes=$target/test-aar-classes
    case ":$main:" in *":$aar:"*)
        classes=$target/classes
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
        fi;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$classes"; fi
    done
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" --extra-packages "${packages[*]}" -I "$framework" -F "$target/resources.ap_"
# Robolectric reads the app's manifest and resources from this file on the test classpath.
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
    "$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
