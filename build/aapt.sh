#!/bin/sh
# Unpacks the androidx aars that Maven copied into target/aars (and target/test-aars), puts their
# classes on the class path (target/classes, target/test-classes) and runs Debian's aapt over the
# app's resources and theirs: R classes go to target/generated-sources/r, the resources to target/app.ap_.
set -e
target="$1"
work="$target/aar-unpacked"
rm -rf "$work"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=""
packages=""
unpack() { # unpack AAR CLASSDIR
  name=$(basename "$1" .aar)
  dir="$work/$name"
  mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'; fi
  for jar in "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; fi
  done
}
for aar in "$target"/aars/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" "$target/classes"
  dir="$work/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither <id name="x"/> nor android:lStar
    for values in "$dir"/res/values*/*.xml; do
      [ -f "$values" ] || continue
      sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' "$values"
    done
    res_args="$res_args -S $dir/res"
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$package" ]; then packages="${packages:+$packages:}$package"; fi
done
for aar in "$target"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" "$target/test-classes"
done
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $res_args --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/app.ap_"
