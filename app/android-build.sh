#!/bin/sh
# Unpacks the AAR dependencies, puts their classes on the class path and links all resources with aapt.
# AARs of the pre-AndroidX support library (com.android.support.*, android.arch.*) contribute classes
# only: their resources clash with AndroidX's in aapt v1 ("already defined with incompatible format"),
# so their R classes are generated (--extra-packages) from the AndroidX resources, which define the same names.
set -e
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/generated-sources/r
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar); mkdir -p $T/aar/$n; (cd $T/aar/$n && unzip -q -o ../../aars/$n.aar)
  [ -f $T/aar/$n/classes.jar ] && (cd $T/classes && unzip -q -o ../aar/$n/classes.jar -x 'META-INF/*' 2>/dev/null || true)
  for j in $T/aar/$n/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -q -o ../aar/$n/libs/$(basename $j) -x 'META-INF/*' 2>/dev/null || true); done
done
grep -rl '<id name' $T/aar/*/res/values/ | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
S=""; P=""
for d in $T/aar/*; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml); P="$P:$p"
  case $(basename $d) in com.android.support.*|android.arch.*) continue;; esac
  [ -d $d/res ] && S="$S -S $d/res"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res -A ../src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages ${P#:} -F $T/resources.ap_
