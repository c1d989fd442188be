#!/usr/bin/env bash
# Android resources of one program, run by Maven (exec-maven-plugin, generate-sources):
#   android-res.sh <aapt|aapt2> <module dir> <target dir> <framework-res.apk>
# - unzips every AAR Maven copied (target/aars) and puts its classes on the class path
#   (target/classes; test-only AARs into target/test-classes);
# - links the program's res, the shared lib's res and every AAR's res into target/resources.apk
#   with Debian's aapt (v1) or aapt2, generating R for the program, the lib and every AAR package;
# - aapt2 (home): the program's R.java stays its only R, its ids are pinned and checked, and the
#   host resources home names by number (src/main/host-res, package 0x7f) are merged in;
# - writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
tool=$1 mod=$2 target=$3 fw=$4
here=$(cd "$(dirname "$0")" && pwd)
lib_res=$mod/../lib/src/main/res
lib_pkg=com.seldeno.next.common
manifest=$mod/src/main/AndroidManifest.xml
gen=$target/generated-sources/r
work=$target/android

if ! command -v aapt2 >/dev/null || [ ! -f "$fw" ]; then
  echo "android-res: installing Debian's aapt, aapt2 and android-framework-res"
  apt-get install -y -q aapt android-framework-res >/dev/null 2>&1 \
    || { apt-get update -q >/dev/null 2>&1 && apt-get install -y -q aapt android-framework-res >/dev/null; }
fi

mkdir -p "$work/aar" "$target/classes" "$target/test-classes" "$gen"
rm -rf "$gen"/*

# --- AARs -------------------------------------------------------------------------------
res_dirs=() pkgs=()
unpack() { # <aar> <classes dir>
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar); dir=$work/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; touch "$dir/.done"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  AAR_DIR=$dir
}
shopt -s nullglob
for aar in "$target"/aars/main/*.aar; do
  unpack "$aar" "$target/classes"
  if [ -d "$AAR_DIR/res" ] && [ -n "$(ls -A "$AAR_DIR/res")" ]; then
    res_dirs+=("$AAR_DIR/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$AAR_DIR/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
for aar in "$target"/aars/all/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

app_pkg=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
extra=$lib_pkg
for p in "${pkgs[@]}"; do extra="$extra:$p"; done
apk=$target/resources.apk
assets=()
[ -d "$mod/src/main/assets" ] && assets=(-A "$mod/src/main/assets")

# --- link -------------------------------------------------------------------------------
if [ "$tool" = aapt ]; then
  # aapt v1: the first -S wins, so the program comes first
  s=()
  [ -d "$mod/src/main/res" ] && s+=(-S "$mod/src/main/res")
  [ -d "$lib_res" ] && s+=(-S "$lib_res")
  for d in "${res_dirs[@]}"; do s+=(-S "$d"); done
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -I "$fw" \
    "${s[@]}" "${assets[@]}" -J "$gen" --extra-packages "$extra" -F "$apk"
else
  # aapt2: the last -R wins, so the program comes last
  r=() i=0
  for d in "${res_dirs[@]}" "$lib_res" "$mod/src/main/res"; do
    [ -d "$d" ] || continue
    i=$((i+1)); aapt2 compile --dir "$d" -o "$work/res$i.zip"; r+=(-R "$work/res$i.zip")
  done
  link() { aapt2 link --auto-add-overlay -I "$fw" --manifest "$manifest" "${r[@]}" "${assets[@]}" \
    --package-id 0x70 --allow-reserved-package-id "$@"; }
  # the ids R.java gives, as "type/name 0x..": pinned, and checked after linking
  rjava=$(find "$mod/src/main/java" -path "*/${app_pkg//.//}/R.java")
  awk '/static final class/ { t=$5 } /static final int / && t!="styleable" {
         n=$5; v=$7; sub(/;.*/, "", v); printf "%s/%s 0x%08x\n", t, n, v }' "$rjava" | sort > "$work/r-ids.txt"
  # a first link tells which resources exist: aapt2 writes a broken table when a pinned name
  # has no resource, or when two types share a type id, so pin only names that exist and give
  # each type R.java lacks a free type id of its own
  link -o "$work/probe.apk"
  aapt2 dump resources "$work/probe.apk" | awk '$1=="resource"{print $3}' | sort > "$work/names.txt"
  awk -v pkg="$app_pkg" '
    function hex(h,  i, v) { v=0; for (i=1; i<=length(h); i++) v=v*16+index("0123456789abcdef", substr(h,i,1))-1; return v }
    FNR==NR { split($1, a, "/"); id[$1]=$2; t=substr($2,5,2); tid[a[1]]=t; usedt[t]=1
              e=hex(substr($2,7,4)); if (e>=max[a[1]]) max[a[1]]=e+1; next }
    { split($1, a, "/"); ty=a[1]
      if ($1 in id) { print pkg ":" $1 " = " id[$1]; pin[ty]=1; next }
      if (ty in first) next; first[ty]=$1; order[++n]=ty }
    END { nt=12
      for (i=1; i<=n; i++) { ty=order[i]; if (ty in pin) continue
        if (ty in tid) { printf "%s:%s = 0x70%s%04x\n", pkg, first[ty], tid[ty], max[ty]; continue }
        while (sprintf("%02x", nt) in usedt) nt++
        printf "%s:%s = 0x70%02x0000\n", pkg, first[ty], nt++ } }' "$work/r-ids.txt" "$work/names.txt" > "$work/stable-ids.txt"
  link -o "$apk" --stable-ids "$work/stable-ids.txt" --java "$gen" --extra-packages "$extra"
  rm -f "$gen/${app_pkg//.//}/R.java"
  aapt2 dump resources "$apk" | awk '$1=="resource"{print $3" "$2}' | sort > "$work/linked.txt"
  bad=$(join "$work/r-ids.txt" "$work/linked.txt" | awk '$2!=$3')
  if [ -n "$bad" ]; then
    echo "android-res: resources linked with other ids than R.java gives (name R.java linked):"; echo "$bad"; exit 1
  fi
  # the host resources the code names by number (package 0x7f, ids pinned by public.xml):
  # a second table, merged into the same resource apk
  if [ -d "$mod/src/main/host-res" ]; then
    mkdir -p "$work/host-manifest"
    echo '<manifest package="com.seldeno.next"/>' > "$work/host-manifest/AndroidManifest.xml"
    aapt2 compile --dir "$mod/src/main/host-res" -o "$work/host.zip"
    aapt2 link -o "$work/host.apk" -I "$fw" --manifest "$work/host-manifest/AndroidManifest.xml" -R "$work/host.zip" --auto-add-overlay
    java "$here/ArscMerge.java" "$apk" "$work/host.apk" "$work/merged.apk"
    mv "$work/merged.apk" "$apk"
  fi
fi

# --- Robolectric ------------------------------------------------------------------------
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$app_pkg
EOF
