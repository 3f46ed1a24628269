#!/usr/bin/env bash
# Called by the build (maven-antrun-plugin) with every AAR dependency: unpacks each AAR's
# classes onto the class path, then makes R.java and the resources .ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
# aapt may renumber ids and javac inlines them, so compiled classes never outlive a build.
rm -rf "$target/classes" "$target/test-classes" "$target/aars" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/aars" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$@"; do
	dir="$target/aars/$(basename "$aar" .aar)"
	unzip -qo "$aar" -d "$dir"
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
	[ -d "$dir/res" ] && res_args+=(-S "$dir/res")
	if [ -s "$dir/R.txt" ]; then
		packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk \
	${extra:+--extra-packages "$extra"} \
	-J "$target/generated-sources/r" -F "$target/resources.ap_"
