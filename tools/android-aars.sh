#!/usr/bin/env bash
# The Android steps Maven cannot do by itself. exec-maven-plugin runs this in generate-sources,
# after maven-dependency-plugin:build-classpath wrote the AAR files (absolute paths in the local
# repository, ':'-separated, in Maven's resolution order: dependents before their dependencies) to
#   target/aar-main.txt  (compile + runtime scope)
#   target/aar-test.txt  (every scope; the test-only AARs are those not in aar-main.txt)
#
# 1. unzips each AAR into target/aar/<groupId>_<artifactId>/
# 2. unzips its classes.jar and libs/*.jar into target/classes (main AARs) or
#    target/test-classes (test-only AARs, e.g. androidx.test:monitor), where javac and
#    surefire find them
# 3. runs Debian's aapt over src/main/res plus every AAR's res/ (app first, so the app wins),
#    writing R.java for the app package and for every library package that has resources
#    (--extra-packages) to target/generated-sources/r, and the resource apk
#    target/resources.ap_ (manifest + resources.arsc + res/ + assets/) that Robolectric loads.
set -euo pipefail

cd "${1:?usage: android-aars.sh BASEDIR}"
TARGET=target
MANIFEST=src/main/AndroidManifest.xml
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# unzip_to DIR ZIP: unzip if installed (fast), else the JDK's jar tool
unzip_to() {
  mkdir -p "$1"
  if command -v unzip >/dev/null; then
    unzip -qo "$2" -d "$1"
  else
    local zip; zip=$(cd "$(dirname "$2")" && pwd)/$(basename "$2")
    (cd "$1" && jar xf "$zip")
  fi
}

# read_list FILE: one path a line (the file is ':'-separated with no final newline)
read_list() { [ -s "$1" ] && { tr ':' '\n' < "$1"; echo; } | sed '/^$/d' || true; }

declare -A in_main=()
resdirs=() assetdirs=() pkgs=()

# extract AAR CLASSES_DIR: unpack one AAR (once per AAR version) and its classes (once per classes dir)
extract() {
  local aar=$1 classes=$2
  local vdir adir name group dir stamp
  vdir=$(dirname "$aar"); adir=$(dirname "$vdir")            # .../<group path>/<artifactId>/<version>/
  name=$(basename "$adir"); group=$(dirname "$adir"); group=${group#*/repository/}
  dir=$TARGET/aar/${group//\//.}_$name
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; unzip_to "$dir" "$aar"; touch "$dir/.unpacked"
  fi
  stamp=$TARGET/aar-stamps/$(basename "$classes")/$(basename "$dir")
  if [ ! -f "$stamp" ] || [ "$aar" -nt "$stamp" ]; then
    local jar
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip_to "$classes" "$jar"
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
    mkdir -p "$(dirname "$stamp")"; touch "$stamp"
  fi
  EXTRACTED_DIR=$dir
}

mkdir -p "$TARGET/classes" "$TARGET/test-classes"
while read -r aar; do
  in_main[$aar]=1
  extract "$aar" "$TARGET/classes"
  dir=$EXTRACTED_DIR
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resdirs+=(-S "$dir/res")
  [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ] && assetdirs+=(-A "$dir/assets")
  if [ -s "$dir/R.txt" ]; then   # the library has (or sees) resources: its code uses <package>.R
    pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done < <(read_list "$TARGET/aar-main.txt")

while read -r aar; do
  [ -n "${in_main[$aar]:-}" ] && continue
  extract "$aar" "$TARGET/test-classes"
done < <(read_list "$TARGET/aar-test.txt")

rm -rf "$GEN"; mkdir -p "$GEN"
app_pkg=$(tr '\n' ' ' < "$MANIFEST" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
extra=$(printf '%s\n' "${pkgs[@]}" | awk -v app="$app_pkg" 'NF && $0 != app && !seen[$0]++' | paste -sd: -)

args=(package -f -m --auto-add-overlay --no-version-vectors
      -M "$MANIFEST" -I "$FRAMEWORK_RES" -J "$GEN" -F "$APK")
[ -d src/main/res ] && args+=(-S src/main/res)
args+=("${resdirs[@]}")
[ -d src/main/assets ] && args+=(-A src/main/assets)
args+=("${assetdirs[@]}")
[ -n "$extra" ] && args+=(--extra-packages "$extra")
printf '%q ' "$AAPT" "${args[@]}" > "$TARGET/aapt-command.txt"; echo >> "$TARGET/aapt-command.txt"
"$AAPT" "${args[@]}"
echo "[android-aars] ${#in_main[@]} main AARs; R.java for $(find "$GEN" -name R.java | wc -l) packages; $APK written"
