#!/bin/sh
# Run by Maven in generate-sources, after the aar libraries are copied to target/aar:
# unpacks them, puts their classes in target/classes, and links the resources with aapt2
# into target/resources.ap_, writing the R classes of Capacitor and the libraries.
set -e
T=target
CAP=node_modules/@capacitor/android/capacitor/src/main
R=$T/generated-sources/r
rm -rf $T/aar-unpacked $T/flat $R
mkdir -p $T/classes $T/flat $T/aar-unpacked $R
packages=
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    [ "$package" = androidx.viewpager ] || packages="$packages:$package"
    if [ -d "$dir/res" ]; then
        # Android 10's framework has no android:lStar
        [ -f "$dir/res/values/values.xml" ] && sed -i '/<attr name="android:lStar"\/>/d' "$dir/res/values/values.xml"
        aapt2 compile --dir "$dir/res" -o $T/flat/"$name".zip
    fi
done
aapt2 compile --dir $CAP/res -o $T/capacitor-res.zip
aapt2 compile --dir src/main/res -o $T/app-res.zip

# keep the ids of the R classes in src/main/java
find src/main/java -name R.java | xargs awk '
    /static final class/ { type = $5 }
    / int [A-Za-z0-9_]+ = 0x7f/ { name = $4; if (type == "style") gsub("_", ".", name)
        print "com.mironex.merchant.portal:" type "/" name " = " substr($6, 1, 10) }' > $T/stable-ids.txt

aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --auto-add-overlay --stable-ids $T/stable-ids.txt \
    $(for zip in $T/flat/*.zip; do echo -R $zip; done) -R $T/capacitor-res.zip -R $T/app-res.zip \
    -A $CAP/assets -A src/main/assets \
    --java $R --custom-package com.getcapacitor.android --extra-packages "${packages#:}"
