#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the AARs that Maven copied to target/aars
# on the class path (target/classes), makes R for the app and for each AAR package with Debian's
# aapt, and the resources apk and test config that Robolectric reads in its binary resource mode.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
W=$T/aar-unpacked
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.sytenia.glitter.live.wallpaper
rm -rf "$W" "$T/generated-sources/r"
mkdir -p "$W" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
  d="$W/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt is older than these resources: <id> tags, format= on android: attrs and
    # API 31's android:lStar are written in the forms it reads.
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e '/<attr name="android:lStar"/d' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$T/resources.ap_"
# ColorStateListItem_android_lStar (read by androidx.core at run time) back into each R that has
# the styleable: android.R.attr.lStar = 0x01010647, appended to the array.
for r in $(grep -rl 'ColorStateListItem_android_alpha' "$T/generated-sources/r"); do
  n=$(grep -A3 'public static final int\[\] ColorStateListItem = {' "$r" | tr -d '\n ' | sed 's/.*{\(.*\)}.*/\1/' | tr ',' '\n' | grep -c 0x)
  sed -i -E -e '/public static final int\[\] ColorStateListItem = \{/,/\};/ s/\};/, 0x01010647 };/' \
    -e "s/(public static final int ColorStateListItem_android_alpha *= *[0-9]+;)/\1 public static final int ColorStateListItem_android_lStar=$n;/" "$r"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP_PACKAGE
PROPS
