#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:
#   bash build/android-prep.sh <basedir> <target> <compiled-folders list | ALL>
# (a line "-path" of the list leaves that folder or file, listed above it, out)
#  1. hard-links the folders of src/main/java that the build compiles into target/compiled-src
#     (ALL: the whole of src/main/java); the Kotlin compiler does not follow symbolic links;
#  2. unpacks each AAR copied by maven-dependency-plugin and explodes its classes into
#     target/classes (test-only AARs into target/test-classes);
#  3. writes the build's manifest target/AndroidManifest.xml (the mother build's launcher is the
#     conference list), then runs Debian's aapt once: the R classes of the app and of every
#     library package, and the resource apk target/app-res.apk that Robolectric loads (same ids
#     in both);
#  4. writes the app's BuildConfig from the environment that the pom sets.
set -euo pipefail
BASEDIR="$1"; TARGET="$2"; FOLDERS="$3"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAR_DIR="$TARGET/aar"
GEN="$TARGET/generated-sources/r"
APK="$TARGET/app-res.apk"
SRC="$TARGET/compiled-src"
# R packages that the sources import besides the manifest's (com.galrivo.android.{map,location}.R
# are written in the tree)
APP_R_PACKAGES="com.meetingapplication.play:us.elrotro.conferenceappdemo:com.wafel.skald:com.estimote.mustard:com.galrivo.android.fragments:com.galrivo.android.common.themes"

# ---- 1. sources ----------------------------------------------------------------------
rm -rf "$SRC"
if [ "$FOLDERS" = ALL ]; then
  cp -al "$BASEDIR/src/main/java" "$SRC"
else
  mkdir -p "$SRC"
  grep -v '^\s*\(#\|$\)' "$FOLDERS" | while read -r folder; do
    if [ "${folder#-}" != "$folder" ]; then       # "-path": leave this folder or file out
      rm -rf "${SRC:?}/${folder#-}"
    else
      mkdir -p "$(dirname "$SRC/$folder")"
      cp -al "$BASEDIR/src/main/java/$folder" "$SRC/$folder"
    fi
  done
fi

extract() { # extract <zip> <destdir> [entries...]
  local zip="$1" dest="$2"; shift 2
  mkdir -p "$dest"
  unzip -q -o "$zip" "$@" -d "$dest" 2>/dev/null || { [ $? -eq 11 ] || return 1; }  # 11 = no matching entries
}

# ---- 2. AARs -------------------------------------------------------------------------
rm -rf "$AAR_DIR"; mkdir -p "$AAR_DIR" "$TARGET/classes" "$TARGET/test-classes"
main_libs=()
for scope in main test; do
  [ -d "$TARGET/aar-files/$scope" ] || continue
  for aar in "$TARGET/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name="$(basename "$aar" .aar)"
    d="$AAR_DIR/$name"
    [ -d "$d" ] && continue            # already unpacked in the other scope
    extract "$aar" "$d" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt
    out="$TARGET/classes"; [ "$scope" = test ] && out="$TARGET/test-classes"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && extract "$j" "$out" -x 'META-INF/*'
    done
    [ "$scope" = main ] && main_libs+=("$d")
  done
done

# ---- 3. aapt -------------------------------------------------------------------------
rm -rf "$GEN"; mkdir -p "$GEN"
res_args=(-S "$BASEDIR/src/main/res")          # the app's res first: it wins over the libraries'
pkgs=("$APP_R_PACKAGES")
for d in "${main_libs[@]}"; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then pkgs+=("$pkg"); fi
done
assets=()
if [ -d "$BASEDIR/src/main/assets" ]; then assets=(-A "$BASEDIR/src/main/assets"); fi

# the manifest: in the mother build, the conference list (MotherActivity) is the launcher
MANIFEST="$TARGET/AndroidManifest.xml"
if [ "${IS_MOTHER:-false}" = true ]; then
  python3 - "$BASEDIR/src/main/AndroidManifest.xml" "$MANIFEST" <<'PY'
import re, sys
manifest = open(sys.argv[1]).read()
launcher = re.search(r'\n\s*<intent-filter>\s*<action android:name="android.intent.action.MAIN"/>\s*'
                     r'<category android:name="android.intent.category.LAUNCHER"/>\s*</intent-filter>', manifest).group(0)
manifest = manifest.replace(launcher, '', 1)
mother = '<activity android:name="us.elrotro.conferenceapp2.mother.MotherActivity" android:exported="true"/>'
manifest = manifest.replace(mother, mother[:-2] + '>' + launcher + '\n        </activity>', 1)
open(sys.argv[2], 'w').write(manifest)
PY
else
  cp "$BASEDIR/src/main/AndroidManifest.xml" "$MANIFEST"
fi

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" -F "$APK" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
echo "aapt: wrote $APK and $(find "$GEN" -name R.java | wc -l) R.java files"

# ---- 4. BuildConfig --------------------------------------------------------------------
mkdir -p "$GEN/us/elrotro/conferenceappdemo"
cat > "$GEN/us/elrotro/conferenceappdemo/BuildConfig.java" <<JAVA
package us.elrotro.conferenceappdemo;

public final class BuildConfig {
    public static final boolean IS_MOTHER = ${IS_MOTHER:-false};
    public static final boolean IS_DEDICATED_MOTHER = ${IS_DEDICATED_MOTHER:-false};
    public static final int MOTHER_APP_ID = ${MOTHER_APP_ID:-1};
    public static final boolean IN_PRODUCTION = ${IN_PRODUCTION:-false};
    public static final Boolean HIDE_BOARDING = ${HIDE_BOARDING:-false};
    public static final boolean IS_WHITE_LABEL = ${IS_WHITE_LABEL:-false};
    public static final boolean HIDE_RATING_IN_AGENDA = ${HIDE_RATING_IN_AGENDA:-false};
}
JAVA
