#!/usr/bin/env bash
# Run by exec-maven-plugin at generate-sources:
#   aapt.sh <project.build.directory> <java.home> <extra R packages, colon-separated>
# Before it, dependency:copy-dependencies put every AAR in <build>/aar/<scope>/ (Maven can't unpack or classpath AARs).
#  1. classes.jar of each AAR -> <build>/classes (compile scope) or <build>/test-classes (test scope)
#  2. app res + AAR res -> Debian aapt -> R.java (app package + extra packages + every AAR's package)
#     and <build>/resources.ap_, the resource apk that Robolectric loads (test_config.properties)
set -euo pipefail
T=$1 JAR=$2/bin/jar PKGS=$3
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
x() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi; }
GEN=$T/generated-sources/r X=$T/aar-x
rm -rf "$GEN" "$X"; mkdir -p "$GEN"
RES=(-S src/main/res) ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
for f in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$f")") d=$X/$(basename "$f" .aar)
  x "$f" "$d"
  if [ "$scope" = test ]; then x "$d/classes.jar" "$T/test-classes"; continue; fi
  x "$d/classes.jar" "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" --extra-packages "$PKGS" -F "$T/resources.ap_"
