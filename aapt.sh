#!/bin/bash
# Links the app's and the support libraries' resources; unpacks the libraries' classes.
set -e
t=target; mkdir -p $t/classes $t/generated-sources/r
args=(); pk=(com.bravoria.adadapter com.bravoria.weather.plugin net.vallara.ads)
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -x 'META-INF/*' -d $t/classes
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then args+=(-S $d/res); pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${args[@]}" \
  --extra-packages $(IFS=:; echo "${pk[*]}") -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
