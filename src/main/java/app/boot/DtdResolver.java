/*
 * Answers a settings file's DOCTYPE with the DTD from the classpath; returning null lets the
 * parser resolve other entities itself.
 */
package app.boot;

import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import app.ui.AppState;

/**
 * Resolves the DOCTYPE of a settings file to the DTD shipped with the
 * program.
 */
final class DtdResolver implements EntityResolver {

    DtdResolver(Application application) {
    }

    public InputSource resolveEntity(String publicId, String systemId) {
        String path = AppState.getDtdPath();
        // Compares only the file name, so path x/s.dtd matches any system id ending in s.dtd.
        if (systemId == null || !systemId.endsWith(path.substring(path.lastIndexOf('/') + 1)))
            return null;
        InputStream dtd = DtdResolver.class.getClassLoader().getResourceAsStream(path);
        if (dtd == null)
            return null;
        InputSource source = new InputSource(dtd);
        // Keeps relative references resolvable against the original id.
        source.setSystemId(systemId);
        return source;
    }
}
