#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): unpacks each AAR's classes.jar onto the class path
# (Maven puts no AAR there), runs Debian's aapt for R and the resource package, and writes the
# test_config.properties through which Robolectric finds the manifest, resources and assets.
# Arguments: the target folder and framework-res.apk.
set -e
mkdir -p "$1"; T=$(cd "$1" && pwd); FRAMEWORK=$2; A=$T/aar-x; B=$(pwd)
# nothing to do when the resource package is newer than every input
if [ -f "$T/resources.ap_" ] && [ -f "$T/generated-sources/r/photofram/es/R.java" ] && [ -f "$T/aar-x/.done" ] &&
   [ -z "$(find src/main/AndroidManifest.xml src/main/res src/main/assets "$T/aars" -newer "$T/resources.ap_" | head -1)" ]; then
  exit 0
fi
rm -rf "$A" "$T/r-all"
mkdir -p "$A" "$T/classes" "$T/test-classes/com/android/tools" "$T/r-all" "$T/generated-sources/r"
for s in main test; do
  for a in "$T"/aars/$s/*.aar; do
    n=$A/$(basename "$a" .aar); unzip -qo "$a" -d "$n"
    d=$T/classes; [ $s = test ] && d=$T/test-classes
    if [ -f "$n/classes.jar" ]; then unzip -qo "$n/classes.jar" -d "$d"; fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$A/library/res" \
  -A src/main/assets -I "$FRAMEWORK" --extra-packages photofram.es:photofram.es.core:com.viewpagerindicator \
  -J "$T/r-all" -F "$T/resources.ap_"
touch "$A/.done"
# the checked-in ru/britevio/valentine/Manifest.java stays: take only the R classes
(cd "$T/r-all" && find . -name R.java -exec cp --parents {} "$T/generated-sources/r" \;)
printf 'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=ru.britevio.valentine\n' \
  "$B/src/main/AndroidManifest.xml" "$B/src/main/assets" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
