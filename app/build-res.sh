#!/bin/bash
# Makes R.java (app and library packages) and target/res/resources.ap_ with Debian's aapt from
# ../src/main/res and each library's res/, writes Robolectric's test_config.properties, and
# builds the stand-in for the native library audio1 from ../stubs/native.
set -e
root=$(cd .. && pwd)
t=$(pwd)/target
aars=$root/android-libs/target/aar
mkdir -p "$t/generated-sources/r" "$t/res" "$t/test-classes/com/android/tools" "$t/native"
args=()
# The terms module and the intro library in ../src and ../stubs read their resources through
# their own R.
pkgs=(jp.gartenia.android.my_terms io.github.alriza.materialintroscreen)
for d in "$aars"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/res/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/res/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=jp.gartenia.android.mutecamera
PROPS
jh=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
gcc -shared -fPIC -I"$jh/include" -I"$jh/include/linux" -o "$t/native/libaudio1.so" "$root/stubs/native/audio1.c"
