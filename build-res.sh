#!/bin/bash
# Compiles the app res with every AAR res through Debian aapt (R for the app and each library package,
# plus target/resources.ap_ for Robolectric) and unpacks the AAR classes into target/classes.
# usage: build-res.sh AAR_DIR TARGET_DIR FRAMEWORK_RES_APK   (run from project basedir)
set -euo pipefail
exec </dev/null  # leave standard input to the program that Maven runs next (the host launcher)
aars=$1; target=$2; fw=$3
libres=$target/aar-res; gen=$target/generated-sources/r
rm -rf "$libres" "$gen"; mkdir -p "$libres" "$gen"
S=(); P=""
mkdir -p "$target/classes"
for f in "$aars"/*.aar; do
  n=$(basename "$f" .aar); d="$target/aar-x/$n"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  # AAR code onto the class path: Maven resolves all scopes before the first mojo, so system scope to target/ can't work
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$target/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$target/classes"; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  cp -r "$d/res" "$libres/$n"
  pk=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  P="$P:$pk"; S+=(-S "$libres/$n")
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
            p=os.path.join(dp,f); t=open(p,encoding='utf-8').read(); o=t
            if isval:
                # <id name="x"/>  ->  <item type="id" name="x"/>
                t=re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
                t=re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)
                # declare-styleable may not redefine the format of android: attrs
                def fix(m):
                    s=m.group(0)
                    s=re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', s)
                    return re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', s)
                t=re.sub(r'<declare-styleable\b.*?</declare-styleable>', fix, t, flags=re.S)
                for m in re.finditer(r'<(item|id)\b([^>]*)>', t):
                    if m.group(1)=='id' or 'type="id"' in m.group(2):
                        nm=re.search(r'name="([^"]+)"', m.group(2))
                        if nm: have.add(nm.group(1))
            refs|=set(re.findall(r'@id/([A-Za-z0-9_]+)', t))
            if t!=o: open(p,'w',encoding='utf-8').write(t)
    new=sorted(refs-have)
    if new:  # forward references @id/x without a @+id/x before them
        os.makedirs(os.path.join(d,'values'),exist_ok=True)
        open(os.path.join(d,'values','aapt1_fwd_ids.xml'),'w').write('<resources>\n'+''.join(f'  <item type="id" name="{i}"/>\n' for i in new)+'</resources>\n')
PY
rm -f "$target/classes/META-INF/MANIFEST.MF"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages "${P#:}" \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I "$fw" -J "$gen" -F "$target/resources.ap_"
echo "aapt: $(find "$gen" -name R.java | wc -l) R.java files, $(stat -c %s "$target/resources.ap_") bytes resources.ap_"
