#!/usr/bin/env bash
# Runs from Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied the AAR dependencies to target/aars/{main,test}/*.aar.
#  1. unpacks each AAR, puts its classes.jar (+ libs/*.jar) into target/classes (main)
#     or target/test-classes (test scope) so that javac, kotlinc and surefire see them;
#  2. runs Debian's aapt (API 29 framework-res) over src/main/res + the AARs' res folders
#     -> target/resources.ap_ (binary resources for Robolectric) and R.java for the app
#        and for every library package that has an R.txt.
# Usage: android-prep.sh <project basedir> <app package>
# Needs Debian's aapt, android-framework-res and unzip; .ci/run installs them.
set -euo pipefail

BASE=$(cd "${1:-.}" && pwd)
APP_PKG=${2:-com.braritia}
T="$BASE/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ] || ! command -v unzip >/dev/null; then
  echo "android-prep: needs Debian's aapt, android-framework-res and unzip (.ci/run installs them)" >&2
  exit 1
fi

# ---------- 1. unpack AARs, classes onto the class path ----------
for scope in main test; do
  if [ "$scope" = main ]; then dest="$T/classes"; else dest="$T/test-classes"; fi
  mkdir -p "$dest"
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d="${aar%.aar}"
    if [ -f "$d/.stamp" ] && [ "$d/.stamp" -nt "$aar" ] && [ "$dest/.aar-stamp" -nt "$aar" ]; then continue; fi
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      # exit code 11 = "an excluded name matched nothing": fine
      unzip -qqo "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' \
        'module-info.class' 'META-INF/versions/*' >/dev/null 2>&1 || [ $? = 11 ]
    done
    touch "$d/.stamp"
  done
  touch "$dest/.aar-stamp"
done

# ---------- 2. aapt ----------
RES_ARGS=(-S "$BASE/src/main/res")
EXTRA_PKGS=()
PATCHED="$T/aars/res-patched"
rm -rf "$PATCHED"; mkdir -p "$PATCHED"
# appcompat first (higher priority than what it depends on), then the rest
for d in "$T/aars/main/androidx.appcompat.appcompat" $(ls -d "$T"/aars/main/*/ | sed 's#/$##' | grep -v '/androidx.appcompat.appcompat$'); do
  [ -d "$d" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then EXTRA_PKGS+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
    res="$d/res"
    # aapt (v1) vs. newer AAR res (made for aapt2):
    #  - androidx.core >= 1.7 declares <attr name="android:lStar"/> (API 31) in styleable ColorStateListItem;
    #    API 29 framework-res doesn't know it. Replace it by a local attr whose R field name is the same
    #    (ColorStateListItem_android_lStar), so core's compiled code still links.
    #  - <id name="x"/> is aapt2-only shorthand: rewrite as <item type="id" name="x"/>.
    if grep -rqsE 'android:lStar|<id ' "$res"; then
      p="$PATCHED/$(basename "$d")"; cp -r "$res" "$p"
      grep -rlE 'android:lStar|<id ' "$p" | xargs sed -i -E \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
        -e 's#<id ([^>]*)/>#<item type="id" \1/>#g'
      res="$p"
    fi
    RES_ARGS+=(-S "$res")
  fi
done

GEN="$T/generated-sources/r"
APK="$T/resources.ap_"
# up to date? (no res/manifest/AAR newer than the last aapt output)
if [ -f "$APK" ] && [ -d "$GEN" ] && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$T/aars/main" \
      -newer "$APK" -print -quit)" ]; then
  exit 0
fi
rm -rf "$GEN"; mkdir -p "$GEN"
IFS=: ; EXTRA="${EXTRA_PKGS[*]}"; unset IFS

CMD=(aapt package -f -m --auto-add-overlay --no-version-vectors
  -M "$BASE/src/main/AndroidManifest.xml"
  -I "$FRAMEWORK"
  "${RES_ARGS[@]}"
  --extra-packages "$EXTRA"
  -J "$GEN"
  -F "$APK.tmp")
"${CMD[@]}"
mv -f "$APK.tmp" "$APK"
