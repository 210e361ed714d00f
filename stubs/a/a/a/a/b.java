// Stand-in for the zip library's zip file: hands on to zip4j's ZipFile.
package a.a.a.a;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;

import a.a.a.c.a_2;

public class b {

    private final ZipFile zipFile;

    // A missing file (a failed copy) is reported as the library's exception.
    public b(File file) throws a_2 {
        try {
            zipFile = new ZipFile(file);
        } catch (IllegalArgumentException e) {
            throw new a_2(e);
        }
    }

    // Tells whether any entry is encrypted.
    public boolean a() throws a_2 {
        try {
            return zipFile.isEncrypted();
        } catch (ZipException e) {
            throw new a_2(e);
        }
    }

    public void b(String password) {
        zipFile.setPassword(password.toCharArray());
    }

    // Extracts every entry into the folder.
    public void a(String dir) throws a_2 {
        try {
            zipFile.extractAll(dir);
        } catch (ZipException e) {
            throw new a_2(e);
        }
    }
}
