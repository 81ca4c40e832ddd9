#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project directory. Needs: unzip, aapt.
#   $1 = file with the ordered AAR paths (written by dependency:build-classpath, ':'-separated)
#   $2 = aapt -I platform: a dir holding resources.arsc + AndroidManifest.xml, or a framework-res.apk
#   $3 = package that gets an aapt-generated R with all resources (the hand-written R classes stay)
#   $4 = optional ':'-separated packages that get a copy of that R (aapt --extra-packages)
# Makes: AAR classes.jar + libs/*.jar -> target/classes;  AAR res + src/main/res -> aapt -> target/resources.ap_;
#        R.java for $3 and one per AAR package;  target/test-classes/com/android/tools/test_config.properties.
set -euo pipefail
for t in aapt unzip; do command -v $t >/dev/null || { echo "aar.sh: '$t' missing: apt-get install -y aapt unzip" >&2; exit 1; }; done
LIST=$1 PLATFORM=$2 RPKG=$3 EXTRA=${4:-}
T=target A=target/aar GEN=target/generated-sources/aapt
AARS=$(tr ':' ' ' < "$LIST")
if ! cmp -s "$LIST" "$A/.list"; then            # unpack only when the AAR list changed
  rm -rf "$A" && mkdir -p "$A/.rtxt" "$T/classes"
  for aar in $AARS; do
    d=$A/$(basename "$aar" .aar)
    X=(-x)                                        # skip native parts (react-android: ~470 MB prefab/ + jni/)
    for p in 'jni/*' 'prefab/*'; do if unzip -Z1 "$aar" "$p" >/dev/null 2>&1; then X+=("$p"); fi; done
    if [ ${#X[@]} -eq 1 ]; then X=(); fi
    unzip -qq -o "$aar" "${X[@]}" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if unzip -Z1 "$j" >/dev/null 2>&1; then unzip -qq -o "$j" -d "$T/classes"; fi
    done
    if [ -d "$d/res" ]; then                      # aapt2-only syntax -> aapt1 syntax
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      cat "$d"/res/values*/*.xml 2>/dev/null | grep -o '<macro name="[^"]*">[^<]*</macro>' \
        | sed -E 's~<macro name="([^"]*)">([^<]*)</macro>~s#@macro/\1([^A-Za-z0-9_.]|$)#\2\\1#g~' >> "$A/.macros" || true
    fi
    if [ -s "$d/R.txt" ]; then                    # collect each AAR's symbols under its package
      cat "$d/R.txt" >> "$A/.rtxt/$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
  if [ -s "$A/.macros" ]; then                    # aapt2 <macro>: inline values (2 passes), drop definitions
    { echo '/@macro\//{'; cat "$A/.macros" "$A/.macros"; echo '}'; echo '/<macro name=/d'; } > "$A/.macros.sed"
    grep -rl -e '@macro/' -e '<macro ' "$A"/*/res | xargs sed -i -E -f "$A/.macros.sed"
  fi
  cp "$LIST" "$A/.list"
fi
RES=(-S src/main/res)
rm -rf "$T/merged-assets" "$GEN" && mkdir -p "$T/merged-assets" "$GEN"
cp -r src/main/assets/. "$T/merged-assets/" 2>/dev/null || true
for aar in $AARS; do
  d=$A/$(basename "$aar" .aar)
  if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$T/merged-assets/"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -A "$T/merged-assets" \
  -I "$PLATFORM" --custom-package "$RPKG" ${EXTRA:+--extra-packages "$EXTRA"} -J "$GEN" --output-text-symbols "$T" -F "$T/resources.ap_"
for f in "$A"/.rtxt/*; do                         # small R.java per AAR package: its symbols, final ids
  pkg=$(basename "$f"); [ "$pkg" = "$RPKG" ] && continue
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR==NR { v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2" "$3]=v; typ[$2" "$3]=$1; next }
    ($2" "$3) in val && !seen[$2" "$3]++ { body[$2]=body[$2] "    public static final " typ[$2" "$3] " " $3 " = " val[$2" "$3] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}" }' "$T/R.txt" "$f" > "$GEN/${pkg//.//}/R.java"
done
mkdir -p "$T/test-classes/com/android/tools"      # Robolectric reads the binary resources through this
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/merged-assets
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
EOF
echo "aar.sh: $(echo $AARS | wc -w) AARs, $(( ${#RES[@]} / 2 )) res dirs, $(ls "$A/.rtxt" | wc -l) AAR R packages"
