#!/usr/bin/env bash
# The Android build steps Maven lacks: unpacks each AAR's classes, merges the app's and the AARs'
# resources with Debian's aapt into R and target/resources.ap_, and writes Robolectric's test config.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x; mkdir -p $T/classes $T/test-classes $T/aar-x $T/generated-sources/r $T/generated-test-resources/com/android/tools
for a in $T/aar-test/*.aar; do unzip -qo "$a" classes.jar -d $T/aar-x/test && unzip -qo $T/aar-x/test/classes.jar -d $T/test-classes; done
res=(); pkgs=()
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar); mkdir -p "$d"
  unzip -qqo "$a" -d "$d" classes.jar 'res/*' AndroidManifest.xml || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# aapt (v1) reads an older resource syntax than the AARs write
find $T/aar-x -path '*/res/*' -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
  -e 's#"@id/#"@+id/#g'
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.galrotia.animeboya
P
