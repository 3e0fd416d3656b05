#!/usr/bin/env bash
# Build step, run by maven-antrun-plugin in generate-sources:
# 1. unpacks each AAR that maven-dependency-plugin copied to target/aar-files; its classes.jar and
#    libs/*.jar go into target/classes (so onto every class path), its res/ to aapt;
# 2. Debian's aapt makes R.java for com.andedu.teacher, for com.welnoto.ischool and for each AAR with
#    resources (one set of ids), and the resource APK that Robolectric loads, with src/main/assets.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/aars"
packages=com.welnoto.ischool
libres=()
support_aars="core-0.9.6.0 library-1.4.2"
for file in "$target"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  aar=$target/aars/$name
  [ -d "$aar" ] || unzip -q -o "$file" -d "$aar"
  if [ ! -f "$target/classes/META-INF/aars/$name" ]; then
    # AARs built on the old support library get the androidx names of what they use (tools/Jetify.java,
    # with the ASM jars the pom copies beside the build), in their classes and their layouts.
    if [[ " $support_aars " == *" $name "* && -f "$target/asm.jar" ]]; then
      java -cp "$target/asm.jar:$target/asm-commons.jar" "$base/tools/Jetify.java" "$aar/classes.jar" "$aar/classes-androidx.jar"
      mv "$aar/classes-androidx.jar" "$aar/classes.jar"
      if [ -d "$aar/res" ]; then
        { grep -rl 'android\.support\.' "$aar/res" || true; } | xargs -r sed -i \
          -e 's/android\.support\.v7\.widget\.RecyclerView/androidx.recyclerview.widget.RecyclerView/g' \
          -e 's/android\.support\.v7\.widget\./androidx.appcompat.widget./g'
      fi
    fi
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"
    done
    mkdir -p "$target/classes/META-INF/aars" && touch "$target/classes/META-INF/aars/$name"
  fi
  [ -d "$aar/res" ] || continue
  libres+=(-S "$aar/res")
  packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${libres[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -F "$target/resources.ap_"
