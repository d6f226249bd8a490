#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources: installs Debian's
# aapt and android-framework-res when they are missing,
# unpacks the AARs that maven-dependency-plugin copied into target/aars, compiles the resources
# with Debian's aapt (R.java for the app and every library package, and the resource APK), and
# writes the config that points Robolectric at the manifest and that APK.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
app=com.example.dell2520.eblu_leave_mgm
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res
fi

rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/tmp"
res_dirs=() packages=()
for aar in "$target"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$target/aars/main/$name.aar" ]; then
    classes=$target/classes
    # androidx.core and androidx.coordinatorlayout (brought by Firebase) repeat the resources of
    # their support-library twins in other formats: their R is made from the support ones.
    case $name in androidx.*) ;; *) [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res") ;; esac
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  else
    classes=$target/test-classes
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
  done
done
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# aapt writes a Manifest.java for the declared permission; the app keeps its own.
find "$target/generated-sources/r" -name Manifest.java -delete

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app
EOF
