#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources). Maven puts no AAR on a class path:
# this unpacks the AARs that maven-dependency-plugin copied into target/aars/{main,test}, links the
# app's resources with the AARs' ones using Debian's aapt, compiles the libraries' R classes, and
# tells Robolectric where the manifest and the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
T=target
rm -rf "$T/aar-res" "$T/gen"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-res" "$T/gen"

res_args=()
packages=()
unpack() { # $1: the AAR, $2: where its classes go, $3: "res" when its resources are linked
  local aar=$1 out=$2 name tmp
  name=$(basename "$aar" .aar)
  tmp=$T/aar-res/$name
  mkdir -p "$tmp"
  unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'module-info.class' 'META-INF/versions/*' -d "$out"
  done
  if [ "${3:-}" = res ] && [ -d "$tmp/res" ]; then
    # aapt v1 rejects <id name="x"/> and knows no android:lStar (API 31); nothing here inflates
    # colour state lists
    find "$tmp/res" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/android:lStar/d' {} +
    res_args+=(-S "$tmp/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -n 1)")
  fi
}
for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes" res; done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F "$T/resources.ap_" \
  -J "$T/gen" --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's own com/example/R.java is committed and keeps its values: only the libraries' R go in
find "$T/gen" -name R.java ! -path "$T/gen/com/example/R.java" > "$T/r-sources.txt"
javac -nowarn -d "$T/classes" @"$T/r-sources.txt"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_custom_package=com.example
PROPS
