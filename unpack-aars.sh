#!/bin/bash
# Called by Maven (pom.xml), which puts no AAR on a class path: unpacks the classes of the AARs
# copied to target/aar into target/classes, and makes their R classes with Debian's aapt.
set -e
cd target
rm -rf aars r
mkdir -p aars r classes
res=()
packages=()
for aar in aar/*.aar; do
  dir=aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
# aapt 1 knows neither aapt2's <id name="x"/> nor android:lStar (API 31).
find aars -path '*/res/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
echo "<manifest package=\"${packages[0]}\"/>" > r/AndroidManifest.xml
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m -J r -M r/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" --auto-add-overlay --non-constant-id --extra-packages "$extra"
javac -nowarn -d classes $(find r -name R.java)
