#!/usr/bin/env bash
# Puts each AAR's classes.jar on the class path (target/classes) and builds the resource APK
# with Debian's aapt: the app's res/ plus the AARs' res/, and R classes for the AARs' packages.
set -euo pipefail
t=$1; raiz=$(cd "$(dirname "$0")/.." && pwd)
args=(); paquetes=()
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d "$t/classes"
  [ -d "$d/res" ] && args+=(-S "$d/res")
  [ -s "$d/R.txt" ] && paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
# aapt v1 knows neither aapt2's <id name=…/> nor android:lStar (API 31).
find "$t"/aar/*/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/; /android:lStar/d' {} +
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$raiz/src/main/AndroidManifest.xml" -S "$raiz/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${paquetes[*]}")" \
  -J "$t/generated-sources/r" -F "$t/recursos.ap_"
# The app's own R.java (src/main/java) stays as written, so aapt's copy of it is not compiled.
rm -r "$t/generated-sources/r/ar"
