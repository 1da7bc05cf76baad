#!/usr/bin/env python3
"""Links the Android resources with Debian's aapt and puts the AARs' classes on the class path.

Run by Maven in generate-sources with the build folder (target/) as argument:
 - unpacks each AAR that copy-dependencies left under target/aar/<scope>/, with its classes.jar and
   libs/*.jar into target/classes (test scope: target/test-classes);
 - edits the libraries' res folders where Debian's aapt (API 29) can't read them;
 - runs aapt over src/main/res and every library res folder, writing R for the app, its module
   packages and each library package, and target/resources.ap_;
 - drops from the generated R the nested classes that src/main/java holds as R$<type>.java files,
   and pins the ids of those that some library defines, so that the held values stay valid;
 - writes com/android/tools/test_config.properties, by which Robolectric finds the linked resources.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1])
APP_PACKAGE = 'com.obvizo.mygbcommerce'
MODULE_PACKAGES = ['com.obvizo.mygbcommerce.GBCommerceModule', 'com.obvizo.mygbcommerce.GBPaymentMercadoPagoModule',
                   'com.obvizo.mygbcommerce.GBClassicV3Module']
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
R_OUT = os.path.join(TARGET, 'generated-sources', 'r')


def unpack(aar, dest, classes_dir):
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    jars = [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar'))
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for name in z.namelist():
                    # Kotlin finds the libraries' top-level functions through their .kotlin_module
                    if not name.startswith('META-INF/') or name.endswith('.kotlin_module'):
                        z.extract(name, classes_dir)


def edit_res(res):
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)', d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        old = text
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
            text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
            text = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%)</dimen>',
                          r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
            text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        else:
            text = text.replace('"@id/', '"@+id/')
        if text != old:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(text)


def held_r_classes():
    """(package, type) -> {name: id} for each src/main/java/**/R$<type>.java."""
    held = {}
    for path in glob.glob(os.path.join(ROOT, 'src', 'main', 'java', '**', 'R$*.java'), recursive=True):
        rel = os.path.relpath(os.path.dirname(path), os.path.join(ROOT, 'src', 'main', 'java'))
        rtype = os.path.basename(path)[2:-5]
        with open(path, encoding='utf-8') as f:
            fields = dict((n, int(v)) for n, v in re.findall(r'int (\w+) = (\d+);', f.read()))
        held[(rel.replace(os.sep, '.'), rtype)] = fields
    return held


def library_symbols(res_dirs):
    names = set()
    for res in res_dirs:
        rtxt = os.path.join(os.path.dirname(res), 'R.txt')
        if os.path.exists(rtxt):
            with open(rtxt, encoding='utf-8') as f:
                for line in f:
                    parts = line.split()
                    if len(parts) >= 3:
                        names.add((parts[1], parts[2]))
    return names


def main():
    unpacked = os.path.join(TARGET, 'aar-unpacked')
    shutil.rmtree(unpacked, ignore_errors=True)
    packages, res_dirs = [], []
    for scope_dir in sorted(glob.glob(os.path.join(TARGET, 'aar', '*'))):
        scope = os.path.basename(scope_dir)
        classes_dir = os.path.join(TARGET, 'test-classes' if scope == 'test' else 'classes')
        for aar in sorted(glob.glob(os.path.join(scope_dir, '*.aar'))):
            dest = os.path.join(unpacked, os.path.basename(aar)[:-4])
            unpack(aar, dest, classes_dir)
            if scope == 'test':
                continue
            with open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8') as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
            res = os.path.join(dest, 'res')
            if os.path.isdir(res):
                edit_res(res)
                res_dirs.append(res)

    held = held_r_classes()
    symbols = library_symbols(res_dirs)
    generated_res = os.path.join(TARGET, 'generated-res')
    shutil.rmtree(generated_res, ignore_errors=True)
    os.makedirs(os.path.join(generated_res, 'values'))
    with open(os.path.join(generated_res, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (package, rtype), fields in sorted(held.items()):
            if rtype in ('styleable', 'attr', 'id'):
                continue
            for name, value in sorted(fields.items()):
                if (rtype, name) in symbols:
                    f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (rtype, name, value))
        f.write('</resources>\n')

    shutil.rmtree(R_OUT, ignore_errors=True)
    os.makedirs(R_OUT)
    extra = sorted(set(MODULE_PACKAGES + [p for p in packages if p != APP_PACKAGE]))
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'), '-I', FRAMEWORK,
               '-S', os.path.join(ROOT, 'src', 'main', 'res'), '-S', generated_res]
    for res in res_dirs:
        command += ['-S', res]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        command += ['-A', assets]
    command += ['-J', R_OUT, '--extra-packages', ':'.join(extra), '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(command, check=True)

    for (package, rtype) in held:
        path = os.path.join(R_OUT, *package.split('.'), 'R.java')
        if os.path.exists(path):
            with open(path, encoding='utf-8') as f:
                text = f.read()
            text = re.sub(r'    public static final class %s \{.*?\n    \};?\n' % rtype, '', text, flags=re.S)
            with open(path, 'w', encoding='utf-8') as f:
                f.write(text)

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))


if __name__ == '__main__':
    main()
