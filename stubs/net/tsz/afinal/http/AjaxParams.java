// Stand-in for afinal's AjaxParams (afinal is not served by a registry): the fields of a form
// request; a null value is left out, and a File makes the request multipart (see FinalHttp).
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
    private final Map<String, String> strings = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            strings.put(key, value);
        }
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        files.put(key, file);
    }

    public Map<String, String> getStrings() {
        return strings;
    }

    public Map<String, File> getFiles() {
        return files;
    }
}
