#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources), after maven-dependency-plugin has
# listed the files of all AAR dependencies, of every scope, in $AAR_LIST (path1:path2:...).
#  1. unpacks each AAR into $AAR_DIR/<n>-<name>/ and its classes.jar into target/classes,
#     which puts the AAR classes on the compile and test class paths
#  2. makes the AARs' res/ acceptable to aapt 1 (Debian's aapt 10 is stricter than aapt2)
#  3. compiles the app's res/ together with every AAR's res/ against framework-res.apk (API 29)
#     into the resource APK Robolectric loads, and R.java for the app package
#  4. writes R.java for each library package: the symbols of the library's R.txt with the
#     app's final ids (as the Android Gradle plugin does)
set -euo pipefail
trap 'echo "android-res.sh: failed at line $LINENO" >&2' ERR

AAR_LIST=$1       # target/aars.txt            (the .aar files in the local repository)
AAR_DIR=$2        # target/aar                 (unpacked AARs)
CLASSES_DIR=$3    # target/classes
GEN_DIR=$4        # target/generated-sources/r
APK=$5            # target/resources.apk
MANIFEST=$6       # src/main/AndroidManifest.xml
RES_DIR=$7        # src/main/res
ASSETS_DIR=$8     # src/main/assets            (need not exist)
AAPT=$9           # aapt
FRAMEWORK=${10}   # /usr/share/android-framework-res/framework-res.apk
JAR=${11}         # the JDK's jar tool, used when unzip is not installed

command -v "$AAPT" >/dev/null ||
  { echo "android-res.sh: $AAPT not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] ||
  { echo "android-res.sh: $FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # ZIP DIR
  local zip; zip=$(realpath "$1")
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$zip" -d "$2"; else (cd "$2" && "$JAR" xf "$zip"); fi
}

# R.java for PACKAGE: the symbols listed in the R.txt files given, valued from the app's R.txt
library_r() { # PACKAGE APP_R_TXT LIBRARY_R_TXT...
  local pkg=$1 app=$2; shift 2
  awk -v pkg="$pkg" '
    NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); value[$2 " " $3] = v; next }
    (($2 " " $3) in value) && !(($2 " " $3) in done) {
      done[$2 " " $3] = 1
      if (!($2 in body)) types[++n] = $2
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " value[$2 " " $3] ";\n"
    }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", types[i], body[types[i]]
      print "}"
    }' "$app" "$@"
}

# a different set of AARs than last time would leave stale classes in target/classes
if ! cmp -s "$AAR_LIST" "$AAR_DIR/aars.txt"; then rm -rf "$CLASSES_DIR"; fi
rm -rf "$AAR_DIR" "$GEN_DIR"
mkdir -p "$AAR_DIR" "$GEN_DIR" "$CLASSES_DIR" "$(dirname "$APK")"
cp "$AAR_LIST" "$AAR_DIR/aars.txt"
IFS=: read -r -a aars < "$AAR_LIST" || true     # (the file has no final newline)

res_args=(-S "$RES_DIR")      # aapt: the first -S wins, so the app overrides the libraries
declare -A r_txts=()          # library package -> its R.txt files

n=0
for aar in "${aars[@]}"; do
  n=$((n + 1))
  lib="$AAR_DIR/$n-$(basename "$aar" .aar)"
  extract "$aar" "$lib"

  if [ -f "$lib/classes.jar" ]; then
    extract "$lib/classes.jar" "$CLASSES_DIR"
    rm -f "$CLASSES_DIR/META-INF/MANIFEST.MF"
  fi

  if [ -d "$lib/res" ] && [ -n "$(find "$lib/res" -type f -print -quit)" ]; then
    # <id name="x"/>                        -> <item type="id" name="x"/>   (lifecycle, savedstate)
    # <attr format=".." name="android:x"/>  -> <attr name="android:x"/>     (constraintlayout 2.1+)
    # "@id/x" (forward reference in layout) -> "@+id/x"                     (material)
    find "$lib/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$lib/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$lib/res")
  fi

  # the package of the library's R class; an empty R.txt means the library uses no R
  [ -f "$lib/AndroidManifest.xml" ] || continue
  [ -f "$lib/R.txt" ] && [ ! -s "$lib/R.txt" ] && continue
  pkg=$(tr '\n' ' ' < "$lib/AndroidManifest.xml" | grep -o '<manifest[^>]*' | head -1 |
        grep -o '[[:space:]]package="[^"]*"' | cut -d'"' -f2 || true)
  [ -n "$pkg" ] || continue
  if [ -f "$lib/R.txt" ]; then r_txts[$pkg]+="$lib/R.txt"$'\n'; else r_txts[$pkg]+="ALL"$'\n'; fi
done

assets_args=()
[ -d "$ASSETS_DIR" ] && assets_args=(-A "$ASSETS_DIR")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" ${assets_args[@]+"${assets_args[@]}"} \
  -I "$FRAMEWORK" \
  -F "$APK" -J "$GEN_DIR" --output-text-symbols "$AAR_DIR" \
  --extra-packages pt.fenvenor.viewsminimal

for pkg in "${!r_txts[@]}"; do
  mapfile -t files < <(printf '%s' "${r_txts[$pkg]}" | sed "s#^ALL\$#$AAR_DIR/R.txt#")
  mkdir -p "$GEN_DIR/${pkg//.//}"
  library_r "$pkg" "$AAR_DIR/R.txt" "${files[@]}" > "$GEN_DIR/${pkg//.//}/R.java"
done

echo "android-res.sh: $(( ${#res_args[@]} / 2 )) res dirs -> $APK; R.java for the app and ${#r_txts[@]} library packages"
