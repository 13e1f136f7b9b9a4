package launcher;

import dalvik.system.DexFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

/**
 * Host stand-in (a Robolectric shadow, registered in src/test/resources/robolectric.properties) for
 * the device's dex file. On a device ARouter.init lists the classes of the APK's dex files to find its
 * route tables; under Robolectric there is no dex, and the app's classes are the class folders on
 * the class path that the build writes (target/classes: the app compiled, with every AAR's classes
 * unpacked beside it, and target/test-classes). A DexFile opened here lists the classes of those
 * folders.
 */
@Implements(DexFile.class)
public class HostDexFile extends ShadowDexFile {

    private List<String> classNames;

    @Implementation
    protected void __constructor__(String fileName) throws IOException, URISyntaxException {
        Set<String> names = new TreeSet<>();
        for (URL folder : Collections.list(HostDexFile.class.getClassLoader().getResources(""))) {
            if (!"file".equals(folder.getProtocol())) {
                continue;
            }
            Path root = Paths.get(folder.toURI());
            try (Stream<Path> files = Files.walk(root)) {
                files.map(root::relativize).map(Path::toString)
                        .filter(name -> name.endsWith(".class"))
                        .map(name -> name.substring(0, name.length() - 6).replace('/', '.'))
                        .forEach(names::add);
            } catch (UncheckedIOException e) {
                throw e.getCause();
            }
        }
        classNames = new ArrayList<>(names);
    }

    @Implementation
    protected Enumeration<String> entries() {
        return Collections.enumeration(classNames);
    }

    @Implementation
    protected void close() {
    }
}
