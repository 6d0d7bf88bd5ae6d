/*
 * Works out an operation's URL path, name and optional HTTP method from a resource file's folder
 * and file name. getDirPath removes a configured prefix from the file's directory. parse then
 * strips numeric ordering prefixes such as "01." from each directory and from the file name, and
 * reads "name@method" from the file name before its first dot. The result is returned in a mutable
 * PathDef holder.
 */
package jmms.core.parser;

import jmms.core.MetaResource;

import leap.lang.Strings;
import leap.lang.http.HTTP;
import leap.lang.path.Paths;

public class PathDefParser {

    public static String getDirPath(MetaResource file, String prefix) {
        String dirPath = Paths.getDirPath(file.getPath());
        // Both the directory and the prefix are first put into the slash forms the Paths helpers
        // produce, and the prefix is then removed from the start.
        dirPath = Strings.removeStart(dirPath, Paths.prefixWithoutAndSuffixWithSlash(prefix));

        return Paths.prefixWithAndSuffixWithoutSlash(dirPath);
    }

    public static PathDef parse(MetaResource file, String prefix) {
        return parse(getDirPath(file, prefix), file.getReal().getFilename());
    }

    public static PathDef parse(String dirPath, String filename) {
        PathDef pd = new PathDef();

        dirPath  = removePathOrder(dirPath);
        filename = removeNameOrder(filename);

        // The file name must contain a dot, because the name is the text before the first one.
        int dotIndex = filename.indexOf('.');

        String name = filename.substring(0, dotIndex);

        int atIndex = name.indexOf("@");
        if(atIndex >= 0) {
            // The method text is upper-cased, so "@post" works; a name that is not a method
            // constant throws IllegalArgumentException.
            pd.method = HTTP.Method.valueOf(name.substring(atIndex + 1).toUpperCase());
            if(atIndex == 0) {
                //@post
                String[] parts = Strings.split(dirPath, '/');
                // A file named only "@method" is given the last directory segment as its name and
                // the directory itself as its path.
                if(parts.length > 0) {
                    // movie/@method >>> /movie method named "movie"
                    pd.path = dirPath;
                    pd.name = parts[parts.length - 1];
                }else{
                    // @method >>> /method
                    pd.path = "/";
                    pd.name = pd.method.name().toLowerCase();
                }
            }else{
                //getAll@get >>> getAll method on /{path}/getAll
                pd.name = name.substring(0, atIndex);
                pd.path = dirPath + "/" + pd.name;
            }
        }else{
            //default as method named by file name.
            pd.name = name;
            pd.path = dirPath + "/" + pd.name;
        }

        return pd;
    }

    /**
     * Cleans each path segment with removeNameOrder and keeps a leading slash if the input had
     * one.
     */
    public static String removePathOrder(String path) {
        if(Strings.isEmpty(path)) {
            return path;
        }
        String[] parts = Strings.split(path, '/');

        StringBuilder buf = new StringBuilder();
        if(path.startsWith("/")) {
            buf.append('/');
        }
        for(int i=0;i<parts.length;i++) {
            String part = parts[i];

            if(i > 0) {
                buf.append('/');
            }

            buf.append(removeNameOrder(part));
        }

        return buf.toString();
    }

    /**
     * Removes a leading run of digits and its dot: "01.list.js" becomes "list.js", while "v1.list"
     * and ".hidden" stay unchanged.
     */
    public static String removeNameOrder(String name) {
        int index = name.indexOf('.');
        if(index > 0) {
            String s = name.substring(0, index);
            if(Strings.isDigits(s)) {
                return name.substring(index + 1);
            }
        }
        return name;
    }


    /**
     * Plain holder with public fields; method stays null when the file name has no "@".
     */
    public static final class PathDef {
        public String      path;
        public String      name;
        public HTTP.Method method;
    }
}
