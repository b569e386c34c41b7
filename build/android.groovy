// Build-time step (gmavenplus, phase initialize): Maven puts no AAR on a class path and there is no
// Android SDK here. For each AAR this extracts it, merges classes.jar with libs/*.jar and hands that jar
// to Maven; then Debian's aapt makes R.java and the resource APK from the app's and the AARs' res, and
// Robolectric gets its test_config.properties.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def base = project.basedir
def target = new File(base, 'target')
// Classes left from an earlier build can bind calls to old signatures.
['classes', 'test-classes', 'generated-sources/r'].each { new File(target, it).deleteDir() }

def aarDir = new File(target, 'aar')
def resDirs = []
def packages = []
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.extension = 'aar'

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarDir, "${a.groupId}-${a.artifactId}-${a.version}")
    def jar = new File(aarDir, "${a.groupId}-${a.artifactId}-${a.version}.jar")
    if (!jar.exists()) {
        dir.deleteDir(); dir.mkdirs()
        def zip = new ZipFile(a.file)
        zip.entries().each { e ->
            def out = new File(dir, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { o -> zip.getInputStream(e).with { o << it } }
        }
        zip.close()
        def seen = [] as Set
        new ZipOutputStream(jar.newOutputStream()).withCloseable { zo ->
            def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
            jars.findAll { it.exists() }.each { j ->
                def z = new ZipFile(j)
                z.entries().each { e ->
                    if (e.directory || !seen.add(e.name)) return
                    zo.putNextEntry(new ZipEntry(e.name))
                    z.getInputStream(e).with { zo << it }
                    zo.closeEntry()
                }
                z.close()
            }
        }
        // The framework aapt knows is API 29: adjust what it cannot read.
        def res = new File(dir, 'res')
        if (res.exists()) {
            res.listFiles().each { d ->
                def m = d.name =~ /-v(\d+)/
                if (m.find() && (m.group(1) as int) > 29) { d.deleteDir(); return }
                d.eachFileRecurse { f ->
                    if (!f.name.endsWith('.xml')) return
                    def t = f.getText('UTF-8')
                    def u = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                            .replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                            .replace('android:lStar=', 'lStar=')
                    if (u != t) f.write(u, 'UTF-8')
                }
            }
        }
    }
    a.file = jar
    a.artifactHandler = handler
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) {
        resDirs << res
        def manifest = new File(dir, 'AndroidManifest.xml').getText('UTF-8')
        packages << (manifest =~ /package="([^"]+)"/)[0][1]
    }
}

def rDir = new File(target, 'generated-sources/r')
rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', "$base/src/main/AndroidManifest.xml",
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', rDir.path, '-F', "$target/resources.ap_",
           '--custom-package', 'com.alneto.app',
           '--extra-packages', packages.unique().join(':'),
           '-S', "$base/src/main/res"] + resDirs.collectMany { ['-S', it.path] }
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(System.out, err)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed: $err")

// androidx.core reads ColorStateListItem_android_lStar, which the renamed attribute no longer gives.
rDir.eachFileRecurse { f ->
    if (f.name != 'R.java') return
    def t = f.getText('UTF-8')
    def m = t =~ /public static (final )?int ColorStateListItem_lStar\s*=\s*(\d+);/
    if (m.find() && !t.contains('ColorStateListItem_android_lStar')) {
        f.write(t.replace(m.group(0), m.group(0) + "\n    public static ${m.group(1) ?: ''}int ColorStateListItem_android_lStar=${m.group(2)};"), 'UTF-8')
    }
}
project.addCompileSourceRoot(rDir.path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.alneto.app
"""
