#!/usr/bin/env bash
# Run by Maven (generate-sources) after dependency:copy-dependencies put every AAR in TARGET/aar-files:
# unpacks the AARs, merges their classes into TARGET/aar-classes and links the library's res/ with every
# AAR's res/ in one aapt call (R.java for each package, and TARGET/resources.ap_ for Robolectric).
# Usage: android-res.sh SRC_MAIN TARGET FRAMEWORK_RES_APK
set -euo pipefail
main=$1 target=$2 framework=$3

command -v aapt >/dev/null || { echo "android-res.sh: aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "android-res.sh: $framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

aars=$target/aar classes=$target/aar-classes gen=$target/generated-sources/r apk=$target/resources.ap_
rm -rf "$aars" "$classes" "$gen"
mkdir -p "$aars" "$classes" "$gen"

args=(-S "$main/res")          # on a clash the first -S wins: the library's own resources first
assets=()
[ -d "$main/assets" ] && assets+=(-A "$main/assets")
packages=()
for aar in $(cd "$target/aar-files" && ls *.aar | LC_ALL=C sort); do
  dir=$aars/${aar%.aar}
  extract "$target/aar-files/$aar" "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && extract "$jar" "$classes"
  done
  if [ -d "$dir/res" ]; then
    # what aapt2 accepts and aapt 1 rejects, rewritten to what aapt 1 reads:
    #   <id name="x"/>                         -> <item type="id" name="x"/>
    #   <attr format="float" name="android:y"/> -> <attr name="android:y"/>  (format on a framework attr)
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    #   "@id/x" forward references in layouts etc.       -> "@+id/x"
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
    args+=(-S "$dir/res")
  fi
  [ -n "$(ls -A "$dir/assets" 2>/dev/null)" ] && assets+=(-A "$dir/assets")
  # an R class for each AAR whose code refers to resources (non-empty R.txt)
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# copy-dependencies never removes a file: drop the copies so a changed version leaves no stale AAR
rm -rf "$target/aar-files"

args+=("${assets[@]}")
[ ${#packages[@]} -gt 0 ] && args+=(--extra-packages "$(IFS=:; echo "${packages[*]}")")

cmd=(aapt package -f -m --auto-add-overlay
  -M "$main/AndroidManifest.xml"
  -I "$framework"
  -J "$gen" -F "$apk"
  "${args[@]}")
"${cmd[@]}" || { echo "android-res.sh: failed: ${cmd[*]}" >&2; exit 1; }
