#!/bin/bash
# Compiles the app res with every AAR res through Debian aapt (R for the app and each library package,
# plus target/resources.ap_ for Robolectric) and unpacks the AAR classes into target/classes.
# usage: build-res.sh AAR_DIR TARGET_DIR FRAMEWORK_RES_APK   (run from project basedir)
set -euo pipefail
exec </dev/null  # leave standard input to the program that Maven runs next (the host launcher)
aars=$1; target=$2; framework_res=$3
libres=$target/aar-res; gen=$target/generated-sources/r
rm -rf "$libres" "$gen"; mkdir -p "$libres" "$gen"
lib_res_args=(); lib_packages=""
mkdir -p "$target/classes"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar-x/$name"
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  # AAR code onto the class path: Maven resolves all scopes before the first mojo, so system scope to target/ can't work
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"; done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  cp -r "$dir/res" "$libres/$name"
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  lib_packages="$lib_packages:$package"; lib_res_args+=(-S "$libres/$name")
done
# patch constructs that Debian's aapt v1 rejects
python3 - "$libres" <<'PY'
import os,re,sys
root=sys.argv[1]
for n in os.listdir(root):
    d=os.path.join(root,n); refs=set(); have=set()
    for dp,_,fs in os.walk(d):
        isval=os.path.basename(dp).startswith('values')
        for f in fs:
            if not f.endswith('.xml'): continue
            p=os.path.join(dp,f); text=open(p,encoding='utf-8').read(); original=text
            if isval:
                # <id name="x"/>  ->  <item type="id" name="x"/>
                text=re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text=re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
                # declare-styleable may not redefine the format of android: attrs
                def fix(m):
                    s=m.group(0)
                    s=re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', s)
                    return re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', s)
                text=re.sub(r'<declare-styleable\b.*?</declare-styleable>', fix, text, flags=re.S)
                for m in re.finditer(r'<(item|id)\b([^>]*)>', text):
                    if m.group(1)=='id' or 'type="id"' in m.group(2):
                        nm=re.search(r'name="([^"]+)"', m.group(2))
                        if nm: have.add(nm.group(1))
            refs|=set(re.findall(r'@id/([A-Za-z0-9_]+)', text))
            if text!=original: open(p,'w',encoding='utf-8').write(text)
    new=sorted(refs-have)
    if new:  # forward references @id/x without a @+id/x before them
        os.makedirs(os.path.join(d,'values'),exist_ok=True)
        open(os.path.join(d,'values','aapt1_fwd_ids.xml'),'w').write('<resources>\n'+''.join(f'  <item type="id" name="{i}"/>\n' for i in new)+'</resources>\n')
PY
rm -f "$target/classes/META-INF/MANIFEST.MF"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages "${lib_packages#:}" \
  -M src/main/AndroidManifest.xml -S src/main/res "${lib_res_args[@]}" \
  -I "$framework_res" -J "$gen" -F "$target/resources.ap_"
echo "aapt: $(find "$gen" -name R.java | wc -l) R.java files, $(stat -c %s "$target/resources.ap_") bytes resources.ap_"
