#!/bin/sh
# Run by the build with every resolved AAR: puts their classes on the class path, and makes R and
# the compiled resources with Debian's aapt for the app and each library that has resources.
set -e
t=target
mkdir -p $t/aar $t/gen $t/classes/com/android/tools
res=""; pkgs=""
for a in "$@"; do
  d=$t/aar/$(echo "$a" | tr / _)
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  if [ -d "$d/res/values" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -J $t/gen -F $t/app.ap_ -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res --extra-packages "${pkgs#:}"
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=%s/app.ap_\n' $t \
  > $t/classes/com/android/tools/test_config.properties
