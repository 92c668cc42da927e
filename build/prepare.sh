#!/bin/sh
# Run by Maven in generate-sources (arguments: java.home): puts the classes of the AARs that Maven
# copied to target/aar on the class path, makes R and target/resources.ap_ with Debian's aapt, points
# Robolectric at them, and builds the native stand-in (stubs/native) into each library the code loads.
set -e
T=$PWD/target
mkdir -p $T/classes/com/android/tools $T/generated-sources/r $T/native
res="" pkgs=com.dormedor.jbridge
for aar in $T/aar/*.aar; do
    d=${aar%.aar}
    rm -rf $d && unzip -qo $aar -d $d
    for jar in $d/classes.jar $d/libs/*.jar; do
        [ -f $jar ] && unzip -qo $jar -d $T/classes
    done
    if [ -d $d/res ]; then
        # aapt v1 rejects these in AAR resources: <id name=.../>, a format on an android: attr, android:lStar
        find $d/res -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' -e '/name="android:lStar"/d' {} +
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    --extra-packages $pkgs -J $T/generated-sources/r -F $T/resources.ap_
find $T/generated-sources/r -name Manifest.java -delete
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dormedor.completeanatomy\n' \
    $PWD/src/main/AndroidManifest.xml $T/resources.ap_ > $T/classes/com/android/tools/test_config.properties
for lib in jbridge Iterable; do
    gcc -shared -fPIC -I$1/include -I$1/include/linux -o $T/native/lib$lib.so stubs/native/native.c
done
