#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path and makes,
# with aapt, the R classes (app and libraries) and the resources apk Robolectric reads.
#   $1  path of Robolectric's android-all jar (for the id of android:lStar)
set -euo pipefail
T=target
APP=com.appblockgames.buildings.autobuilder.mcpe
res_dirs=()
packages=()
for kind in main test; do
  out=$T/classes; [ "$kind" = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T"/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aars/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$aar" -d "$d"
      # aapt 1 can't read some newer forms: rewrite them in the unpacked copy.
      if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      fi
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null; done
    if [ "$kind" = main ]; then
      [ -d "$d/res" ] && res_dirs+=(-S "$d/res")
      if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
      fi
    fi
  done
done

# android:lStar (API 31) is missing from Debian's framework-res (API 29): a tiny second framework package gives it.
mkdir -p $T/android/extra/res/values $T/generated-sources/r
if [ ! -f $T/android/android-extra.apk ]; then
  id=$(javap -cp "$1" -constants 'android.R$attr' | sed -n -E 's/.* lStar = (-?[0-9]+);/\1/p')
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n' > $T/android/extra/AndroidManifest.xml
  printf '<resources>\n<attr name="lStar" format="float"/>\n<public type="attr" name="lStar" id="0x%08x"/>\n</resources>\n' "$id" \
    > $T/android/extra/res/values/attrs.xml
  aapt package -f -x -M $T/android/extra/AndroidManifest.xml -S $T/android/extra/res -F $T/android/android-extra.apk
fi

extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I $T/android/android-extra.apk \
  --custom-package $APP --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/android/resources.ap_ > $T/android/aapt.log 2>&1 || { cat $T/android/aapt.log; exit 1; }
grep -v 'beyond type entryCount' $T/android/aapt.log || true
