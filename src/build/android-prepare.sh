#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that copy-dependencies put in
# target/aar/{main,test}: their classes go to target/classes (test-only ones to target/test-classes),
# then aapt compiles the app's resources together with the libraries' into R sources and the
# resource package that Robolectric reads (target/resources.ap_).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/../.." && pwd)
unpacked=$target/aar/unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()
for kind in main test; do
	dest=$target/classes
	[ "$kind" = test ] && dest=$target/test-classes
	for aar in "$target/aar/$kind"/*.aar; do
		[ -e "$aar" ] || continue
		dir=$unpacked/$(basename "$aar" .aar)
		rm -rf "$dir" && mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
		done
		[ "$kind" = main ] || continue
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
		if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
			res_args+=(-S "$dir/res")
		fi
	done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M "$base/src/main/AndroidManifest.xml" \
	-S "$base/src/main/res" "${res_args[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$extra" \
	-J "$target/generated-sources/r" \
	-F "$target/resources.ap_"
