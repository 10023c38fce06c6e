#!/usr/bin/env bash
# Run by Maven: AAR classes into target/classes, all res linked by aapt.
set -euo pipefail
t=target
extract() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$OLDPWD/$1"); fi
}
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/generated-sources/r
args=(-S src/main/res) packages=()
for aar in $(cd $t/aar-files && ls *.aar | LC_ALL=C sort); do
  dir=$t/aar/${aar%.aar}
  extract $t/aar-files/$aar $dir
  for jar in $dir/classes.jar $dir/libs/*.jar; do
    [ -f $jar ] && extract $jar $t/classes
  done
  if [ -d $dir/res ]; then
    # rewrite what aapt 1 rejects: <id name=..>, a format on an android: attr, "@id/" forward references
    find $dir/res -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's#</id>#</item>#g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find $dir/res -name '*.xml' -not -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    args+=(-S $dir/res)
  fi
  [ -s $dir/R.txt ] && packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -n 1))
done
rm -rf $t/aar-files
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  "${args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")"
