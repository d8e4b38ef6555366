// Build step run by gmavenplus in generate-sources:
// 1. unzips each AAR dependency once and puts its classes (classes.jar, libs/*.jar) into the class output
//    (test-scope AARs into the test class output), keeping META-INF/*.kotlin_module;
// 2. rewrites the three things Debian's aapt v1 rejects in library res folders;
// 3. runs aapt on the app's res (first) and every library's res, making R for the app, the app packages that use a bare R
//    and the library packages whose classes refer to their R, plus the resource package Robolectric loads;
// 4. compiles the generated R classes into the class output.
import java.util.zip.ZipFile
import javax.tools.ToolProvider

def base = project.basedir
def out = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)
def aarDir = new File(out, 'aars')
def genDir = new File(out, 'generated-sources/r')
def appPackage = 'com.madeinwe.vibclient'
def bareRPackages = ['app.account', 'app.account2', 'app.auth', 'app.group']

def unzip = { File zip, File dest, Closure<Boolean> keep ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            if (e.directory || !keep(e.name)) return
            def f = new File(dest, e.name)
            f.parentFile.mkdirs()
            f.withOutputStream { os -> os << z.getInputStream(e) }
        }
    }
}
def classEntry = { String n -> n.endsWith('.class') || (n.startsWith('META-INF/') && n.endsWith('.kotlin_module')) }

classes.mkdirs(); testClasses.mkdirs()
def libRes = []
def libPackages = [] as Set
def rUsers = [] as Set
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarDir, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) unzip(a.file, dir, { true })
    def target = a.scope == 'test' ? testClasses : classes
    def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
    jars.findAll { it.exists() }.each { j ->
        unzip(j, target, classEntry)
        new ZipFile(j).withCloseable { z -> z.entries().each { e ->
            if (e.name.endsWith('.class')) {
                def text = new String(z.getInputStream(e).bytes, 'ISO-8859-1')
                (text =~ /L?([a-z][\w\/]*)\/R\$/).each { m -> rUsers << m[1].replace('/', '.') }
            }
        } }
    }
    if (a.scope == 'test') return
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) libPackages << (manifest.text =~ /package="([^"]+)"/)[0][1]
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) libRes << res
}

// aapt v1 fixes in the unzipped library resources (idempotent)
libRes.each { res ->
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def t = f.getText('UTF-8'); def o = t
        if (f.parentFile.name.startsWith('values')) {
            t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            if (t.contains('declare-styleable')) t = t.replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1')
                                                       .replaceAll(/(<attr name="android:[^"]+") format="[^"]*"/, '$1')
        }
        if (f.parentFile.name.startsWith('layout')) t = t.replaceAll(/"@id\//, '"@+id/')
        if (t != o) f.write(t, 'UTF-8')
    }
}

def extra = (bareRPackages + libPackages.findAll { it in rUsers }).unique().join(':')
genDir.deleteDir(); genDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', project.properties['frameworkRes'],
           '-S', new File(base, 'src/main/res').path] +
          libRes.collectMany { ['-S', it.path] } +
          ['-J', genDir.path, '-F', new File(out, 'resources.ap_').path, '--extra-packages', extra]
def p = cmd.execute()
def err = new StringBuffer(); p.consumeProcessErrorStream(err); p.inputStream.text
if (p.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)

def sources = []
genDir.eachFileRecurse { if (it.name == 'R.java') sources << it }
def javac = ToolProvider.systemJavaCompiler
def fm = javac.getStandardFileManager(null, null, null)
def ok = javac.getTask(null, fm, null, ['-d', classes.path, '--release', '17', '-nowarn'], null, fm.getJavaFileObjectsFromFiles(sources)).call()
if (!ok) throw new RuntimeException('compiling R failed')
log.info("android.groovy: ${libRes.size()} library res folders, R for ${extra.split(':').size() + 1} packages")
