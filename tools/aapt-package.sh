#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml for the variables).
#  1. unpacks each copied AAR (target/aars/*.aar, target/aars-test/*.aar) into a folder of its name;
#  2. extracts classes.jar and libs/*.jar of main AARs into target/classes, of test-only AARs
#     into target/test-classes (Maven puts no AAR on a class path);
#  3. runs Debian's aapt (10.0.0+r36) once over the app res dirs (first = highest priority) and
#     every main AAR's res dir, writing R.java for the manifest package, for EXTRA_PACKAGES and
#     for every AAR package that has an R.txt, plus the resource apk Robolectric loads.
set -euo pipefail
: "${JAR:=jar}"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_APK" ] || { echo "$FRAMEWORK_APK missing: apt-get install -y android-framework-res" >&2; exit 1; }

unpack_aars() { # dir-with-aars classes-dest
  local src=$1 dest=$2 aar d j
  mkdir -p "$dest"
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && "$JAR" xf "$aar")
    # aapt 1 vs. AGP-4+ AAR values: rewrite <id name=".."/> as <item type="id" .../> and drop
    # format="..." from <attr name="android:..."> re-declarations (aapt 1 rejects both)
    if compgen -G "$d/res/values*/*.xml" >/dev/null; then
      sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
                -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
                "$d"/res/values*/*.xml
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$dest" && "$JAR" xf "$j")
    done
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}
unpack_aars "$AARS_DIR" "$CLASSES_DIR"
[ -d "${AARS_TEST_DIR:-}" ] && unpack_aars "$AARS_TEST_DIR" "$TEST_CLASSES_DIR"

args=(package -f -m --auto-add-overlay --no-crunch --no-version-vectors
      -M "$MANIFEST" -I "$FRAMEWORK_APK" -J "$GEN_DIR" -F "$OUT_APK")
[ -d "${ASSETS_DIR:-}" ] && args+=(-A "$ASSETS_DIR")
IFS=: read -ra own_res <<<"$RES_DIRS"
for r in "${own_res[@]}"; do [ -d "$r" ] && args+=(-S "$r"); done

pkgs=${EXTRA_PACKAGES:-}
for d in "$AARS_DIR"/*/; do
  d=${d%/}
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="${pkgs:+$pkgs:}$p"
  fi
done
[ -n "$pkgs" ] && args+=(--extra-packages "$pkgs")
rm -rf "$GEN_DIR"; mkdir -p "$GEN_DIR" "$(dirname "$OUT_APK")"
echo "aapt ${args[*]}"
aapt "${args[@]}"
