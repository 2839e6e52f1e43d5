#!/usr/bin/env bash
# Unpacks the support-library AARs (classes into target/classes, res/ for aapt) and links the app's
# resources with Debian's aapt into target/res-out/resources.ap_, writing the R classes to
# target/generated-sources/r. Only R.java is kept: the committed Manifest.java stays the only one.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/r-tmp $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/res-out $T/r-tmp $T/generated-sources/r
extra=() pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d=$T/aar-x/$name
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    extra+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
joined=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors ${joined:+--extra-packages "$joined"} \
  -S src/main/res "${extra[@]}" -A src/main/assets \
  -J $T/r-tmp -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/res-out/resources.ap_
(cd $T/r-tmp && find . -name R.java) | while read -r f; do
  mkdir -p "$T/generated-sources/r/$(dirname "$f")"
  cp "$T/r-tmp/$f" "$T/generated-sources/r/$f"
done
