#!/usr/bin/env bash
# Called by the pom in generate-sources, after the AARs are copied to target/aar and target/aar-test.
# Unpacks each AAR, builds the libraries' R classes and the resource table (target/dominance.ap_,
# which Robolectric loads) with Debian's aapt, and unpacks the AARs' classes onto the class paths.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/target"
for aar in aar*/*/*.aar; do
  d=$(dirname "$aar")/x
  [ -d "$d" ] && continue
  unzip -qo "$aar" -d "$d"
  # aapt v1 takes no <id> tags, and framework-res here lacks core's android:lStar.
  find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' -e '/<attr name="android:lStar"/d' {} +
done
res=() packages=()
for d in aar/*/x; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
rm -rf generated-sources/aapt && mkdir -p generated-sources/aapt
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/aapt -F dominance.ap_
# The app keeps its own R.java.
rm -f generated-sources/aapt/cz/selnetix/dominance/R.java
for jar in aar/*/x/classes.jar aar/*/x/libs/*.jar; do unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d classes; done
for jar in aar-test/*/x/classes.jar aar-test/*/x/libs/*.jar; do unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d test-classes; done
