#!/usr/bin/env bash
# Resource step of the Maven build (initialize phase). Maven puts no AAR on a class path, so this
# unpacks the AARs and the apklib that dependency:copy put in target/aar, puts each AAR's classes
# into target/classes (androidx.test's monitor into target/test-classes), and runs Debian's aapt to
# make R.java for the app and for each library package with resources, and the resource package
# that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
aar=target/aar
gen=target/generated-sources/r
mkdir -p target/classes target/test-classes
for f in "$aar"/*.aar "$aar"/*.apklib; do
  d="${f%.*}"
  [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    out=target/classes; [ "$(basename "$d")" = monitor ] && out=target/test-classes
    unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$out"
  fi
  touch "$d"
done
# The apklib's IcsLinearLayout narrows a method that LinearLayout has as protected since API 14.
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
  "$aar/library/src/com/viewpagerindicator/IcsLinearLayout.java"
libres=()
for lib in appcompat-v7 play-services-basement play-services-analytics library; do
  libres+=(-S "$aar/$lib/res")
done
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:com.google.android.gms:com.viewpagerindicator \
  -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F target/resources.ap_
