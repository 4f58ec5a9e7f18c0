// Helpers the stand-ins share: deleting a file tree, a path kept inside a folder, URL-encoded pairs.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Common {

    private Common() {
    }

    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * The file at relativePath under dir, or null when the path leaves dir.
     */
    static File inside(File dir, String relativePath) {
        try {
            File root = dir.getCanonicalFile();
            File f = new File(root, relativePath).getCanonicalFile();
            return f.getPath().startsWith(root.getPath() + File.separator) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Puts the "key=value&..." pairs of text, URL-decoded as UTF-8, into map; a null text puts nothing.
     */
    static Map<String, String> decodePairs(String text, Map<String, String> map) {
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
