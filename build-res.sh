# Makes com.example.mediation_mimonew.R and com.brilavan.mediation.ad.manager.R from src/main/res,
# the resource APK that Robolectric reads, and androidx.test:monitor's classes.jar.
set -e
mkdir -p target/generated-sources/r target/res target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages com.brilavan.mediation.ad.manager \
  -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/res/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.example.mediation_mimonew\n' \
  "$PWD/target/res/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
(cd target/aar && jar xf monitor.aar classes.jar && mv classes.jar monitor.jar)
