#!/bin/bash
# Called by the pom (generate-sources): unpacks the AARs, puts their classes on the class path,
# takes CirclePageIndicator from the viewpagerindicator apklib, and lets Debian's aapt make every R
# class and the resources APK (target/resources.ap_) that Robolectric reads.
set -e
T=${1:-target}
rm -rf $T/aars $T/vpi $T/generated-sources/r
mkdir -p $T/aars $T/classes $T/generated-sources/r $T/generated-sources/vpi/com/viewpagerindicator
for a in $T/aar-files/*.aar; do
  d=$T/aars/$(basename $a .aar)
  unzip -qo $a -d $d
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $T/classes; fi
  for j in $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $T/classes; fi; done
done
unzip -qo $T/apklib/viewpagerindicator.apklib -d $T/vpi
cp $T/vpi/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java $T/generated-sources/vpi/com/viewpagerindicator/
S=''; P=com.nortezo:com.viewpagerindicator
for d in $T/aars/*; do
  case $(basename $d) in androidx.*) ;; *) if [ -d $d/res ]; then S="$S -S $d/res"; fi;; esac
  if [ -s $d/R.txt ]; then P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $S -S $T/vpi/res -A src/main/assets \
  --extra-packages $P -J $T/generated-sources/r -F $T/resources.ap_
