#!/usr/bin/env bash
# The Android part of the build, run by Maven before compiling:
# - puts the classes of each AAR that Maven copied into target/aar on the class paths, since Maven
#   puts no AAR on one: androidx.core and ZXing's capture screen into target/classes, Robolectric's
#   androidx.test:monitor into target/test-classes;
# - builds with Debian's aapt the resource table that Robolectric reads (target/resources.ap_) from
#   src/main/res and androidx.core's resources, and the R class of androidx.core that its classes
#   read. The app's own R.java stays as written: res/values/public.xml pins each id to its value.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
unpack() { # NAME, FOLDER: target/aar/NAME.aar unpacked into target/aar/NAME, its classes into FOLDER
    rm -rf "target/aar/$1" && mkdir -p "target/aar/$1" "$2"
    (cd "target/aar/$1" && jar xf "../$1.aar")
    (cd "$2" && jar xf "$root/target/aar/$1/classes.jar" && rm -rf META-INF)
}
unpack core target/classes
unpack zxing-android-embedded target/classes
unpack monitor target/test-classes

out=target/aapt
rm -rf "$out"
mkdir -p "$out/gen" "$out/core-res" target/generated-sources/aapt/androidx/core
cp -r target/aar/core/res/. "$out/core-res/"
# Debian's framework-res is Android 10's, which has no android:lStar (Android 12). Only colour state
# lists that this app never inflates read it.
sed -i '/android:lStar/d' "$out/core-res/values/values.xml"
aapt package -f -m --auto-add-overlay --extra-packages androidx.core \
    -M src/main/AndroidManifest.xml -S src/main/res -S "$out/core-res" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F target/resources.ap_ -J "$out/gen"
cp "$out/gen/androidx/core/R.java" target/generated-sources/aapt/androidx/core/
