#!/usr/bin/env bash
# Android resource step for the Maven build (called by exec-maven-plugin in generate-sources).
#  1. unzips every AAR that Maven resolved (lists written by dependency:build-classpath, in Maven's order)
#     and puts its classes.jar (+ libs/*.jar) into target/classes (main AARs) or target/test-classes (test AARs);
#  2. rewrites the few aapt2-only constructs in the AARs' res/ so that aapt1 (Debian, Android 10) accepts them;
#  3. runs aapt over the app's res + every AAR's res: R.java for the app package, every library package and
#     the extra app R packages -> target/generated-sources/r; binary resources -> target/resources.ap_;
#  4. writes com/android/tools/test_config.properties (how Robolectric finds the binary resources);
set -euo pipefail
BASE=${1:?basedir}; TARGET=${2:?target dir}; EXTRA_R=${3:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
API_MAX=29                                   # framework-res.apk is Android 10 (API 29)
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "android-prep: needs Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1; }

AARS=$TARGET/aars; GEN=$TARGET/generated-sources/r; CFG=$TARGET/test-classes/com/android/tools
STAMP=$TARGET/android-prep.stamp
KEY="$(cat "$TARGET/aars-main.txt" "$TARGET/aars-test.txt" 2>/dev/null) $EXTRA_R $FRAMEWORK"
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$KEY" ] && [ -f "$TARGET/resources.ap_" ] && [ -f "$CFG/test_config.properties" ] \
   && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/assets" "$BASE/src/main/AndroidManifest.xml" "$0" -newer "$STAMP" 2>/dev/null | head -n1)" ]; then
  echo "android-prep: up to date"; exit 0
fi
rm -rf "$AARS" "$GEN" "$STAMP"; mkdir -p "$AARS" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

unpack() {  # $1 = list file (':'-separated AAR paths), $2 = class output dir; fills RES_ARGS PKGS ASSET_DIRS
  local list=$1 out=$2 aar name dir
  [ -s "$list" ] || return 0
  IFS=: read -r -a files < "$list" || true
  for aar in "${files[@]}"; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$AARS/$name
    case "$aar" in */com/android/support/*) classes_only=1;; *) classes_only=0;; esac
    if [ -d "$dir" ]; then dir=$AARS/$name-$(echo "$aar" | md5sum | cut -c1-6); fi  # same artifactId-version, 2 groups
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    # keep META-INF/*.kotlin_module: kotlinc needs them to see top-level functions (lifecycleScope, ...)
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out"; fi
    for j in "$dir"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi; done
    [ "$out" = "$TARGET/classes" ] && [ $classes_only = 0 ] || continue   # support-compat: classes for ARouter only
    # the library's R package: only where its code references an R class (non-empty R.txt)
    if [ -s "$dir/R.txt" ]; then
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      normalize "$dir/res"; RES_ARGS+=(-S "$dir/res")
    fi
    if [ -d "$dir/assets" ]; then ASSET_DIRS+=("$dir/assets"); fi
  done
}

normalize() {  # aapt2-only syntax in AAR res -> aapt1 syntax (same meaning)
  local res=$1 d v
  for d in "$res"/*-v[0-9]*; do                       # qualifiers newer than framework-res (e.g. values-v31)
    [ -d "$d" ] || continue; v=${d##*-v}
    [[ $v =~ ^[0-9]+$ ]] && [ "$v" -gt "$API_MAX" ] && rm -rf "$d"
  done
  find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
  find "$res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +   # forward id references
}

RES_ARGS=(); PKGS=(); ASSET_DIRS=()
unpack "$TARGET/aars-main.txt" "$TARGET/classes"
unpack "$TARGET/aars-test.txt" "$TARGET/test-classes"

if [ -n "$EXTRA_R" ]; then PKGS+=(${EXTRA_R//[:,]/ }); fi
EXTRA=$(printf '%s\n' "${PKGS[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)

APP_RES=(); if [ -d "$BASE/src/main/res" ]; then APP_RES=(-S "$BASE/src/main/res"); fi
# assets: the AARs' and the app's merged into one folder, the app's files win (aapt1 also takes several -A,
# first wins, with a warning per clash)
if [ -d "$BASE/src/main/assets" ]; then ASSET_DIRS+=("$BASE/src/main/assets"); fi
ASSETS=(); rm -rf "$TARGET/merged-assets"
if [ ${#ASSET_DIRS[@]} -gt 0 ]; then
  mkdir -p "$TARGET/merged-assets"; for a in "${ASSET_DIRS[@]}"; do cp -R "$a/." "$TARGET/merged-assets/"; done
  ASSETS=(-A "$TARGET/merged-assets")
fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${APP_RES[@]}" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$GEN" -F "$TARGET/resources.ap_" --output-text-symbols "$TARGET"

mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
PROPS
printf '%s' "$KEY" > "$STAMP"
echo "android-prep: $(printf '%s\n' "${PKGS[@]}" | grep -c .) R packages, $((${#RES_ARGS[@]}/2)) AAR res dirs -> $TARGET/resources.ap_"
