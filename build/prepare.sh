#!/bin/sh
# Unpacks the AARs, makes R with aapt, and builds the stand-in native libraries.
set -e
T="$1"
FRAMEWORK="$2"

rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/native
RES="-S src/main/res"
PKGS=""
for f in $T/aarfiles/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p $T/aar/$n
  unzip -qo "$f" -d $T/aar/$n
  [ -f $T/aar/$n/classes.jar ] && unzip -qo $T/aar/$n/classes.jar -d $T/classes -x 'META-INF/*'
  if [ -d $T/aar/$n/res ] && [ -n "$(ls $T/aar/$n/res)" ]; then
    RES="$RES -S $T/aar/$n/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml | head -1)
    PKGS="$PKGS:$p"
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml $RES \
  -I "$FRAMEWORK" -F $T/resources.ap_ --extra-packages "com.google.googlepano$PKGS"
if [ -f stubs/native/arcompose.c ]; then
  JH=$(dirname $(dirname $(readlink -f $(which javac))))
  for lib in c++_shared arffmpeg arcompose; do
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/native/lib$lib.so stubs/native/arcompose.c
  done
fi
