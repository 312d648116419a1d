#!/usr/bin/env python3
"""Android resources for the Maven build, with Debian's aapt 1 (package `aapt`) and
the API-29 framework-res.apk (package `android-framework-res`).

Run from the project root by exec-maven-plugin in generate-sources, after
maven-dependency-plugin has copied every AAR into target/aar/ (it unpacks them there).
It
  1. extracts each AAR's classes.jar (and libs/*.jar) into target/classes, so the
     library classes are on the compile and test class paths;
  2. rewrites the libraries' AAPT2-era res/ so aapt 1 accepts it;
  3. runs aapt over src/main/res + every library res/, writing target/resources.ap_
     (read by Robolectric) and R.java for every library package;
  4. checks that every resource in the aapt-made app R that the committed
     src/main/java/com/calnevan/calnevan/R.java names has its number, then drops the aapt-made one.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

APP_PKG = 'com.calnevan.calnevan'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
AAR_DIR = 'target/aar'
GEN = 'target/generated-sources/aapt'
GEN_RES = 'target/generated-res'
APK = 'target/resources.ap_'
COMMITTED_R = 'src/main/java/' + APP_PKG.replace('.', '/') + '/R.java'


def die(msg):
    sys.exit('aapt_res.py: ' + msg)


def fix_library_res(res):
    """Make AAPT2-era library resources acceptable to aapt 1 (edits in place, idempotent)."""
    # Folders for API 30+ use framework names (android:lStar, @android:color/system_*)
    # that API-29 framework-res lacks; at run time the lower-API folders serve instead.
    for sub in os.listdir(res):
        m = re.search(r'-v(\d+)$', sub)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, sub))
    files = sorted(glob.glob(os.path.join(res, '*', '*.xml')))
    macro_re = re.compile(r'<macro name="([^"]+)">(.*?)</macro>\s*', re.S)
    macros = {}
    for p in files:
        if os.path.basename(os.path.dirname(p)).startswith('values'):
            macros.update((n, v.strip()) for n, v in macro_re.findall(open(p, encoding='utf-8').read()))
    for p in files:
        s = open(p, encoding='utf-8').read()
        o = s
        if os.path.basename(os.path.dirname(p)).startswith('values'):
            s = macro_re.sub('', s)                                   # <macro> is aapt2-only
            s = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', s)
            s = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', s)   # API 31 attr
            s = re.sub(r'<dimen name="([^"]+)">([0-9.]+%p?)</dimen>',
                       r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
        else:
            s = s.replace('"@id/', '"@+id/')                        # aapt 1 wants ids declared first
        for _ in range(5):
            s = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], s)
        if s != o:
            open(p, 'w', encoding='utf-8').write(s)


def r_fields(path):
    """{'layout.activity_main': 0x7f0b0021, ...} for the int fields of an R.java."""
    out, cls = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'class (\w+)\s*\{', line)
        if m and m.group(1) != 'R':
            cls = m.group(1)
        for name, val in re.findall(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line):
            out[cls + '.' + name] = int(val, 0)
    return out


def main():
    aars = []
    for f in sorted(glob.glob(AAR_DIR + '/*.aar')):   # copied there by maven-dependency-plugin
        d = f[:-4]
        if not os.path.isdir(d) or os.path.getmtime(d) < os.path.getmtime(f):
            shutil.rmtree(d, ignore_errors=True)
            with zipfile.ZipFile(f) as z:
                z.extractall(d)
        aars.append(d)
    if not aars:
        die('no AAR under ' + AAR_DIR)
    os.makedirs('target/classes', exist_ok=True)
    res_dirs, packages = [], []
    for d in aars:
        for jar in [d + '/classes.jar'] + sorted(glob.glob(d + '/libs/*.jar')):
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall('target/classes', [n for n in z.namelist() if not n.startswith('META-INF/MANIFEST')])
        pkg = re.search(r'package="([^"]+)"', open(d + '/AndroidManifest.xml', encoding='utf-8').read()).group(1)
        packages.append(pkg)
        if os.path.isdir(d + '/res') and os.listdir(d + '/res'):
            fix_library_res(d + '/res')
            res_dirs.append(d + '/res')

    # ids named in public.xml must exist before aapt 1 reads public.xml
    public = open('src/main/res/values/public.xml', encoding='utf-8').read()
    ids = re.findall(r'<public\s+type="id"\s+name="([^"]+)"', public)
    os.makedirs(GEN_RES + '/values', exist_ok=True)
    with open(GEN_RES + '/values/public_ids.xml', 'w') as f:
        f.write('<resources>\n' + ''.join('    <item type="id" name="%s"/>\n' % i for i in ids) + '</resources>\n')

    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-I', FRAMEWORK, '-M', 'src/main/AndroidManifest.xml',
           '-S', 'src/main/res', '-S', GEN_RES]
    for r in res_dirs:
        cmd += ['-S', r]
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    cmd += ['--extra-packages', ':'.join(p for p in dict.fromkeys(packages) if p != APP_PKG),
            '-J', GEN, '-F', APK]
    with open('target/aapt-command.txt', 'w') as f:
        f.write(' '.join(cmd) + '\n')
    r = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if r.returncode:
        die('aapt failed:\n' + r.stdout)

    # the committed app R must agree with what aapt assigned; then drop aapt's copy
    made = GEN + '/' + APP_PKG.replace('.', '/') + '/R.java'
    have, want = r_fields(made), r_fields(COMMITTED_R)
    # R.java names more resources than the project defines; those that exist must keep their number
    bad = ['%s: committed 0x%08x, aapt 0x%08x' % (k, v, have[k])
           for k, v in sorted(want.items()) if k in have and have[k] != v]
    if bad:
        die('committed R.java disagrees with aapt (pin these in res/values/public.xml):\n  ' + '\n  '.join(bad))
    os.remove(made)

    # android:lStar was dropped from ColorStateListItem above; androidx.core still reads
    # R.styleable.ColorStateListItem_android_lStar, so alias it to the app-namespace lStar.
    # Also strip aapt's javadoc (5/6 of each 2 MB R.java), which javac and kotlinc would parse.
    for p in glob.glob(GEN + '/**/R.java', recursive=True):
        s = open(p, encoding='utf-8').read()
        s = re.sub(r'\n\s*/\*.*?\*/', '', s, flags=re.S)
        m = re.search(r'public static final int ColorStateListItem_lStar\s*=\s*(\d+);', s)
        if m and 'int ColorStateListItem_android_lStar' not in s:
            s = s.replace(m.group(0), m.group(0) + '\n        public static final int ColorStateListItem_android_lStar = %s;' % m.group(1))
        open(p, 'w', encoding='utf-8').write(s)


if __name__ == '__main__':
    main()
