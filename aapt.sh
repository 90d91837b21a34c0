#!/usr/bin/env bash
# Called by the build (pom.xml): unpacks each AAR in $1/aar-files into $1/aars/<name>, then has
# Debian's aapt write R.java into $2 for the app and for each AAR whose R.txt is not empty, and the
# resources into $1/resources.ap_ for Robolectric.
set -e
target=$(realpath "$1")
res=()
pkgs=''
for f in "$target"/aar-files/*.aar; do
  d=$target/aars/$(basename "$f" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs=$pkgs${pkgs:+:}$p
  fi
done
mkdir -p "$2"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_" -J "$2" --extra-packages "$pkgs"
