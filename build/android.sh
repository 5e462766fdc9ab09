#!/bin/bash
# Android build steps Maven has no plugin for here (run by maven-antrun-plugin from the project root):
# unpack each AAR's classes onto the class paths, make R and the resource apk with Debian's aapt,
# and write the test_config.properties that Robolectric's binary resource mode reads.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar/unpacked $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

RES=()
PACKAGES=""
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
    dir=$T/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        $T/aar/test/*) out=$T/test-classes ;;
        *) out=$T/classes
           if [ -d "$dir/res" ]; then RES+=(-S "$dir/res"); fi
           pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
           PACKAGES="$PACKAGES${PACKAGES:+:}$pkg" ;;
    esac
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $out -x 'META-INF/*' || [ $? -eq 11 ]; fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.apk -A src/main/assets \
    --extra-packages "$PACKAGES"

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.synezo.calllogmanager
EOF
