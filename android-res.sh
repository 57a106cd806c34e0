#!/usr/bin/env bash
# Android resource + AAR step for a plain-Maven build (run by exec-maven-plugin in generate-sources).
#
#   android-res.sh TARGET_DIR MANIFEST APP_RES_DIR FRAMEWORK_RES_APK [EXTRA_R_PACKAGES]
#
# EXTRA_R_PACKAGES: ':'-separated packages that the app's own code imports R from, besides the manifest's
#
# Inputs made earlier in the build by maven-dependency-plugin:build-classpath:
#   TARGET_DIR/android/aars-main.txt  ':'-separated AAR files, scopes compile+runtime, Maven's order
#   TARGET_DIR/android/aars-all.txt   the same for all scopes (test-only AARs = all - main)
# Does:
#   1. unzips every AAR into TARGET_DIR/android/aar/<group>.<artifact>-<version>/
#   2. unzips each main AAR's classes.jar (and libs/*.jar) into TARGET_DIR/classes, and each
#      test-only AAR's into TARGET_DIR/test-classes: Maven never puts an AAR on a class path,
#      but javac, kotlinc and surefire all see the output directories.
#   3. runs Debian's aapt over the app's res + every AAR's res (app first, so it wins), against
#      the API 29 framework-res.apk, writing
#        TARGET_DIR/generated-sources/r/**/R.java  (app package + --extra-packages for each AAR)
#        TARGET_DIR/android/resources.ap_          (resources.arsc + compiled XML, for Robolectric)
set -euo pipefail

target=$1
manifest=$2
app_res=$3
framework=$4
own_extra=${5:-}

work="$target/android"
aar_dir="$work/aar"
r_dir="$target/generated-sources/r"
classes="$target/classes"
test_classes="$target/test-classes"
mkdir -p "$aar_dir" "$r_dir" "$classes" "$test_classes"

# Debian packages (amd64 and arm64 alike): aapt, android-framework-res (API 29, arch all).
# Installed here when missing and we are root, so a clean machine needs only `mvn test`.
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "android-res.sh: installing aapt android-framework-res" >&2
    export DEBIAN_FRONTEND=noninteractive
    apt-get install -y -q aapt android-framework-res >&2 ||
      { apt-get update -q >&2 && apt-get install -y -q aapt android-framework-res >&2; }
  fi
fi
command -v aapt >/dev/null || {
  echo "android-res.sh: aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || {
  echo "android-res.sh: $framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

# android:X attrs that framework-res.apk (API 29) has. An AAR's declare-styleable that names an
# android: attr missing there (androidx.core 1.7+: ColorStateListItem has android:lStar, API 31) makes
# aapt fail with "unable to find attribute android:X". fix_res renames such an entry to a local attr
# "android_X": aapt then still emits the same R field (R.styleable.<Styleable>_android_X) that the
# library's compiled classes read, at its own index, and that slot simply never has a value.
fw_attrs="$work/framework-attrs.txt"
if [ ! -s "$fw_attrs" ] || [ "$framework" -nt "$fw_attrs" ]; then
  aapt dump resources "$framework" |
    sed -n 's#^ *spec resource 0x[0-9a-fA-F]* android:attr/\([^:]*\):.*#\1#p' | sort -u > "$fw_attrs"
fi

# unzip ZIP DEST [exclude-pattern]: unzip if there, else python3, else the JDK's jar tool
unzip_to() {
  local zip=$1 dest=$2 exclude=${3:-}
  mkdir -p "$dest"
  if command -v unzip >/dev/null; then
    if [ -n "$exclude" ] && unzip -Z1 "$zip" | grep -qxF "$exclude"; then unzip -q -o "$zip" -d "$dest" -x "$exclude"; else unzip -q -o "$zip" -d "$dest"; fi
  elif command -v python3 >/dev/null; then
    python3 - "$zip" "$dest" "$exclude" <<'PY'
import sys, zipfile, fnmatch
z, d, ex = sys.argv[1], sys.argv[2], sys.argv[3]
with zipfile.ZipFile(z) as f:
    f.extractall(d, [n for n in f.namelist() if not (ex and fnmatch.fnmatch(n, ex))])
PY
  else
    (cd "$dest" && jar xf "$(readlink -f "$zip")")
    [ -z "$exclude" ] || rm -f "$dest/$exclude"
  fi
}

# name for an AAR path .../<group...>/<artifact>/<version>/<artifact>-<version>.aar
aar_name() {
  local f=$1 v a g
  v=$(dirname "$f"); a=$(dirname "$v"); g=$(dirname "$a")
  echo "$(basename "$g").$(basename "$f" .aar)"
}

# aapt2-era idioms in AARs' merged values.xml that the old aapt rejects:
#   <id name="x"/>                                   -> <item type="id" name="x"/>  ("Found tag id where item is expected")
#   <attr format="float" name="android:alpha"/> in a  -> <attr name="android:alpha"/> ("Attribute android:alpha has
#   declare-styleable (re-declares a framework attr)                                    already been defined")
#   <dimen name="x">30%</dimen>                         -> <item type="dimen" format="fraction"> ("Fraction types not allowed")
#   "@id/x" in a layout before x is declared          -> "@+id/x"  ("No resource found that matches the given name")
fix_res() {
  local res=$1
  [ -d "$res" ] || return 0
  # resource dirs for API levels above framework-res.apk's (29) reference attrs/colors it lacks: drop them
  find "$res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
    -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
  find "$res" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i \
    -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
    -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  find "$res" -name '*.xml' -type f -not -path '*/values*/*' -print0 | xargs -0 -r sed -i \
    -e 's#"@id/#"@+id/#g'
  # aapt2 macros (material 1.9+): <macro name="m">value</macro> is compile-time only (no R field, not in
  # resources.arsc), so expand each @macro/m in place and drop the definitions ("Found tag macro")
  local sedf="$res/../macros.sed"
  find "$res" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r grep -ho '<macro name="[^"]*">[^<]*</macro>' |
    sed 's#<macro name="\([^"]*\)">\([^<]*\)</macro>#\1\t\2#' |
    while IFS=$'\t' read -r n v; do
      printf 's|@macro/%s\\b|%s|g\n' "$n" "$(printf '%s' "$v" | sed 's/[\\&|]/\\&/g')"
    done > "$sedf" || true
  if [ -s "$sedf" ]; then
    echo "android-res.sh: $(basename "$(dirname "$res")"): expanding $(wc -l < "$sedf") aapt2 macros" >&2
    find "$res" -name '*.xml' -type f -print0 | xargs -0 -r sed -i -f "$sedf" -e '/^[[:space:]]*<macro name=.*<\/macro>[[:space:]]*$/d'
  fi
  # declare-styleable entries for android: attrs newer than framework-res.apk -> local attr android_X
  local a
  for a in $(find "$res" -path '*/values*/*.xml' -type f -print0 |
             xargs -0 -r grep -ho '<attr name="android:[A-Za-z0-9_]*"' | sed 's#.*android:\([^"]*\)"#\1#' | sort -u |
             comm -23 - "$fw_attrs"); do
    echo "android-res.sh: $(basename "$(dirname "$res")"): android:$a is not in $(basename "$framework"); styleable entry -> local attr android_$a" >&2
    find "$res" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i \
      -e "s#<attr name=\"android:$a\"[[:space:]]*/>#<attr name=\"android_$a\" format=\"$(attr_format "$a")\"/>#g"
  done
}

# format for a renamed framework attr (only used for its declaration; nothing sets it)
attr_format() {
  case $1 in
    lStar) echo float ;;
    *) echo "reference|string|integer|boolean|color|float|dimension|fraction" ;;
  esac
}

read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }

mapfile -t main_aars < <(read_list "$work/aars-main.txt")
mapfile -t all_aars < <(read_list "$work/aars-all.txt")

res_args=(-S "$app_res")
extra_pkgs=()
for aar in "${main_aars[@]}"; do
  name=$(aar_name "$aar")
  dir="$aar_dir/$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; unzip_to "$aar" "$dir"; fix_res "$dir/res"; touch "$dir/.unpacked"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip_to "$jar" "$classes" 'META-INF/MANIFEST.MF'
  done
  # resources: a library with res/ (or a non-empty R.txt) needs its own R class at run time
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if { [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; } || [ -s "$dir/R.txt" ]; then
    pkg=$(grep -o '[[:space:]]package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | sed 's/.*="\(.*\)"/\1/')
    [ -n "$pkg" ] && extra_pkgs+=("$pkg")
  fi
done

# test-only AARs (e.g. androidx.test:monitor that Robolectric brings): classes only, into test-classes
for aar in "${all_aars[@]}"; do
  case " ${main_aars[*]} " in *" $aar "*) continue ;; esac
  name=$(aar_name "$aar")
  dir="$aar_dir/$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; unzip_to "$aar" "$dir"; touch "$dir/.unpacked"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip_to "$jar" "$test_classes" 'META-INF/MANIFEST.MF'
  done
done

# the app's own package must not be repeated in --extra-packages
app_pkg=$(grep -o '[[:space:]]package="[^"]*"' "$manifest" | head -1 | sed 's/.*="\(.*\)"/\1/')
extra=$(printf '%s\n' "${extra_pkgs[@]}" ${own_extra//:/ } | grep -vxF "$app_pkg" | sort -u | paste -sd: -)

rm -rf "$r_dir"; mkdir -p "$r_dir"
echo "android-res.sh: aapt over $(( ${#res_args[@]} / 2 )) res dirs, R for $app_pkg + ${extra//:/ }"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -I "$framework" \
  "${res_args[@]}" \
  -J "$r_dir" \
  $( [ -d "$(dirname "$app_res")/assets" ] && echo -A "$(dirname "$app_res")/assets" ) \
  -F "$work/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
